/*
 * Static helpers drive a user's account lifecycle against a remote accounts API: registering,
 * starting a session, two-step password reset, sending a reset email, resetting progress, logging
 * out, and keeping the user across an app reset. Each network method first validates input
 * locally; on bad input it fails the optional callback with a message Response and returns early.
 * Otherwise it builds a NetworkClient request whose PostExecuteTask parses the body, saves the
 * user through AssetHelper, and may turn the Response unsuccessful or rewrite its message. Server
 * error text is read from the first entry of an "errors" array, falling back to a localized
 * default. changePassword stores a reset token on the user, and updatePassword refuses to run
 * without it.
 */
package com.qualadex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.user.UserLogin;
import com.qualadex.android.model.user.UserPasswordReset;
import com.qualadex.android.model.user.UserRegistration;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.sync.SyncUtils;

import java.io.StringReader;
import java.util.HashMap;

/**
 * Holds only static members and no instance state; the single constant is the preference key
 * shared by saveUserDataForAppReset and restoreUserForAppReset.
 */
public class UserUtils {

    // Constants
    private static final String SHARED_PREFS_DATA_RESET_USER = "prefs_active_user_data";

    /**
     * Changes account password.
     */
    public static void changePassword(@NonNull final Context context, @NonNull final UserAsset userAsset, @Nullable final NetworkClient.Callback callback) {
        Debug.v(userAsset);

        // Setup postExecuteTask for successful request.
        NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {
            // Expects a JSON object carrying reset_password_token. A non-empty token is stored on
            // the caller's userAsset and saved, which is what updatePassword later requires;
            // anything else turns the response into a failure.
            @Override
            public void success(Response response) {
                // Stays null when the body is not a JSON object, which sends control to the
                // failure branch below.
                String tempResetPasswordToken = null;

                JsonElement jsonElement = JsonParser.parseString(response.content);
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();

                    tempResetPasswordToken = jsonObject.get("reset_password_token").getAsString();
                }

                // isEmpty treats null and "" alike, so a non-object body and a blank token both
                // reach the else branch.
                if (!TextUtils.isEmpty(tempResetPasswordToken)) {
                    userAsset.setResetPasswordToken(tempResetPasswordToken);

                    // Save user to save new reset password token.
                    AssetHelper.saveUser(context, userAsset);
                }
                else {
                    // The request itself reached success, but without a token the reset cannot
                    // continue, so the shared Response is marked unsuccessful.
                    response.successful = false;
                }
            }

            // Replaces the message with the server's first error, or with the localized
            // reset-password failure text when none is found.
            @Override
            public void failed(Response response) {
                // Update message.
                response.message = getErrorMessageOrDefault(response, context.getString(R.string.ua_message_user_unable_to_reset_password));
            }
        };

