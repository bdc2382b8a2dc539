/*
 * Log sink with one method per Android log level, each taking a tag and message.
 */
package com.fentetec.mobile.sdk.interfaces

interface Logger {
    fun d(tag: String?, msg: String?): Int
    fun e(tag: String?, msg: String?): Int
    fun i(tag: String?, msg: String?): Int
    fun v(tag: String?, msg: String?): Int
    fun w(tag: String?, msg: String?): Int
}
