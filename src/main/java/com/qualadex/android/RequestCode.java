/*
 * Distinct integer codes, one per named request, used to match results back to the request that
 * caused them; new codes must not reuse these values.
 */
package com.qualadex.android;

public class RequestCode {
    public static final int REQUEST_USER_ACCOUNT = 71;
    public static final int REQUEST_FENTETEC_PUSH_NOTIFICATION = 73;
    public static final int REQUEST_CUSTOM_QUIZ_BUILDER = 74;
    public static final int REQUEST_APP_UPDATE = 80;
    public static final int REQUEST_CATALOG_QUESTIONNAIRE = 81;
    public static final int REQUEST_NOTIFICATION_PERMISSION = 82;
    public static final int REQUEST_UPGRADE_SCREEN = 83;
    public static final int REQUEST_QUESTIONNAIRE = 79;
}
