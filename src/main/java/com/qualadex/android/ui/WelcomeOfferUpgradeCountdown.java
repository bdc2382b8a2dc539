/*
 * Shows a tappable banner that counts down the time left on an upgrade offer and opens the upgrade
 * screen when tapped. Each constructor funnels into initialize, which inflates the layout, keeps
 * its text view and registers this class as the click listener. display cancels any running timer,
 * then either hides the banner or starts a new TrialCountDownTimer. That timer's updateTimerView
 * renders the config's banner template with a countdown value, and its onFinish hides the banner.
 * Calling display again replaces the previous timer rather than adding a second one.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TrialCountDownTimer;
import com.qualadex.android.WelcomeOfferUpgradeScreenHelper;
import com.samskivert.mustache.Mustache;

import java.util.Locale;

public class WelcomeOfferUpgradeCountdown extends FrameLayout implements View.OnClickListener {
    private Context mContext;
    private View mView;
    private TextView mTextViewText;
    private TrialCountDownTimer mTrialCountDownTimer;

    public WelcomeOfferUpgradeCountdown(@NonNull Context context) {
        super(context);

        initialize(context, null);
    }

    public WelcomeOfferUpgradeCountdown(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    public WelcomeOfferUpgradeCountdown(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(context, attrs);
    }

    private void initialize(@NonNull Context context, @Nullable AttributeSet attrs) {
        mContext = context;
        // Inflate UI widget
        mView = LayoutInflater.from(context).inflate(R.layout.welcome_offer_upgrade_countdown, this, false);
        mTextViewText = mView.findViewById(R.id.text_view_text);
        // OnClick handler
        mView.setOnClickListener(this);
        // Add to this widget
        this.addView(mView);
    }

    /**
     * Display Welcome Offer Upgrade countdown timer(s).
     */
    public void display(@Nullable WelcomeOfferUpgradeScreenHelper.Config config) {
        Debug.v();
        // Cancel timer if already existing
        if (mTrialCountDownTimer != null) {
            // Without this, a repeated call would leave the old timer running against the same
            // view alongside the new one.
            mTrialCountDownTimer.cancel();
            mTrialCountDownTimer = null;
        }
        // Make sure config is not null
        if (config != null) {
            // Get remaining time
            long remainingTime = WelcomeOfferUpgradeScreenHelper.getRemainingTime(config);
            // Zero or negative remaining time means the offer has already ended, so no timer is
            // started and the banner stays hidden.
            if (remainingTime > 0) {
                // Show view
                mView.setVisibility(View.VISIBLE);
                // Start new timer
                mTrialCountDownTimer = new TrialCountDownTimer(remainingTime) {
                    @Override
                    public void onFinish() {
                        Debug.v("Times up");
                        // Times up - hide countdown
                        mView.setVisibility(View.GONE);
                    }

                    @Override
                    public void updateTimerView(@NonNull TimeHolder time) {
                        // Load message and populate variables
                        String htmlString = Mustache.compiler().escapeHTML(false).compile(config.bannerText).execute(new Object() {
                            // Each part is zero-padded to two digits, so 1 hour, 5 minutes and 9
                            // seconds renders as 01:05:09.
                            String countdown = String.format(Locale.getDefault(), "%1$s:%2$s:%3$s",
                                    // Hours
                                    String.format(Locale.getDefault(), "%02d", time.hours),
                                    // Minutes
                                    String.format(Locale.getDefault(), "%02d", time.minutes),
                                    // Seconds
                                    String.format(Locale.getDefault(), "%02d", time.seconds));

                        });
                        // Update
                        mTextViewText.setText(Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY));
                    }
                };
                // Start timer
                mTrialCountDownTimer.start();
            } else {
                // Hide view
                mView.setVisibility(View.GONE);
            }
        } else {
            // Hide view
            mView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Debug.v();
        // The listener is set on mView, which fills this layout, so a tap anywhere on the banner
        // ends up here.
        WelcomeOfferUpgradeScreenHelper.openUpgradeScreen(mContext);
    }
}
