package com.fentetec.mobile.sdk.enums

/**
 * Where a message was seen
 */
enum class ImpressionType {
	IMPRESSION_TYPE_IN_APP_VIEW,
	IMPRESSION_TYPE_DETAIL_VIEW
}
