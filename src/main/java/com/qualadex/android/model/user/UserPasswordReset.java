/*
 * Builds either of the two reset request bodies, depending on which constructor is used.
 */
package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

/**
 * <pre>
 * {
 *      "user": {
 *          "email": "..."
 *      }
 * }
 * </pre>
 * or
 * <pre>
 * {
 *      "user": {
 *          "reset_password_token": "...",
 *          "password": "..."
 *      }
 * }
 * </pre>
 */
@SuppressWarnings("unused")
public class UserPasswordReset extends BaseSerializer {

    @Expose
    private final UserPasswordReset.User user = new UserPasswordReset.User();

    /**
     * Only the email is set; Gson drops null fields by default, so the token and password keys do
     * not appear.
     */
    public UserPasswordReset(String email) {
        user.email = email;
    }

    /**
     * Builds the second body shape, with the token and the new password and no email key.
     */
    public UserPasswordReset(String resetPasswordToken, String password) {
        user.reset_password_token = resetPasswordToken;
        user.password = password;
    }

    private static class User extends BaseSerializer {

        @Expose
        private String email;
        @Expose
        private String reset_password_token;
        @Expose
        private String password;
    }
}
