/*
 * Counts down a trial period, ticking once per second and splitting the remaining time into hours,
 * minutes and seconds for a subclass to display through updateTimerView.
 */
package com.qualadex.android;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public abstract class TrialCountDownTimer extends CountDownTimer {

    /**
     * Pads each part to at least two digits; shared by every TimeHolder.
     */
    private static final DecimalFormat mDecimalFormat = new DecimalFormat("00");

    protected TrialCountDownTimer(long millisInFuture) {
        // The tick interval is fixed at 1000 ms.
        super(millisInFuture, 1000);
    }

    public abstract void updateTimerView(@NonNull TimeHolder timeHolder);

    @Override
    public void onTick(long millisUntilFinished) {
        TimeHolder timeHolder = new TimeHolder();
        // For example, 3,725,000 ms gives 1 hour, 62 minutes mod 60 = 2, and 3,725 seconds mod 60
        // = 5. Hours are not wrapped, so long trials can show more than 24.
        timeHolder.hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
        timeHolder.minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;
        timeHolder.seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;

        updateTimerView(timeHolder);

    }

    static DecimalFormat getDecimalFormat() {
        return mDecimalFormat;
    }


    public static class TimeHolder {

        public long hours;
        public long minutes;
        public long seconds;

        public String getHoursAsString() {
            return Long.toString(hours);
        }

        public String getMinutesAsString() {
            return Long.toString(minutes);
        }

        public String getSecondsAsString() {
            return Long.toString(seconds);
        }

        @NonNull
        @Override
        public String toString(){
            // Formats as hh:mm:ss, e.g. 01:02:05; hours past 99 show all their digits, while the
            // getters return unpadded values.
            return getDecimalFormat().format(hours)
                    + ":"
                    + getDecimalFormat().format(minutes)
                    + ":"
                    + getDecimalFormat().format(seconds);
        }

    }
}
