/*
 * Builds the request body shown below for a guest account: a first name and email nested under a
 * user object. The constructor fills the nested object through its static setters. Only fields
 * marked @Expose are picked up when Gson is set to require that annotation.
 */
package com.qualadex.android.model.user;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

/**
 * <pre>
 * {
 *      "user": {
 *          "first_name": "...",
 *          "email": "..."
 *      }
 * }
 * </pre>
 */
@SuppressWarnings("unused")
public class UserGuestAccount extends BaseSerializer {

    @Expose
    private final UserGuestAccount.User user = new UserGuestAccount.User();

    public UserGuestAccount(@NonNull String firstName, @NonNull String email) {
        UserGuestAccount.User.setFirstName(user, firstName);
        UserGuestAccount.User.setEmail(user, email);
    }

    private static class User extends BaseSerializer {

        @Expose
        private String first_name;
        @Expose
        private String email;

        private static void setFirstName(@NonNull UserGuestAccount.User user, @NonNull String firstName) {
            user.first_name = firstName;
        }

        private static void setEmail(@NonNull UserGuestAccount.User user, @NonNull String email) {
            user.email = email;
        }
    }
}
