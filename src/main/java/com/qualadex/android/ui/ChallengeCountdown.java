/*
 * Shows the time left in a challenge and the number of correct answers, hidden until start is
 * called. start works out the remaining time from the stored start time and the challenge length,
 * then runs a countdown that shows minutes and seconds. The challenge is finished when the
 * countdown ends, or when updateCount sees the correct count reach the question count. stop
 * cancels the running countdown.
 */
package com.qualadex.android.ui;

import android.content.Context;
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

public class ChallengeCountdown extends FrameLayout {
    private Context mContext;
    private View mView;
    private TextView mTextValueCorrect, mTextValueTime;
    private TrialCountDownTimer mTrialCountDownTimer;

    public ChallengeCountdown(@NonNull Context context) {
        super(context);
        initialize(context, null);
    }

    public ChallengeCountdown(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ChallengeCountdown(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(@NonNull Context context, @Nullable AttributeSet attrs) {
        mContext = context;

        //-- inflate

        mView = LayoutInflater.from(context).inflate(R.layout.challenge_countdown, this, false);
        mTextValueCorrect = mView.findViewById(R.id.value_correct);
        mTextValueTime = mView.findViewById(R.id.value_time);

        // Kept hidden until start makes it visible.
        mView.setVisibility(GONE);
        addView(mView);
    }

    public void start() {
        Debug.v();

        mView.setVisibility(VISIBLE);

        long currentTime = System.currentTimeMillis();
        long startTime = ChallengeHelper.getTimeStarted(mContext);
        long challengeTime = ChallengeHelper.getChallengeTimeInMillis(mContext);
        // Example: started at 1,000,000 ms, now 1,060,000 ms, challenge 300,000 ms gives a
        // difference of -60,000 and 240,000 ms remaining.
        long timeDiff = startTime - currentTime;
        long timeRemaining = challengeTime + timeDiff;

        mTrialCountDownTimer = new TrialCountDownTimer(timeRemaining) {
            @Override
            public void updateTimerView(@NonNull TimeHolder timeHolder) {
                // Minutes and seconds are zero-padded to two digits using the default locale.
                mTextValueTime.setText(mContext.getString(R.string.challenge_time_format_x_x, String.format(Locale.getDefault(), "%02d", timeHolder.minutes), String.format(Locale.getDefault(), "%02d", timeHolder.seconds)));
            }
            @Override
            public void onFinish() {
                Debug.v("Times up");

                // Running out of time ends the challenge through the same helper call as answering
                // every question.
                ChallengeHelper.finishChallenge(mContext);
            }
        };
        mTrialCountDownTimer.start();

        // Shows the current count right away rather than waiting for the first answer.
        updateCount(false);
    }

    /**
     * Does nothing when no countdown is running; the reference is cleared so a second call is also
     * a no-op.
     */
    public void stop() {
        Debug.v();

        if (mTrialCountDownTimer != null) {
            mTrialCountDownTimer.cancel();
            mTrialCountDownTimer = null;
        }
    }

    /**
     * passedThrough is forwarded to the helper unchanged. The challenge finishes on every call
     * where the count is at or above the question count.
     */
    public void updateCount(boolean passedThrough) {
        Debug.v();

        int answeredCorrectly = ChallengeHelper.getCurrentCorrectCount(mContext, passedThrough);
        int questionCount = ChallengeHelper.getChallengeQuestionsCount(mContext);

        mTextValueCorrect.setText(String.valueOf(answeredCorrectly));

        if (answeredCorrectly >= questionCount) {
            ChallengeHelper.finishChallenge(mContext);
        }
    }
}
