/*
 * Forwards each Logger level to the matching android.util.Log call and returns its result.
 */
package com.fentetec.mobile.sdk.internal.notifications

import android.util.Log
import com.fentetec.mobile.sdk.interfaces.Logger

/**
 * Default implementation that logs to Logcat.
 */
internal class LogcatLogger : Logger {

  /**
   * msg is forced non-null, so a null message throws NullPointerException, while a null tag is
   * passed straight through.
   */
  override fun d(tag: String?, msg: String?): Int = Log.d(tag, msg!!)
  override fun e(tag: String?, msg: String?): Int = Log.e(tag, msg!!)
  override fun i(tag: String?, msg: String?): Int = Log.i(tag, msg!!)
  override fun v(tag: String?, msg: String?): Int = Log.v(tag, msg!!)
  override fun w(tag: String?, msg: String?): Int = Log.w(tag, msg!!)
}
