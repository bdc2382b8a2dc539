package com.fentetec.mobile.sdk.enums

/**
 * Whether a tapped notification action brings the app to the foreground
 */
enum class NotificationActionState {
	ACTION_STATE_FOREGROUND,
	ACTION_STATE_BACKGROUND
}
