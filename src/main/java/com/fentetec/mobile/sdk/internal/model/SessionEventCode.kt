package com.fentetec.mobile.sdk.internal.model

/**
 * Used to denote a session event
 *
 * @param code Code that represents a session event
 * @see SessionEvent
 */
internal enum class SessionEventCode(val code: String) {
	APP_OPEN("1100"),
	SESSION_END("1000"),
	MESSAGE_STREAM_VIEW("2000"),
	MESSAGE_DETAIL_VIEW("2001"),
	MESSAGE_IN_APP_NOTIFICATION_VIEW("2002"),
	MESSAGE_IN_APP_TAP("2003");

	/**
	 * fromCode does an exact string match and returns null for null or unknown input. "1100" gives
	 * APP_OPEN, while "01100" gives null.
	 */
	companion object SessionEventCodeLookup {
		/**
		 * Provides a mapping to [SessionEventCode] from a numeric String
		 *
		 * @param code A [SessionEventCode] represented as a numeric String
		 * @return the matched [SessionEventCode]
		 */
		fun fromCode(code: String?) = values().find { it.code == code }
	}
}
