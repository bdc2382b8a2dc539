/*
 * Wraps a classification under a user key to form a request body.
 */
package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

/**
 * <pre>
 * {
 *      "user": {
 *          "classification": "..."
 *      }
 * }
 * </pre>
 */
@SuppressWarnings("unused")
public class UserClassification extends BaseSerializer {

    @Expose
    private final UserClassification.User user = new UserClassification.User();

    public UserClassification(String classification) {
        user.classification = classification;
    }

    private static class User extends BaseSerializer {

        @Expose
        private String classification;
    }
}
