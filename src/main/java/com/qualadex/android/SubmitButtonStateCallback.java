/*
 * Lets a caller ask its implementer to refresh its submit button state.
 */
package com.qualadex.android;

public interface SubmitButtonStateCallback {

    void updateSubmitButtonState();

}
