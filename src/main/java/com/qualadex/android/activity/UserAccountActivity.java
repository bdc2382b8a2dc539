/*
 * Runs the account screens: sign-in by email and password, Facebook, Google sign-in or Google One
 * Tap, one-time-password sign-in, sign-up (including upgrading a guest account), password reset
 * and password update. An integer action code from the navigation extras decides which sign-in
 * clients onCreate sets up, whether the up arrow and menu appear, and which screen tag is sent.
 * The sign-in routes in this file end in signIn, which starts a session through UserUtils and
 * stores a result code in mResultCode. completeOnUserSuccess then optionally offers to save the
 * password, and closeUserAccountActivity finishes with that code only once the stored active user
 * has an authentication token. While a login is pending, the buttons of the current
 * BaseUserAccountFragment are disabled, and failure and cancel paths re-enable them.
 */
package com.qualadex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SavePasswordRequest;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.identity.SignInPassword;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.fragment.BaseUserAccountFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.user.BaseSerializer;
import com.qualadex.android.model.user.UserGuestAccount;
import com.qualadex.android.model.user.UserLogin;
import com.qualadex.android.model.user.UserPasswordReset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.sync.SyncUserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class UserAccountActivity extends ViewActivity {

    /**
     * Extra keys. KEY_USER_ACTION and KEY_MESSAGE are read from the navigation item's extra bundle
     * in onCreate. KEY_EMAIL is written when redirecting to another account screen so that it can
     * prefill the address.
     */
    public static final String KEY_USER_ACTION = "key_user_action";
    public static final String KEY_EMAIL = "key_email";
    public static final String KEY_MESSAGE = "key_message";

    /**
     * Codes passed to setResult when the activity finishes. The Facebook and Google pairs are
     * split by whether the loaded user's sign-in count equals 1, which selects the signed-up
     * variant.
     */
    public static final int RESULT_USER_LOGGED_IN = 201;
    public static final int RESULT_USER_SIGNED_UP = 202;
    public static final int RESULT_USER_LOGGED_OUT = 203;
    public static final int RESULT_USER_LOGGED_IN_FACEBOOK = 204;
    public static final int RESULT_USER_SIGNED_UP_FACEBOOK = 205;
    public static final int RESULT_USER_LOGGED_IN_GOOGLE = 206;
    public static final int RESULT_USER_SIGNED_UP_GOOGLE = 207;

    /**
     * Created only when Facebook login is enabled. onActivityResult null-checks it before
     * forwarding results.
     */
    private CallbackManager mFacebookCallbackManager;

    /**
     * Stays false unless setupFacebookLogin runs, and that happens only for actions 100, 101 and
     * 105.
     */
    private boolean mFacebookLoginEnabled;
    /**
     * Built only for actions 100, 101 and 105. startGoogleLogin uses it to get the sign-in intent.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Set by setupOneTapSignIn and needed later to decode the credential returned to
     * processOneTapActivityResult.
     */
    private SignInClient mOneTapClient;

    /**
     * Counts failed session starts for the life of this activity instance and is never reset here.
     * The first and second failures give 1 and 2, both below 3, so a generic dialog is shown; the
     * third gives 3 and switches to the reset-password prompt.
     */
    private int mFailedLoginAttempts;
    /**
     * Starts at 0, the value of Activity.RESULT_CANCELED, so leaving before any successful sign-in
     * or sign-up reports a cancel.
     */
    private int mResultCode = 0;
    /**
     * Read once in onCreate. Bundle.getInt returns 0 when the key is absent, and 0 matches none of
     * the switch cases.
     */
    private int mUserAction;

    /**
     * Obtained only when Facebook login is enabled. startFacebookLogin calls it to begin the
     * login.
     */
    private LoginManager mFacebookLoginManager;
    /**
     * Read permissions requested from Facebook. Only "email" is requested.
     */
    private final ArrayList<String> mFacebookPermissions = new ArrayList<String>() {
        {
            add("email");
        }
    };

    /**
     * The launchers are registered in field initializers, so registration happens while the
     * activity is constructed. The Activity Result API requires this to happen before the activity
     * reaches STARTED. Each lambda routes its result to the matching process method.
     */
    private final ActivityResultLauncher<Intent> mGoogleSignInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> processGoogleSignInActivityResult(result));
    private final ActivityResultLauncher<IntentSenderRequest> mOneTapLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> processOneTapActivityResult(result));
    /**
     * Its result always ends in closeUserAccountActivity, whether the user saved the password or
     * declined.
     */
    private final ActivityResultLauncher<IntentSenderRequest> mSaveCredentialsLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> processSaveCredentialsActivityResult(result));

    /**
     * Reloads the active user from storage rather than trusting in-memory state. With no user or
     * no authentication token it shows the account-required dialog and stays open; otherwise it
     * finishes with whatever mResultCode the last successful sign-in or sign-up chose.
     */
    private void closeUserAccountActivity() {
        Debug.v();

        Context context = mContext;
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (userAsset == null || userAsset.getAuthenticationToken() == null) {
            signUpRequiredDialog();
        } else {
            setResult(mResultCode);
            finish();
        }
    }

    /**
     * With a non-empty password it asks the credential saving client for a pending intent and
     * launches the save prompt. The prompt's result then closes the activity through
     * processSaveCredentialsActivityResult. A null or empty password, or a failed request, closes
     * immediately. Either way, the close happens once per call, after any prompt.
     */
    private void completeOnUserSuccess(@NonNull final UserAsset userAsset) {
        Debug.v(userAsset);

        if (!TextUtils.isEmpty(userAsset.getPassword())) {
            SignInPassword signInPassword = new SignInPassword(userAsset.getEmail(), userAsset.getPassword());
            SavePasswordRequest request = SavePasswordRequest.builder().setSignInPassword(signInPassword).build();
            // Passing the activity scopes the listener to it, so the Tasks API drops the listener
            // when the activity stops.
            Identity.getCredentialSavingClient(this).savePassword(request).addOnCompleteListener(this, task -> {
                if (task.isSuccessful()) {
                    Debug.v("Launch save credentials request.");
                    // getResult is safe only inside the success branch. On a failed task it would
                    // throw instead of returning the pending intent.
                    IntentSenderRequest intentRequest = new IntentSenderRequest.Builder(task.getResult().getPendingIntent().getIntentSender()).build();
                    mSaveCredentialsLauncher.launch(intentRequest);
                } else {
                    Debug.v("Unable to save credentials %s.", task.getException());
                    closeUserAccountActivity();
                }
            });
        } else {
            closeUserAccountActivity();
        }
    }

    private void enableAllButtons() {
        enableAllButtons(true);
    }

    /**
     * On RESULT_OK it extracts the signed-in account and forwards only its ID token to signIn as
     * the Google token. The token was requested in setupGoogleLogin; if it is null, a
     * developer-error message is shown instead. A user cancel, whether as RESULT_CANCELED or as
     * SIGN_IN_CANCELLED in the exception, shows no message. The final enableAllButtons runs on
     * every path, whatever the result code.
     */
    private void processGoogleSignInActivityResult(ActivityResult activityResult) {
        Debug.v(activityResult);

        // UI work is skipped when mContext is null, the same guard the network callbacks in this
        // class use before touching the screen.
        if (mContext != null && activityResult != null) {
            Debug.v("Google Sign In Activity Response: %s", activityResult.getResultCode());

            switch (activityResult.getResultCode()) {
                case Activity.RESULT_OK:
                    try {
                        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getSignedInAccountFromIntent(activityResult.getData()).getResult(ApiException.class);
                        Debug.v("Google account received");

                        if (googleSignInAccount.getIdToken() != null) {
                            Debug.v("Google auth token valid");
                            signIn(null, null, null, googleSignInAccount.getIdToken(), null, false);
                        } else {
                            showMessage(R.string.google_auth_developer_error);
                        }
                    } catch (ApiException apiException) {
                        // Network failures get the connectivity message, a cancel stays silent,
                        // and every other status code shows the generic Google error.
                        switch (apiException.getStatusCode()) {
                            case GoogleSignInStatusCodes.NETWORK_ERROR:
                                Debug.v("Network error during authentication with Google");
                                showMessage(R.string.check_your_internet_connection);
                                break;
                            case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                                Debug.v("Google authentication cancelled");
                                break;
                            default:
                                Debug.v("Google authentication error");
                                showMessage(R.string.google_auth_error);
                                break;
                        }
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    Debug.v("Google authentication cancelled or failed");
                    break;
            }
        }

        enableAllButtons();
    }

    /**
     * Handles both credential kinds One Tap can return, a saved password or a Google ID token, and
     * always calls signIn with usedOneTap set to true. Unlike the Google sign-in handler, it does
     * not re-enable the buttons itself.
     */
    private void processOneTapActivityResult(ActivityResult activityResult) {
        Debug.v(activityResult);

        if (mContext != null && activityResult != null) {
            Debug.v("One Tap Activity Response: %s", activityResult.getResultCode());

            switch (activityResult.getResultCode()) {
                case Activity.RESULT_OK:
                    try {
                        SignInCredential credential = mOneTapClient.getSignInCredentialFromIntent(activityResult.getData());
                        Debug.v("Google One Tap Account Received");

                        String adminToken = null;

                        String authenticationToken = null;
                        String googleIdToken = credential.getGoogleIdToken();

                        String email = credential.getId();
                        String password = credential.getPassword();

                        // The credential id becomes the email only when a password came back. A
                        // password credential gives signIn(id, password, null, null, null, true).
                        // An ID-token credential has no password, so it gives signIn(null, null,
                        // null, token, null, true), and signIn later picks the Google result
                        // codes.
                        if (password != null) {
                            authenticationToken = email;
                        }

                        signIn(authenticationToken, password, null, googleIdToken, adminToken, true);
                    } catch (ApiException apiException) {
                        switch (apiException.getStatusCode()) {
                            case GoogleSignInStatusCodes.NETWORK_ERROR:
                                Debug.v("Network error during authentication with Google");
                                showMessage(R.string.check_your_internet_connection);
                                break;
                            // One Tap reports a user dismissal as CommonStatusCodes.CANCELED
                            // rather than the Google sign-in cancel code, so that code is checked
                            // here.
                            case CommonStatusCodes.CANCELED:
                                Debug.v("One Tap Log In Cancelled");
                                break;
                            default:
                                Debug.v("Google authentication error");
                                showMessage(R.string.google_auth_error);
                                break;
                        }
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    Debug.v("Google authentication cancelled or failed");
                    break;
            }
        }
    }

    /**
     * Only logs the outcome. The activity is closed even when activityResult is null.
     */
    private void processSaveCredentialsActivityResult(ActivityResult activityResult) {
        Debug.v(activityResult);

        if (activityResult != null) {
            Debug.v("Save Credential Activity Response: %s", activityResult.getResultCode());
            Debug.v(activityResult.getResultCode() == Activity.RESULT_OK ? "Credentials saved." : "Canceled by user");
        }

        // Close onboarding activity whether or not we save credentials.
        closeUserAccountActivity();
    }

    /**
     * Facebook login is enabled only when the SDK is initialized and has a non-empty application
     * id. In that case a callback is registered once, before any login starts. A successful login
     * passes the access token string to signIn as the Facebook token and leaves the buttons
     * disabled until signIn's failure path re-enables them.
     */
    private void setupFacebookLogin() {
        mFacebookLoginEnabled = FacebookSdk.isInitialized() && !TextUtils.isEmpty(FacebookSdk.getApplicationId());
        Debug.v("facebookLoginEnabled: %b", mFacebookLoginEnabled);

        if (mFacebookLoginEnabled) {
            mFacebookCallbackManager = CallbackManager.Factory.create();
            mFacebookLoginManager = LoginManager.getInstance();
            mFacebookLoginManager.registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onCancel() {
                    Debug.v("Facebook auth was canceled!");
                    enableAllButtons();
                }

                @Override
                public void onError(@NonNull FacebookException e) {
                    Debug.v("Error authenticating with Facebook: %s", e.getMessage());

                    if (mContext != null) {
                        if (e.getMessage() != null && e.getMessage().toLowerCase(Locale.US).contains("connection_failure")) {
                            showMessage(getString(R.string.check_your_internet_connection));
                        } else {
                            showMessage(getString(R.string.facebook_auth_error));
                        }
                    }

                    enableAllButtons();
                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    Debug.v("Facebook auth token received!");

                    if (mContext != null) {
                        signIn(null, null, loginResult.getAccessToken().getToken(), null, null, false);
                    }
                }
            });
        }
    }

    /**
     * Requests an ID token for the given server client id plus the email.
     * processGoogleSignInActivityResult rejects accounts that come back without that token.
     */
    private void setupGoogleLogin(@NonNull String webClientId) {
        mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(webClientId).requestEmail().build());
    }

    /**
     * Starts One Tap as soon as it is called, without a button press. The first request offers
     * saved passwords and ID tokens for accounts already authorized for this client. If that
     * fails, a second request offers ID tokens for any account on the device. If the second
     * request also fails, it only logs. Both success paths launch through mOneTapLauncher, so each
     * credential ends up in processOneTapActivityResult.
     */
    private void setupOneTapSignIn(@NonNull String webClientId) {
        mOneTapClient = Identity.getSignInClient(this);
        BeginSignInRequest signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(webClientId)
                        .setFilterByAuthorizedAccounts(true)
                        .build())
                .build();

        mOneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(this, result -> {
                    IntentSenderRequest request = new IntentSenderRequest.Builder(result.getPendingIntent().getIntentSender()).build();
                    mOneTapLauncher.launch(request);
                })
                .addOnFailureListener(this, e -> {
                    Debug.v("No saved credentials found. Attempt One Tap Sign Up.");

                    BeginSignInRequest signUpRequest = BeginSignInRequest.builder()
                            .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                                    .setSupported(true)
                                    .setServerClientId(webClientId)
                                    .setFilterByAuthorizedAccounts(false)
                                    .build())
                            .build();

                    mOneTapClient.beginSignIn(signUpRequest)
                            .addOnSuccessListener(this, result -> {
                                IntentSenderRequest request = new IntentSenderRequest.Builder(result.getPendingIntent().getIntentSender()).build();
                                mOneTapLauncher.launch(request);
                            })
                            .addOnFailureListener(this, e1 -> {
                                Debug.v("No Google accounts found on device.");
                            });
                });
    }

    /**
     * The OK button only dismisses, leaving the user on the account screens. The exit button
     * finishes with the current mResultCode, which is still 0 unless a session was started.
     */
    private void signUpRequiredDialog() {
        Debug.v();

        new CustomDialogFragment.Builder(mContext).setTitle(R.string.account_required).setSubTitle(R.string.create_account_to_use_app).setPositiveButton(android.R.string.ok, null).setNegativeButton(R.string.exit_app, (dialog, which) -> {
            setResult(mResultCode);
            finish();
        }).create().show();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_onboarding;
    }

    public boolean isFacebookLoginEnabled() {
        return mFacebookLoginEnabled;
    }

    /**
     * Only Facebook login returns through this legacy callback, so results are forwarded to its
     * callback manager when one exists. Google sign-in, One Tap and credential saving use the
     * registered launchers instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.v("requestCode: %d, resultCode: %d", requestCode, resultCode);

        if (mFacebookCallbackManager != null) {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With more than one back-stack entry, the previous account screen is restored. Otherwise it
     * tries to close the activity, which may show the account-required dialog instead. For
     * example, a count of 2 pops to 1, and a count of 1 attempts the close. The network callbacks
     * in this class also call it to leave the current screen.
     */
    @Override
    public void onBackPressed() {
        Debug.v();

        int count = mFragmentManager.getBackStackEntryCount();
        Debug.v("count: %d", count);

        if (count > 1) {
            // The immediate pop runs synchronously, so the back-stack listener set in onCreate
            // updates the up arrow before this returns.
            mFragmentManager.popBackStackImmediate();
        } else {
            closeUserAccountActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // This must run before setupToolbar, because setupToolbar's screen-tag switch reads
        // mUserAction.
        mUserAction = mNavigationItemAsset.getExtraBundle().getInt(KEY_USER_ACTION);
        setupToolbar();

        // For every action except 106, the up arrow starts hidden and is shown only while the back
        // stack holds more than one entry, matching the pop rule in onBackPressed.
        if (mUserAction != 106) {
            showHomeAsUp(false);

            mFragmentManager.addOnBackStackChangedListener(() -> showHomeAsUp(mFragmentManager.getBackStackEntryCount() > 1));
        }

        // An optional message passed by the caller is shown once on creation. Null or empty values
        // are ignored.
        String message = mNavigationItemAsset.getExtraBundle().getString(KEY_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            showMessage(message);
        }

        switch (mUserAction) {
            case 100:
            case 101:
            case 105:
                // One web client id serves both One Tap and Google sign-in, because both ask for
                // ID tokens issued to the same server client.
                final String webClientId = getString(R.string.default_web_client_id);

                setupOneTapSignIn(webClientId);
                setupGoogleLogin(webClientId);
                setupFacebookLogin();
                break;
            case 107:
                // Sign in with the one-time password passed in the intent data
                Uri uri = getIntent().getData();

                if (uri != null) {
                    // The otp query parameter is passed as the admin token. A missing parameter
                    // makes getQueryParameter return null, so signIn receives only nulls.
                    signIn(null, null, null, null, uri.getQueryParameter("otp"), false);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only action 106 lets the base class build its menu. Every other action returns true
        // without adding items.
        if (mUserAction == 106) {
            return super.onCreateOptionsMenu(menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only when the base class handled the item and the item is not the up arrow,
        // so taps on home always report false.
        return super.onOptionsItemSelected(item) && item.getItemId() != android.R.id.home;
    }

    /**
     * On failure it shows a message and re-enables the buttons. On success, the dialog's OK opens
     * the action-100 screen with KEY_EMAIL set to the address just used, through FragmentFactory.
     */
    public void resetPassword(@NonNull final String email) {
        Debug.v("email: %s", email);

        UserUtils.sendResetEmail(this, email, new NetworkClient.Callback() {
            @Override
            public void failed(Response response) {
                if (mContext != null) {
                    showMessage(getString(R.string.ua_message_user_unable_to_reset_password));
                    enableAllButtons();
                }
            }

            @Override
            public void success(Response response) {
                Debug.v();

                if (mContext != null) {
                    new CustomDialogFragment.Builder(mContext).setSubTitle(R.string.ua_message_email_has_been_sent).setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                        navigationItemAsset.getExtraBundle().putInt(KEY_USER_ACTION, 100);
                        navigationItemAsset.getExtraBundle().putString(KEY_EMAIL, email);
                        FragmentFactory.setFragment(UserAccountActivity.this, navigationItemAsset);
                    }).create().show();
                }
            }
        });
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        Debug.v();

        // Only actions 100, 101, 103 and 105 send the login screen tag. Other actions send none
        // from here.
        switch (mUserAction) {
            case 100:
            case 101:
            case 103:
            case 105:
                Analytics.getInstance().tagScreen(getString(R.string.screen_tag_user_login));
                break;
        }
    }

    /**
     * Callers fill the fields for one route: email and password, Facebook token, Google ID token,
     * or admin token. The nulls for the other routes are stored unchanged on the request asset.
     * usedOneTap only controls whether the given password is copied onto the loaded user for the
     * save prompt.
     */
    public void signIn(@Nullable final String email, @Nullable final String password, @Nullable final String facebookAuthToken, @Nullable final String googleAuthToken, @Nullable final String adminToken, final boolean usedOneTap) {
        Debug.v();
        // Guest status is read before the session request, so the sync decision in success
        // reflects the account that was active when sign-in began.
        final boolean signingFromGuest = UserUtils.isGuestAccount(mContext);
        Debug.v("isSigningFromGuestAccount: %b", signingFromGuest);

        UserAsset userAsset = new UserAsset();
        userAsset.setEmail(email);
        userAsset.setPassword(password);
        userAsset.setFacebookAuthenticationToken(facebookAuthToken);
        userAsset.setGoogleAuthenticationToken(googleAuthToken);
        userAsset.setAdminLoginToken(adminToken);

        UserUtils.startSession(this, userAsset, new NetworkClient.Callback() {
            @Override
            public void failed(Response response) {
                Debug.v("status: %d, reason: %s, failed attempts: %d", response.status, response.message, mFailedLoginAttempts);

                // Each failure increments the attempt counter, re-enables the buttons and sends
                // the failure reason to analytics before choosing a dialog.
                if (mContext != null) {
                    mFailedLoginAttempts++;
                    enableAllButtons();

                    HashMap<String, String> eventProperties = new HashMap<>();
                    eventProperties.put(mContext.getString(R.string.property_reason), response.message);
                    Analytics.getInstance().trackEvent(R.string.event_failed_to_login, eventProperties);

                    String messageForTitle = null;
                    String messageForSubTitle = null;
                    // For status 422, both dialog lines come from product variables with a null
                    // default. When either one exists, the product text is shown with a "got it"
                    // button in place of the attempt-based dialog.
                    if (422 == response.status) {
                        messageForTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.sign_in_screen_login_error_popup_user_doesnt_exists_line_1), null);
                        messageForSubTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.sign_in_screen_login_error_popup_user_doesnt_exists_line_2), null);

                        if (messageForTitle == null) {
                            messageForTitle = null;
                        }

                        if (messageForSubTitle == null) {
                            messageForSubTitle = null;
                        }
                    }

                    CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(mContext);

                    // With no product text, the attempt count decides the dialog. Below 3, the
                    // server message is shown. At 3 or more, a reset prompt opens the action-103
                    // screen with KEY_EMAIL set to the email passed in, which is null for the
                    // social and one-time-password routes.
                    if (messageForTitle == null && messageForSubTitle == null) {
                        if (mFailedLoginAttempts < 3) {
                            builder.setTitle(R.string.ua_message_user_unable_to_signin).setSubTitle(response.message).setPositiveButton(android.R.string.ok, null);
                        } else {
                            builder.setTitle(R.string.ua_incorrect_password).setSubTitle(R.string.ua_failed_login_reset_password).setNeutralButton(R.string.not_now, null).setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                                navigationItemAsset.getExtraBundle().putInt(KEY_USER_ACTION, 103);
                                navigationItemAsset.getExtraBundle().putString(KEY_EMAIL, email);
                                FragmentFactory.setFragment(UserAccountActivity.this, navigationItemAsset);
                            });
                        }
                    } else {
                        builder.setTitle(messageForTitle).setSubTitle(messageForSubTitle).setPositiveButton(R.string.got_it, null);
                    }

                    builder.create().show();
                }
            }

            @Override
            public void success(Response response) {
                Debug.v();

                if (mContext != null) {
                    // The user is read back from storage after the session starts. If none is
                    // loaded, no result code is set and nothing closes, so the activity stays on
                    // screen.
                    UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
                    Debug.v(user);

                    if (user != null) {
                        Debug.v("Successfully started session.");

                        // The token arguments, not the loaded user, decide the route. One Tap
                        // ID-token sign-ins land in the Google branch. Email/password, One Tap
                        // password and admin-token sign-ins all report RESULT_USER_LOGGED_IN.
                        if (!TextUtils.isEmpty(facebookAuthToken)) {
                            mResultCode = user.getSignInCount() == 1 ? RESULT_USER_SIGNED_UP_FACEBOOK : RESULT_USER_LOGGED_IN_FACEBOOK;
                        } else if (!TextUtils.isEmpty(googleAuthToken)) {
                            mResultCode = user.getSignInCount() == 1 ? RESULT_USER_SIGNED_UP_GOOGLE : RESULT_USER_LOGGED_IN_GOOGLE;
                        } else {
                            mResultCode = RESULT_USER_LOGGED_IN;
                        }

                        if (!usedOneTap) {
                            user.setPassword(password);
                        }

                        completeOnUserSuccess(user);
                    }

                    // Downloading user states is scheduled for a former guest even when no user
                    // could be loaded above.
                    if (signingFromGuest) {
                        SyncUserService.schedule(mContext, SyncUserService.WorkType.DOWNLOAD_USER_STATES);
                    }
                }
            }
        });
    }

    /**
     * Takes one of two paths, depending on whether the active account is a guest.
     */
    public void signUp(@NonNull final String firstName, @NonNull final String email, @NonNull final String password) {
        Debug.v();

        // In the guest path, three requests run in sequence: a PUT of the new name and email, a
        // POST to sessions with the updated asset, and a reset-email POST. The user is saved only
        // after the second request succeeds. A failure of either of the first two shows a toast
        // and goes back, leaving the stored guest record unchanged.
        if (UserUtils.isGuestAccount(mContext)) {
            Debug.v("User currently have guest account, updating name, email and password");

            Context context = mContext;
            final UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            if (userAsset != null) {
                // split("@") yields the text before the first '@', or the whole string when there
                // is none. That part is used as the password for the follow-up session request.
                String[] temporaryCredential = userAsset.getEmail().split("@");
                final String temporaryPassword = temporaryCredential[0];
                Debug.v("uuid: %s", temporaryPassword);

                BaseSerializer userGuestAccount = new UserGuestAccount(firstName, email);
                Debug.v("userGuestAccount: %s", userGuestAccount.toString());

                // The endpoint path is read at runtime from the Api annotation on UserAsset, so
                // the PUT targets whatever resource that annotation names.
                new NetworkClient.Builder(mContext)
                        .setMethod(NetworkClient.Method.PUT)
                        .setRequestBody(userGuestAccount.toString())
                        .setUserAsset(userAsset)
                        .setUrl("https://service.example/api/v3/" + UserAsset.class.getAnnotation(Api.class).path())
                        .setCallback(new NetworkClient.Callback() {
                            @Override
                            public void failed(Response response) {
                                Debug.v("response: %s", response);

                                Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }

                            @Override
                            public void success(Response response) {
                                Debug.v();

                                //  assuming that user was processed successfully, update user asset
                                userAsset.setFirstName(firstName);
                                userAsset.setEmail(email);
                                userAsset.setPassword(temporaryPassword);

                                //  sending request with new credential
                                BaseSerializer userLogin = new UserLogin(userAsset);
                                Debug.v("userLogin: %s", userLogin);

                                // It logs in again with the updated asset. The asset is built in
                                // the PUT callback, so this request starts only after the PUT
                                // succeeds.
                                new NetworkClient.Builder(mContext)
                                        .setMethod(NetworkClient.Method.POST)
                                        .setUrl("https://service.example/api/v3/sessions")
                                        .setUserAsset(userAsset)
                                        .setRequestBody(userLogin.toString())
                                        .setCallback(new NetworkClient.Callback() {
                                            @Override
                                            public void failed(Response response) {
                                                Debug.v("response: %s", response);

                                                Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                                                onBackPressed();
                                            }

                                            @Override
                                            public void success(Response response) {
                                                Debug.v("response: %s", response);

                                                // Saving here, after both requests succeed, keeps
                                                // local storage in step with the server.
                                                AssetHelper.saveUser(mContext, userAsset);

                                                BaseSerializer userPasswordReset = new UserPasswordReset(email);
                                                Debug.v("userPasswordReset: %s", userPasswordReset);

                                                // This request has no callback, so its outcome is
                                                // never observed. The toast and the back navigation
                                                // follow at once, whatever it returns.
                                                new NetworkClient.Builder(mContext)
                                                        .setMethod(NetworkClient.Method.POST)
                                                        .setUrl("https://service.example/api/v3/send_reset_email")
                                                        .setRequestBody(userPasswordReset.toString())
                                                        .buildAndExecute();

                                                Toast.makeText(mContext, R.string.guest_account_email_sent, Toast.LENGTH_LONG).show();

                                                onBackPressed();
                                            }
                                        }).buildAndExecute();
                            }
                        }).buildAndExecute();
            }
        } else {
            // For a non-guest account it registers a new user with the entered name, email and
            // password.
            final UserAsset userAsset = new UserAsset();
            userAsset.setFirstName(firstName);
            userAsset.setEmail(email);
            userAsset.setPassword(password);

            UserUtils.registerUser(this, userAsset, new NetworkClient.Callback() {
                @Override
                public void failed(Response response) {
                    Debug.v("status: %d, error: %s", response.status, response.message);

                    if (mContext != null) {
                        HashMap<String, String> eventProperties = new HashMap<>();
                        eventProperties.put(getString(R.string.property_reason), response.message);
                        eventProperties.put(getString(R.string.property_method), getString(R.string.value_native));
                        Analytics.getInstance().trackEvent(R.string.event_sign_up_fail, eventProperties);

                        enableAllButtons();

                        CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(mContext);

                        // When the server message contains the "email already taken" text, a
                        // dialog offers to open the action-100 screen with the email prefilled.
                        // Any other failure shows the server message under a generic title.
                        if (response.message != null && response.message.contains(getString(R.string.api_user_account_email_has_already_been_taken))) {
                            builder.setSubTitle(R.string.ua_account_already_exists).setNeutralButton(android.R.string.no, null).setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                                navigationItemAsset.getExtraBundle().putInt(KEY_USER_ACTION, 100);
                                navigationItemAsset.getExtraBundle().putString(KEY_EMAIL, email);
                                FragmentFactory.setFragment(UserAccountActivity.this, navigationItemAsset);
                            });
                        } else {
                            builder.setTitle(R.string.ua_message_user_unable_to_register).setSubTitle(response.message).setPositiveButton(android.R.string.ok, null);
                        }

                        builder.create().show();
                    }
                }

                @Override
                public void success(Response response) {
                    Context context = mContext;
                    if (context != null) {
                        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
                        Debug.v(user);

                        // The password typed here is placed on the loaded user so
                        // completeOnUserSuccess can offer to save it. If no user loads, the
                        // activity stays open.
                        if (user != null) {
                            mResultCode = RESULT_USER_SIGNED_UP;
                            user.setPassword(password);
                            completeOnUserSuccess(user);
                        }
                    }
                }
            });
        }
    }

    /**
     * The buttons are disabled first. They are re-enabled by the Facebook cancel or error
     * callbacks, or by signIn's failure path, and the login result returns through
     * onActivityResult.
     */
    public void startFacebookLogin() {
        enableAllButtons(false);

        mFacebookLoginManager.logInWithReadPermissions(this, mFacebookPermissions);
    }

    /**
     * The buttons stay disabled until processGoogleSignInActivityResult re-enables them when the
     * sign-in activity returns.
     */
    public void startGoogleLogin() {
        enableAllButtons(false);

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mGoogleSignInLauncher.launch(signInIntent);
    }

    /**
     * It runs only when an active user is stored; otherwise no request is made. On failure it
     * shows the server message if there is one and re-enables the buttons. On success it confirms
     * the update and leaves through onBackPressed, which may pop or close.
     */
    public void updatePassword(@NonNull String password) {
        Debug.v();

        Context context = mContext;
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (userAsset != null) {
            UserUtils.updatePassword(this, userAsset, password, new NetworkClient.Callback() {
                @Override
                public void failed(Response response) {
                    Debug.v(response.message);

                    if (mContext != null) {
                        if (!TextUtils.isEmpty(response.message)) {
                            showMessage(response.message);
                        }

                        enableAllButtons();
                    }
                }

                @Override
                public void success(Response response) {
                    Debug.v();

                    if (mContext != null) {
                        showMessage(R.string.ua_message_password_updated);
                        onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * It acts only on the fragment currently in the container, and does nothing when that fragment
     * is not a BaseUserAccountFragment or the container is empty.
     */
    private void enableAllButtons(boolean enabled) {
        Debug.v();

        Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        if (fragment instanceof BaseUserAccountFragment) {
            ((BaseUserAccountFragment) fragment).enableAllButtons(enabled);
        }
    }
}
