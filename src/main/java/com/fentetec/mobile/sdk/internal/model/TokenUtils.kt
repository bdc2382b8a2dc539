package com.fentetec.mobile.sdk.internal.model

import android.text.TextUtils

/**
 * Both an empty string and the literal text "null" count as an absent token. Indexes past the end
 * also yield null.
 */
internal object TokenUtils {

  /**
   * Returns the token at [index], or null when it is missing or an empty token.
   *
   */
  fun Array<String>.getTokenAt(index: Int) = if (index < size) this[index].takeUnless { it.isEmptyToken() } else null

  /**
   * Utility method to detect when a string is an empty token.
   *
   */
  fun String?.isEmptyToken() = TextUtils.isEmpty(this) || this == "null"
}
