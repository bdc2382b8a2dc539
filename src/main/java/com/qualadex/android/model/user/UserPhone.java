/*
 * Request body that nests a phone number under a user key.
 */
package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

/**
 * <pre>
 * {
 *      "user": {
 *          "phone": "..."
 *      }
 * }
 * </pre>
 */
@SuppressWarnings("unused")
public class UserPhone extends BaseSerializer {

    /**
     * Created along with the object so the constructor can set the phone on it.
     */
    @Expose
    private final UserPhone.User user = new UserPhone.User();

    public UserPhone(String phone) {
        user.phone = phone;
    }

    private static class User extends BaseSerializer {

        @Expose
        private String phone;
    }
}
