/*
 * Shows a branded splash screen, optionally with a randomly picked review, while a loader gathers
 * startup data, and then routes to the account screen, an onboarding questionnaire or the home
 * screen. onCreate applies optional custom drawables and review text, records the first launch and
 * starts loader 0 with the intent's extras. onLoadFinished stores the results in mLoaderResults
 * and calls launchActivity. launchActivity sends anyone without an authenticated active user to
 * the account screen, and otherwise calls launchHomeActivity, where a pending questionnaire comes
 * first. After a login or sign-up, onActivityResult restarts the loader with the result code, and
 * a completed questionnaire sends control back through launchActivity.
 */
package com.qualadex.android.activity;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.apptimize.Apptimize;
import com.qualadex.android.AppUpdateService;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.RequestCode;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.SplashActivityLoader;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.SplashScreenTextAsset;
import com.qualadex.android.model.UserAsset;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class SplashActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<SplashLoaderResults> {

    /**
     * Default shared preference key that onCreate sets to true the first time the splash runs;
     * later launches read true and skip the write.
     */
    public static final String KEY_HAS_OPENED_APP = "HasOpenedApp";

    /**
     * Intent extra set to true only when a review text is shown. The same intent is passed on to
     * the loader's args and to the screens started from here.
     */
    public static final String ARGS_AB_TEST_REVIEWS = "args_ab_test_reviews";

    /**
     * Assigned only when an "app_icon" drawable exists. setupExitAnimations uses a null value to
     * mean no exit animation.
     */
    private ImageView mAnimatedIcon;

    /**
     * Results of the latest load, or null before the first onLoadFinished. launchHomeActivity
     * checks for null before using them, and onActivityResult clears the questionnaire item in it.
     */
    private SplashLoaderResults mLoaderResults;

    @Override
    public int getContentView() {
        return R.layout.activity_splash;
    }

    /**
     * Loads the splash_screen_text product variable as JSON, parses it into SplashScreenTextAsset
     * items and returns one at random. It returns null when the variable is absent, the list is
     * empty or any step throws.
     */
    @Nullable
    private SplashScreenTextAsset getSplashScreenTextAsset()
    {
        Debug.v();

        SplashScreenTextAsset splashScreenTextAsset = null;
        try
        {
            // The null default makes a missing variable return null, which skips parsing below.
            String splashScreenTextJsonString = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.splash_screen_text), null);
            Debug.v("splashScreenTextJsonString: %s", splashScreenTextJsonString);

            List<SplashScreenTextAsset> splashScreenTextAssets = null;
            if(splashScreenTextJsonString != null)
            {
                splashScreenTextAssets = AssetFactory.createAssetsFromResponse(SplashScreenTextAsset.class, splashScreenTextJsonString).assets;
                Debug.v("splashScreenTextAssets: %s", splashScreenTextAssets);
            }

            if(splashScreenTextAssets != null && splashScreenTextAssets.size() > 0)
            {
                // nextInt(size) yields 0 to size - 1, so with 3 assets each of indexes 0, 1 and 2
                // can be picked; a fresh pick is made on every call.
                splashScreenTextAsset = splashScreenTextAssets.get(new Random().nextInt(splashScreenTextAssets.size()));
            }

        }
        catch(Exception exception)
        {
            // Failures are only logged, so the splash simply shows no review.
            Debug.v(exception);
        }

        Debug.v("splashScreenTextAsset: %s", splashScreenTextAsset);

        return splashScreenTextAsset;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Get intent.
        final Intent intent = getIntent();

        // Check for customization resources.
        final int appIcon = Utils.getResourceDrawableFromString(mContext, "app_icon");
        // The app name is looked up as a drawable and shown as an image. A lookup result of 0
        // counts as no resource, and the layout's default views stay as they are.
        final int appName = Utils.getResourceDrawableFromString(mContext, "app_name");
        final int background = Utils.getResourceDrawableFromString(mContext, "background");
        final int companyLogo = Utils.getResourceDrawableFromString(mContext, "company_logo");

        // Animated icon.
        final View splashImage = findViewById(R.id.splash_image);
        if (appIcon != 0) {
            mAnimatedIcon = findViewById(R.id.animated_icon);
            mAnimatedIcon.setImageResource(appIcon);
            // A custom icon or a custom name image hides the default splash image; either one is
            // enough.
            splashImage.setVisibility(View.INVISIBLE);
        }

        // App name image.
        if (appName != 0) {
            final ImageView appNameImage = findViewById(R.id.app_name_image);
            appNameImage.setImageResource(appName);
            splashImage.setVisibility(View.INVISIBLE);
        }

        // Background.
        if (background != 0) {
            final ImageView backgroundView = findViewById(R.id.background);
            backgroundView.setImageResource(background);
        }

        // Company logo
        if (companyLogo != 0) {
            final ImageView companyLogoImage = findViewById(R.id.company_logo);
            companyLogoImage.setImageResource(companyLogo);
        }

        SplashScreenTextAsset splashScreenTextAsset = getSplashScreenTextAsset();
        
        if(splashScreenTextAsset != null)
        {
            // Set before initLoader reads intent.getExtras() below, so the loader's args include
            // this flag.
            intent.putExtra(ARGS_AB_TEST_REVIEWS, true);
            findViewById(R.id.review).setVisibility(View.VISIBLE);
            
            if(!TextUtils.isEmpty(splashScreenTextAsset.title))
            {
                TextView title = findViewById(R.id.title);
                title.setVisibility(View.VISIBLE);
                title.setText(splashScreenTextAsset.title);
            }

            // A rating of 0 or less leaves the rating bar hidden.
            if(splashScreenTextAsset.rating > 0.0F)
            {
                RatingBar rating = findViewById(R.id.rating);
                rating.setVisibility(View.VISIBLE);
                rating.setRating(splashScreenTextAsset.rating);
            }

            if(!TextUtils.isEmpty(splashScreenTextAsset.text))
            {
                TextView text = findViewById(R.id.text);
                text.setVisibility(View.VISIBLE);
                text.setText(splashScreenTextAsset.text);
            }

            if(!TextUtils.isEmpty(splashScreenTextAsset.author))
            {
                TextView author = findViewById(R.id.author);
                author.setVisibility(View.VISIBLE);
                author.setText(splashScreenTextAsset.author);
            }

            if(!TextUtils.isEmpty(splashScreenTextAsset.date))
            {
                TextView date = findViewById(R.id.date);
                date.setVisibility(View.VISIBLE);
                date.setText(splashScreenTextAsset.date);
            }
        }
        
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        final boolean hasOpenedAppBefore = sharedPreferences.getBoolean(KEY_HAS_OPENED_APP, false);
        Debug.v("hasOpenedAppBefore: %b", hasOpenedAppBefore);
        if (!hasOpenedAppBefore) {
            // apply() writes the flag asynchronously; the value read above already decided this
            // launch.
            sharedPreferences.edit().putBoolean(KEY_HAS_OPENED_APP, true).apply();
        }

        // Init the loader.
        mLoaderManager.initLoader(0, intent.getExtras(), this);

        // Track widget resume analytics event if need be.
        final Serializable analyticsResumeAppFromWidgetClick = intent.getSerializableExtra("bundle_extras_analytics_resume_app_widget_click");
        // The widget extra is used as the event's property map.
        if (analyticsResumeAppFromWidgetClick != null) {
            Analytics.getInstance().trackEvent(R.string.event_opened_app_from_widget, (HashMap) analyticsResumeAppFromWidgetClick);
        }

        // Check for update push notification.
        final String action = intent.getAction();
        // Only intents carrying this exact action string report a click on the app-update
        // notification.
        if ("com.qualadex.dearbornstatespecific.app_update_push_notification".equals(action)) {
            AppUpdateService.notificationClicked(mContext, intent);
        }
    }

    /**
     * args are the intent extras on the first init, or a bundle holding only the account result
     * code after restartLoader in onActivityResult.
     */
    @NonNull
    @Override
    public Loader<SplashLoaderResults> onCreateLoader(int id, Bundle args) {
        Debug.v();
        return new SplashActivityLoader(mContext, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<SplashLoaderResults> loader, SplashLoaderResults data) {
        Debug.v();
        mLoaderResults = data;
        // A sign-in or sign-up's result code is kept until a start goes on with it: one that waits for the first content
        // leaves it to the start the upgrading dialog makes once the content is there (UserUtils.resetActivity).
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        data.userAccountResultCode = sharedPreferences.getInt(getString(R.string.property_result_code), data.userAccountResultCode);
        // The code is written back so it persists if launchActivity returns early because an
        // update is in progress; launchActivity removes it only after that check.
        sharedPreferences.edit().putInt(getString(R.string.property_result_code), data.userAccountResultCode).apply();
        launchActivity();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<SplashLoaderResults> loader) {
        Debug.v();
    }

    /**
     * Decides the next screen once loading has finished. The stored result code is cleared only
     * when the launch actually goes ahead, while mLoaderResults still carries it for
     * launchHomeActivity.
     */
    private void launchActivity() {
        Debug.v();

        checkForSyncUpgradeDialogStatus();

        // Have update in progress -> Do nothing.
        if (isUpdateInProgress()) {
            Debug.v("Update in progress. Ignoring start.");
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(getString(R.string.property_result_code)).apply();

        final UserAsset user = AssetHelper.loadUser(this, UserHelper.getActiveUser(this));
        Debug.v("user: %s", user);
        // A missing user or a user without an authentication token means nobody is signed in, so
        // the account screen is opened rather than the home screen.
        if (user == null || user.getAuthenticationToken() == null) {
            // No user -> shopping mode - launch purchase screen.

            // Set name of purchase order - if available.
            final PurchaseOrderAsset freePurchaseOrder = AssetHelper.loadPurchaseOrderFree(getContentResolver());
            if (freePurchaseOrder != null) {
                Apptimize.setUserAttribute(getString(R.string.property_subscription_purchase_order), freePurchaseOrder.getName());
            }
            Apptimize.setUserAttribute(getString(R.string.trial), false);

            // Pick the user action for admin or regular user accounts.
            final int userAction;
            // An admin-login deep link in the intent's data selects action 107, and any other
            // data, including none, selects 105.
            if (Utils.isAdminLoginDeeplinkUri(getIntent().getData()))
                userAction = 107;
            else
                userAction = 105;

            // Build activity options for animation.
            final ActivityOptions options = setupExitAnimations();

            // Launch!
            FragmentFactory.startUserAccountActivityForResults(SplashActivity.this, getIntent(), options, null, userAction);
        }
        else {
            // User -> logged in - launch home screen.
            launchHomeActivity();
        }
    }

    /**
     * A pending onboarding questionnaire takes priority and returns early. After that
     * questionnaire completes, onActivityResult clears the item and calls launchActivity again,
     * which brings control back here to reach home. Only the three sign-up codes, not logins,
     * reset the Onboarding checklist state, while the AddOn state is reset on every home launch.
     */
    private void launchHomeActivity() {
        // Build activity options for animation.
        final ActivityOptions options = setupExitAnimations();

        // Check for questionnaires.
        if (mLoaderResults != null) {
            // Check for onboarding (survey) questionnaire.
            if (mLoaderResults.questionnaireNavigationItem != null) {
                // Show onboarding questionnaire screen :D.
                FragmentFactory.startOnboardingQuestionnaireForResults(this, mLoaderResults.questionnaireNavigationItem, options);
                return;
            }

            // Check for reset of tag checklist state needed (i.e. login/registration).
            if (mLoaderResults.userAccountResultCode == UserAccountActivity.RESULT_USER_SIGNED_UP
                    || mLoaderResults.userAccountResultCode == UserAccountActivity.RESULT_USER_SIGNED_UP_FACEBOOK
                    || mLoaderResults.userAccountResultCode == UserAccountActivity.RESULT_USER_SIGNED_UP_GOOGLE) {
                ChecklistHelper.createNewClassificationChecklistState(mContext, "Onboarding");
            }
        }

        // Reset add-on discovery checklist state.
        ChecklistHelper.createNewClassificationChecklistState(mContext, "AddOn");

        // Launch home activity!
        FragmentFactory.startHomeActivity(this, getIntent(), mLoaderResults, options);
    }

    /**
     * If a custom icon exists, starts its scale-up animation and returns options with no enter
     * animation (0) and a fade_out exit. Without one it returns null, so the next screen uses the
     * default transition.
     */
    private ActivityOptions setupExitAnimations() {
        final ActivityOptions options;
        if (mAnimatedIcon != null) {
            // Start scale up animation if possible.
            final Animation fadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.splash_scale_up);
            mAnimatedIcon.startAnimation(fadeOutAnimation);

            options = ActivityOptions.makeCustomAnimation(this, 0, R.anim.fade_out);
        }
        else {
            options = null;
        }

        return options;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debug.v();

        // Stop the loader in case it is running.
        final Loader loader = mLoaderManager.getLoader(0);
        if (loader != null) {
            loader.cancelLoad();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.v();

        // Tag with analytics.
        Analytics.getInstance().tagScreen(getString(R.string.screen_tag_splash_screen));
    }

    /**
     * For REQUEST_USER_ACCOUNT, any of the six login or sign-up codes restarts loader 0 with that
     * code under property_result_code, and the resulting onLoadFinished runs launchActivity with
     * fresh data; any other code leaves the splash as it is. For REQUEST_QUESTIONNAIRE, RESULT_OK
     * continues the launch and anything else finishes the activity.
     */
    @SuppressLint("ApplySharedPref")
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.v("requestCode: %d, resultCode: %d", requestCode, resultCode);

        switch (requestCode) {
            case RequestCode.REQUEST_USER_ACCOUNT:
                // Check result code here.
                switch (resultCode) {
                    case UserAccountActivity.RESULT_USER_LOGGED_IN:
                    case UserAccountActivity.RESULT_USER_SIGNED_UP:
                    case UserAccountActivity.RESULT_USER_LOGGED_IN_FACEBOOK:
                    case UserAccountActivity.RESULT_USER_SIGNED_UP_FACEBOOK:
                    case UserAccountActivity.RESULT_USER_LOGGED_IN_GOOGLE:
                    case UserAccountActivity.RESULT_USER_SIGNED_UP_GOOGLE:
                        final Bundle args = new Bundle();
                        args.putInt(getString(R.string.property_result_code), resultCode);

                        mLoaderManager.restartLoader(0, args, this);
                        break;
                }
                break;

            case RequestCode.REQUEST_QUESTIONNAIRE:
                if (RESULT_OK == resultCode) {
                    // Reset questionnaire navigation item so we don't re-launch it.
                    if(mLoaderResults != null) {
                        mLoaderResults.questionnaireNavigationItem = null;
                    }

                    // Launch activity as normal.
                    launchActivity();
                }
                else {
                    // Either skip or quit everything!
                    finish();
                }
                break;
        }
    }
}