        // Setup & execute NetworkClient.
        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setUrl("https://accounts.example/api/v3/passwords")
                .setUserAsset(userAsset)
                .setPostExecuteTask(postExecuteTask)
                .setCallback(callback)
                .buildAndExecute();
    }

    /**
     * Clear progress related data for active user.
     */
    public static void clearProgress(@NonNull Context context, @NonNull View attachmentView, @NonNull UserAsset userAsset) {
        // Sends the API reset request, then deletes local states keyed by the user's id as a
        // string. The local deletion runs whatever the reset's outcome, because it does not wait
        // on the callback in resetUser.
        Debug.v("user: %s", userAsset);

        // Reset user on api.
        resetUser(context, attachmentView, userAsset);

        // Clear all progress data from app.
        SyncUtils.deleteStates(context, String.valueOf(userAsset.getId()), 0);
    }

    /**
     * Returns the first entry of the top-level "errors" array, or defaultMessage when the body is
     * not an object, the array is missing or empty, or the first entry is empty. For example,
     * {"errors":["Email taken","x"]} yields "Email taken", while {"errors":[]} yields
     * defaultMessage.
     */
    @Nullable
    private static String getResponseErrorMessage(@NonNull Response response, @Nullable final String defaultMessage) {
        // Will contain error message if found in response.
        String errorMessage = null;

        // Parse the response leniently.
        JsonReader jsonReader = new JsonReader(new StringReader(response.content));
        // Lenient mode lets the reader accept loosely formed JSON that strict parsing would
        // reject.
        jsonReader.setLenient(true);

        // Convert to JsonElement using JsonReader.
        JsonElement jsonElement = JsonParser.parseReader(jsonReader);
        if (jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            // Returns null when the "errors" member is absent, so the null check below is needed
            // before reading the size.
            JsonArray jsonArrayErrors = jsonObject.getAsJsonArray("errors");
            if (jsonArrayErrors != null && jsonArrayErrors.size() != 0) {
                JsonElement jsonElementErrors = jsonArrayErrors.get(0);
                // Only the first error is used; it is read as a string, so it is expected to be a
                // primitive value.
                errorMessage = jsonElementErrors.getAsString();
            }
        }

        // Covers both cases at once: no error was found, and the first error was an empty string.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = defaultMessage;
        }

        // Can still be null when the caller passes a null default, hence the @Nullable return.
        return errorMessage;
    }

    /**
     * Are we currently logged into a guest account?
     */
    public static boolean isGuestAccount(@NonNull Context context) {
        // Loads the stored asset for the active user id and delegates to the UserAsset overload,
        // which returns false when nothing is loaded.
        Debug.v();

        // Get guest status.
        return isGuestAccount(AssetHelper.loadUser(context, UserHelper.getActiveUser(context)));
    }

    /**
     * Logs current user out by clearing authentication token.
     */
    public static void logout(@NonNull final Context context) {
        // Does nothing when no stored asset exists for the active user. Otherwise, every logout
        // step runs inside the upload completion callback, and it runs regardless of the uploaded
        // flag.
        Debug.v();

        final UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (userAsset != null) {

            // Sync states, then perform logout actions.
            SyncUtils.uploadStates(context, userAsset, false, uploaded -> {
                Debug.v();

                // Clear authentication token.
                userAsset.setAuthenticationToken(null);
                // Saving the asset with a null authentication token keeps the stored copy in step
                // with the cleared in-memory one.
                AssetHelper.saveUser(context, userAsset);

                // Clear facebook sign in status.
                if (FacebookSdk.isInitialized()) {
                    // The isInitialized guard keeps LoginManager from being used before the
                    // Facebook SDK has been set up.
                    LoginManager.getInstance().logOut();
                }

                // Clear Google sign in status from legacy or current sign in system.
                if (GoogleSignIn.getLastSignedInAccount(context) != null) {
                    // The legacy Google client is signed out only when it still remembers an
                    // account.
                    GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN);
                    googleSignInClient.signOut();
                }
                // The Identity sign-in client is signed out unconditionally, which covers the
                // newer sign-in path.
                SignInClient googleSignInClient = Identity.getSignInClient(context);
                googleSignInClient.signOut();

                // Update user info on Analytics to reflect we're now logged out.
                HashMap<String, String> identifyHashMap = new HashMap<>();
                // Records the logged-out result code as a user property, so analytics reflects the
                // logout.
                identifyHashMap.put(context.getString(R.string.property_result_code), String.valueOf(UserAccountActivity.RESULT_USER_LOGGED_OUT));

                // Identify the event to analytics.
                Analytics.getInstance().identify(identifyHashMap);

                // The restart comes last, after the tokens, sign-ins and analytics have all been
                // updated.
                resetActivity(context);
            });
        }
    }

    /**
     * Registers a new user account.
     */
    public static void registerUser(@NonNull final Context context, @NonNull final UserAsset userAsset, @Nullable final NetworkClient.Callback callback) {
        Debug.v();

        if (TextUtils.isEmpty(userAsset.getEmail())
                || TextUtils.isEmpty(userAsset.getPassword())
                || !Patterns.EMAIL_ADDRESS.matcher(userAsset.getEmail().trim()).matches()) {
            // The callback is optional; when it is null, invalid input is dropped silently.
            if (callback != null) {
                callback.failed(new Response(context.getString(R.string.ua_message_email_or_password_is_not_valid)));
            }
            return;
        }

        // Setup postExecuteTask for successful request.
        NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {
            // Builds a user from the response body. A body that cannot be parsed makes the
            // response unsuccessful.
            @Override
            public void success(Response response) {
                // Create the user from the response.
                UserAsset tempUserAsset = AssetFactory.createAssetFromResponse(UserAsset.class, response.content);
                Debug.v(tempUserAsset);
                if (tempUserAsset == null) {
                    response.successful = false;
                } else {
                    // Carries the submitted email onto the parsed user before it is used to
                    // download states.
                    tempUserAsset.setEmail(userAsset.getEmail());

                    // Download the registered user.
                    AssetData assetData = SyncUtils.downloadStates(context, tempUserAsset, UserAsset.class);
                    // Registration counts as failed when the follow-up download fails or returns
                    // no assets. The message then says the account exists but sign-in failed. When
                    // assets are returned, the first one becomes the active user.
                    if (assetData.successful && assetData.assets.size() > 0) {
                        UserAsset activeUserAsset = (UserAsset)assetData.assets.get(0);
                        if (activeUserAsset != null) {
                            activeUserAsset.setPassword(userAsset.getPassword());
                            // Makes the downloaded user active and starts its rate-limit session
                            // from the same asset.
                            UserHelper.setActiveUser(context, activeUserAsset.getId());

                            RateLimitHelper.getInstance(context).initUserSession(activeUserAsset);
                        }
                    } else {
                        response.message = context.getString(R.string.ua_message_user_registered_successfully_signin_failed);
                        response.successful = false;
                    }
                }
            }

            // Replaces the message with the server's first error, or with the localized
            // registration failure text.
            @Override
            public void failed(Response response) {
                // Update message.
                response.message = getErrorMessageOrDefault(response, context.getString(R.string.ua_message_user_unable_to_register));
            }
        };

        // The request body carries only the first name, email and password, serialized through
        // toString.
        UserRegistration registration = new UserRegistration(userAsset.getFirstName(), userAsset.getEmail(), userAsset.getPassword());
        Debug.v("userRegistration: %s", registration);

        // Setup & execute NetworkClient.
        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setUrl("https://accounts.example/api/v3/registrations")
                .setRequestBody(registration.toString())
                .setUserAsset(userAsset)
                .setPostExecuteTask(postExecuteTask)
                .setCallback(callback)
                .buildAndExecute();
    }

    /**
     * Restarts the app's launch activity in a fresh task.
     */
    public static void resetActivity(@NonNull final Context context) {
        // Restart the launch activity, clearing the existing task.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.qualadex.dearbornstatespecific");
        // Builds a launch intent for a fixed package name. The lookup returns null when that
        // package has no launch activity, and in that case nothing is started.
        if (intent != null) {
            // NEW_TASK lets the activity start from a non-Activity context. Combined with
            // CLEAR_TASK, it removes the existing task's activities so the launch activity starts
            // fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Reset all progress related data for user from api.
     */
    private static void resetUser(@NonNull final Context context, @NonNull final View attachmentView, @NonNull final UserAsset userAsset) {
        // Posts the user asset without a request body. The outcome is handled only through the
        // callback built below.
        Debug.v("Resetting user on api..");

        NetworkClient.Callback callback = new NetworkClient.Callback() {
            @Override
            public void success(Response response) {
                // On success, it restarts the launch activity, shows a confirmation snackbar on
                // attachmentView, tracks the reset event, and updates the lastResetAt timestamp.
                Debug.v("Resetting user success: %s", response);

                // Restart the launch activity after the reset completes.
                resetActivity(context);

                // Display finished message.
                Snackbar.make(attachmentView, context.getString(R.string.your_progress_has_been_reset), Snackbar.LENGTH_LONG).show();

                // Analytics for clicking Reset.
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put(context.getString(R.string.property_status), context.getString(R.string.value_success));
                Analytics.getInstance().trackEvent(R.string.event_clicked_on_reset_your_progress, hashMap);

                // Update lastResetAt timestamp.
                Analytics.getInstance().updateLastResetAt();
            }

            @Override
            public void failed(Response response) {
                // On failure, it shows a failure snackbar and tracks the same reset event; no
                // restart happens.
                Debug.v("Resetting user error: %s", response);

                // Display failed message.
                Snackbar.make(attachmentView, context.getString(R.string.could_not_reset_progress), Snackbar.LENGTH_LONG).show();

                // Analytics for clicking Reset.
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put(context.getString(R.string.property_status), context.getString(R.string.value_success));
                Analytics.getInstance().trackEvent(R.string.event_clicked_on_reset_your_progress, hashMap);

            }
        };

        // No PostExecuteTask is set here, so the callback above is the only handling of the
        // response.
        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setUrl("https://accounts.example/api/v3/user/reset")
                .setUserAsset(userAsset)
                .setCallback(callback)
                .buildAndExecute();
    }

    /**
     * Restore user data from storage.
     */
    @SuppressLint("ApplySharedPref")
    public static void restoreUserForAppReset(@NonNull Context context) {
        // Counterpart of saveUserDataForAppReset. It writes the preserved user back through
        // AssetHelper, then forgets it.
        Debug.v();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Does nothing unless saveUserDataForAppReset has stored the key.
        if (sharedPreferences.contains(SHARED_PREFS_DATA_RESET_USER)) {
            // Uses the same @Expose-only configuration as the save side, so the same fields
            // round-trip. Fields without @Expose keep their defaults.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            // A null stored string makes Gson return null, which the check below handles.
            UserAsset userAsset = gson.fromJson(sharedPreferences.getString(SHARED_PREFS_DATA_RESET_USER, null), UserAsset.class);
            Debug.v("Restored user: %s", userAsset);

            if (userAsset != null) {
                AssetHelper.saveUser(context, userAsset);
            }

            // The key is removed even when parsing yields null, so a restore happens at most once
            // per save. commit writes synchronously, which is why the ApplySharedPref lint warning
            // is suppressed.
            sharedPreferences.edit().remove(SHARED_PREFS_DATA_RESET_USER).commit();
        }
    }

    /**
     * Save user data to storage.
     */
    @SuppressLint("ApplySharedPref")
    public static void saveUserDataForAppReset(@NonNull Context context, @NonNull UserAsset userAsset) {
        // Writes the user's @Expose fields as JSON under one preference key, overwriting any
        // earlier save.
        Debug.v();

        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        String userJson = gson.toJson(userAsset);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit, rather than apply, makes the write finish before this method returns.
        sharedPreferences.edit().putString(SHARED_PREFS_DATA_RESET_USER, userJson).commit();
    }

    /**
     * Sends password reset for an account.
     */
    public static void sendResetEmail(@NonNull final Context context, String email, @Nullable final NetworkClient.Callback callback) {
        Debug.v(email);

        // Uses the same email check as registration. The untrimmed email is the one sent in the
        // request.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            if (callback != null) {
                callback.failed(new Response(context.getString(R.string.ua_message_email_or_password_is_not_valid)));
            }
            return;
        }

        // The body holds only the email. No user asset or PostExecuteTask is attached, so the
        // callback gets the response without any extra handling.
        UserPasswordReset passwordReset = new UserPasswordReset(email);
        Debug.v("userPasswordReset: %s", passwordReset);

        // Setup & execute NetworkClient.
        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setUrl("https://accounts.example/api/v3/send_reset_email")
                .setRequestBody(passwordReset.toString())
                .setCallback(callback)
                .buildAndExecute();
    }

    /**
     * Starts a session for the user and stores its details for use.
     */
    public static void startSession(@NonNull final Context context,  @NonNull final UserAsset userAsset, @Nullable final NetworkClient.Callback callback) {
        // Secrets are logged only as "***" or null, while the email is logged as is.
        Debug.v("email: %s, password: %s, facebook token: %s, google token: %s", userAsset.getEmail(), userAsset.getPassword() == null ? null : "***", userAsset.getFacebookAuthenticationToken() == null ? null : "***", userAsset.getGoogleAuthenticationToken() == null ? null : "***");

        // Local validation applies only when no Facebook, Google or admin login token is present.
        // For example, an empty email with a Google token continues to the request, but an empty
        // email with no tokens fails here.
        if (TextUtils.isEmpty(userAsset.getFacebookAuthenticationToken()) && TextUtils.isEmpty(userAsset.getGoogleAuthenticationToken()) && TextUtils.isEmpty(userAsset.getAdminLoginToken()) &&
                (TextUtils.isEmpty(userAsset.getEmail()) || TextUtils.isEmpty(userAsset.getPassword()) || !Patterns.EMAIL_ADDRESS.matcher(userAsset.getEmail().trim()).matches())) {
            if (callback != null) {
                callback.failed(new Response(context.getString(R.string.ua_message_email_or_password_is_not_valid)));
            }
            return;
        }

        // Setup postExecuteTask for successful request.
        NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {
            @Override
            public void success(Response response) {
                // Create the user from the response.
                UserAsset tempUserAsset = AssetFactory.createAssetFromResponse(UserAsset.class, response.content);
                Debug.v(tempUserAsset);

                // A body that cannot be parsed into a user makes the response unsuccessful.
                if (tempUserAsset == null) {
                    response.successful = false;
                } else {
                    Debug.v("Successfully started session.");

                    // For a Facebook sign in, an ID of 0 means the user could not be created, so fail the attempt.
                    if (!TextUtils.isEmpty(userAsset.getFacebookAuthenticationToken())) {
                        // An id of 0 means no user was created, so the Facebook login fails before
                        // anything is saved or made active.
                        if (tempUserAsset.getId() == 0) {
                            response.message = context.getString(R.string.ua_message_unable_to_log_in_with_facebook_account);
                            response.successful = false;
                            return;
                        }
                        // The Facebook token from the request is copied onto the parsed user so
                        // that it is saved with it.
                        tempUserAsset.setFacebookAuthenticationToken(userAsset.getFacebookAuthenticationToken());
                    }

                    // For a Google sign in, an ID of 0 means the user could not be created, so fail the attempt.
                    if (!TextUtils.isEmpty(userAsset.getGoogleAuthenticationToken())) {
                        // Same id-0 rule as the Facebook branch, with its own Google-specific
                        // failure message.
                        if (tempUserAsset.getId() == 0) {
                            response.message = context.getString(R.string.ua_message_unable_to_log_in_with_google_account);
                            response.successful = false;
                            return;
                        }
                        tempUserAsset.setGoogleAuthenticationToken(userAsset.getGoogleAuthenticationToken());
                    }

                    // Save the user and make it active.
                    AssetHelper.saveUser(context, tempUserAsset);
                    // The user is saved before it is made active, then receipts are downloaded for
                    // it; the download's result is not checked.
                    UserHelper.setActiveUser(context, tempUserAsset.getId());

                    // Download receipts for active user.
                    SyncUtils.downloadStates(context, tempUserAsset, PurchaseReceiptAsset.class);

                    // The rate-limit session starts from the freshly parsed user.
                    RateLimitHelper.getInstance(context).initUserSession(tempUserAsset);
                }
            }

            // Always sets the generic invalid-credentials message; unlike the other methods, it
            // does not read server errors.
            @Override
            public void failed(Response response) {
                // Update message.
                response.message = context.getString(R.string.ua_message_email_or_password_is_not_valid);
            }
        };

        // The login body is built from the whole asset, so whichever credentials it holds are the
        // ones sent.
        UserLogin userLogin = new UserLogin(userAsset);
        Debug.v("userLogin: %s", userLogin);

        // Setup & execute NetworkClient.
        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setUrl("https://accounts.example/api/v3/sessions")
                .setUserAsset(userAsset)
                .setRequestBody(userLogin.toString())
                .setPostExecuteTask(postExecuteTask)
                .setCallback(callback)
                .buildAndExecute();
    }

    /**
     * Updates users password with new value and logs in.
     */
    public static void updatePassword(@NonNull final Context context, @NonNull final UserAsset userAsset, @NonNull String password, @Nullable final NetworkClient.Callback callback) {
        Debug.v(userAsset);

        // Requires the reset token stored by changePassword. Because a success clears that token,
        // a second call without a new changePassword fails here.
        if (TextUtils.isEmpty(userAsset.getResetPasswordToken()) || TextUtils.isEmpty(password)) {
            if (callback != null) {
                callback.failed(new Response(context.getString(R.string.ua_message_user_unable_to_reset_password)));
            }
            return;
        }

        // Setup postExecuteTask for successful request.
        NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {
            // Expects an authentication_token. A non-empty token logs the user in, clears the
            // one-use reset token, and saves both changes; otherwise the response fails with a
            // no-token message.
            @Override
            public void success(Response response) {
                String tempAuthenticationToken = null;

                JsonElement jsonElement = JsonParser.parseString(response.content);
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();

                    tempAuthenticationToken = jsonObject.get("authentication_token").getAsString();
                }

                if (!TextUtils.isEmpty(tempAuthenticationToken)) {
                    userAsset.setAuthenticationToken(tempAuthenticationToken);
                    userAsset.setResetPasswordToken(null);

                    // Save user to save authentication token.
                    AssetHelper.saveUser(context, userAsset);
                }
                else {
                    response.message = context.getString(R.string.api_user_account_no_token_returned);
                    response.successful = false;
                }
            }

            // Replaces the message with the server's first error, or with the localized
            // reset-password failure text.
            @Override
            public void failed(Response response) {
                // Update message.
                response.message = getErrorMessageOrDefault(response, context.getString(R.string.ua_message_user_unable_to_reset_password));
            }
        };

        // The body pairs the stored reset token with the new password. It is sent as a PUT to the
        // same path that changePassword POSTs to.
        UserPasswordReset passwordReset = new UserPasswordReset(userAsset.getResetPasswordToken(), password);
        Debug.v("userPasswordReset: %s", passwordReset);

        // Setup & execute NetworkClient.
        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.PUT)
                .setUrl("https://accounts.example/api/v3/passwords")
                .setRequestBody(passwordReset.toString())
                .setPostExecuteTask(postExecuteTask)
                .setCallback(callback)
                .buildAndExecute();
    }

    /**
     * Package-level entry point that returns the same result as getResponseErrorMessage.
     */
    static String getErrorMessageOrDefault(Response response, String defaultText) {
        return getResponseErrorMessage(response, defaultText);
    }

    /**
     * Retrieve whether or not user is logged in using guest account or not.
     *
     * @param userAsset The userAsset to check, as active user may not be retrieved yet.
     * @return True if guest account, false otherwise.
     */
    public static boolean isGuestAccount(@Nullable UserAsset userAsset) {
        Debug.v("user: %s", userAsset);
        // Check user email for guest indication.
        return userAsset != null && userAsset.getEmail() != null && userAsset.getEmail().endsWith("@guest.example");
    }
 }
