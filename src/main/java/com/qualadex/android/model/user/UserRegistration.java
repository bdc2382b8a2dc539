/*
 * Sign-up request body that nests the first name, email and password under a user key.
 */
package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

/**
 * <pre>
 * {
 *      "user": {
 *          "first_name": "...",
 *          "email": "...",
 *          "password": "..."
 *      }
 * }
 * </pre>
 */
@SuppressWarnings("unused")
public class UserRegistration extends BaseSerializer {

    @Expose
    private final UserRegistration.User user = new UserRegistration.User();

    /**
     * The keys come out in snake case, such as first_name, because Gson uses the inner field names
     * as they stand.
     */
    public UserRegistration(String firstName, String email, String password) {
        user.first_name = firstName;
        user.email = email;
        user.password = password;
    }

    private static class User extends BaseSerializer {

        @Expose
        private String first_name;
        @Expose
        private String email;
        @Expose
        private String password;
    }
}
