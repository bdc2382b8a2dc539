/*
 * Shows a banner counting down to the end of an upgrade offer, including the offer percentage, and
 * opens the upgrade screen when tapped. display first cancels any running countdown. It then shows
 * the banner only when asked to, the offer end time is still ahead and a challenge config exists;
 * otherwise it hides the banner. The countdown hides the banner itself when the offer expires.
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

import com.qualadex.android.ChallengeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TrialCountDownTimer;

import java.util.Locale;

public class ChallengeUpgradeCountdown extends FrameLayout implements View.OnClickListener {
    private Context mContext;
    private View mView;
    private TextView mTextViewText;
    private TrialCountDownTimer mTrialCountDownTimer;

    public ChallengeUpgradeCountdown(@NonNull Context context) {
        super(context);
        initialize(context, null);
    }

    public ChallengeUpgradeCountdown(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ChallengeUpgradeCountdown(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(@NonNull Context context, @Nullable AttributeSet attrs) {
        mContext = context;

        //-- inflate

        mView = LayoutInflater.from(context).inflate(R.layout.challenge_upgrade_countdown, this, false);
        mTextViewText = mView.findViewById(R.id.text_view_text);

        // The whole banner acts as the tap target.
        mView.setOnClickListener(this);

        addView(mView);
    }

    /**
     * Cancelling first means repeated calls leave at most one countdown running.
     */
    public void display(boolean show) {
        Debug.v();

        //-- countdown timer

        if (mTrialCountDownTimer != null) {
            mTrialCountDownTimer.cancel();
            mTrialCountDownTimer = null;
        }

        //-- show ?

        if (show) {
            long endTime = ChallengeHelper.getOfferEndTime(mContext);
            long currentTime = System.currentTimeMillis();
            // The comparison is strict, so an end time equal to now counts as expired.
            boolean isOfferValid = (endTime > currentTime);

            if (isOfferValid) {
                ChallengeHelper.Config config = ChallengeHelper.getChallengeConfig(mContext);

                if (config != null) {
                    mView.setVisibility(VISIBLE);

                    // The duration is the milliseconds left, for example an end 300,000 ms after
                    // now gives a 300,000 ms countdown.
                    mTrialCountDownTimer = new TrialCountDownTimer(endTime - currentTime) {
                        @Override
                        public void updateTimerView(@NonNull TimeHolder timeHolder) {
                            // The formatted string carries HTML markup, parsed in legacy mode.
                            // config is the one captured when display ran.
                            String text = mContext.getString(R.string.challenge_upgrade_banner_time_x_x_percentage_x, String.format(Locale.getDefault(), "%02d", timeHolder.minutes), String.format(Locale.getDefault(), "%02d", timeHolder.seconds), config.offerPercentage);
                            mTextViewText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                        }

                        @Override
                        public void onFinish() {
                            Debug.v("Times up");

                            // Only hides the banner; the timer reference stays set until the next
                            // display call cancels it.
                            mView.setVisibility(GONE);
                        }
                    };
                    mTrialCountDownTimer.start();
                } else {
                    mView.setVisibility(GONE);
                }
            } else {
                mView.setVisibility(GONE);
            }
        } else {
            mView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Debug.v();
        // Opens the upgrade screen, passing true, whenever the banner is tapped.
        ChallengeHelper.openUpgradeScreen(mContext, true);
    }
}
