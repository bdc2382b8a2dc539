package com.fentetec.mobile.sdk.enums

/**
 * The analytics service a custom event was first logged to
 *
 * @param sourceName name sent to the server with the event
 */
enum class EventSource(val sourceName: String) {
	SOURCE_ADOBE("adobe"),
	SOURCE_AMPLITUDE("amplitude"),
	SOURCE_FLURRY("flurry"),
	SOURCE_GA("google_analytics"),
	SOURCE_LOCALYTICS("localytics"),
	SOURCE_MIXPANEL("mixpanel"),
	SOURCE_ST_MOBILE("st_mobile"),
	SOURCE_TAPLYTICS("taplytics");

	companion object {
		fun fromSourceName(name: String?) = values().find { it.sourceName == name }
	}
}
