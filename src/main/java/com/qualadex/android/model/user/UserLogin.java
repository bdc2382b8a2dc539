/*
 * Builds the login request body shown below from a UserAsset: email and password nested under
 * user, plus three top-level token fields. All values are copied once in the constructor, and the
 * top-level ones are final.
 */
package com.qualadex.android.model.user;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.model.UserAsset;

/**
 * <pre>
 * {
 *      "access_token": "...",
 *      "google_jwk": "...",
 *      "otp": "...",
 *      "user": {
 *          "email": "...",
 *          "password": "..."
 *      }
 * }
 * </pre>
 */
@SuppressWarnings("unused")
public class UserLogin extends BaseSerializer {

    @Expose
    private final UserLogin.User user = new UserLogin.User();

    @Expose
    private final String access_token;

    @Expose
    private final String google_jwk;

    @Expose
    private final String otp;

    public UserLogin(@NonNull UserAsset userAsset) {
        UserLogin.User.setEmail(user, userAsset.getEmail());
        UserLogin.User.setPassword(user, userAsset.getPassword());

        // Each token field takes whatever UserAsset returns, possibly null. Whether a null key
        // then appears in the JSON depends on how Gson is set to handle nulls.
        access_token = userAsset.getFacebookAuthenticationToken();
        google_jwk = userAsset.getGoogleAuthenticationToken();
        otp = userAsset.getAdminLoginToken();
    }

    private static class User extends BaseSerializer {

        @Expose
        private String email;
        @Expose
        private String password;

        private static void setEmail(@NonNull UserLogin.User user, String email) {
            user.email = email;
        }

        private static void setPassword(@NonNull UserLogin.User user, String password) {
            user.password = password;
        }
    }
}
