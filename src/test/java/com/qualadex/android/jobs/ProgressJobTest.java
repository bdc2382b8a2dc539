package com.qualadex.android.jobs;

import static com.qualadex.android.jobs.StudyScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.qualadex.android.R;
import com.qualadex.android.host.Host;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The progress screen charts the questions answered, and the home shows the possibility of passing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ProgressJobTest {

    @Test
    public void chartsTheQuestionsAnsweredToday() {
        Host host = new Host();
        // A subscriber (progress is a paid feature): the test posts its own receipt.
        StudyScreens.premiumHome(host, "Prog");

        // Two questions answered today, one right and one wrong.
        StudyScreens.tapNavigation(host, "Questions");
        host.clickText(host.top(), "Fundamentals");
        host.clickText(host.top(), "Cardiac care");
        // The button follows the result the helper reports, so the right and wrong answers each
        // get their matching button.
        for (int i = 0; i < 2; i++) {
            host.click(host.top(), StudyScreens.answerCardiacCare(host, "200") ? R.id.btn_green : R.id.btn_red);
        }
        host.backToHome();

        StudyScreens.tapNavigation(host, "Progress");
        // This week's chart: a bar a day, today's holding the two answers.
        BarChart chart = (BarChart) Host.find(host.top().getWindow().getDecorView(), R.id.stats_chart);
        List<Float> bars = new ArrayList<>();
        int today = -1;
        for (BarEntry entry : chart.getData().getDataSetByIndex(0).getValues()) {
            bars.add(entry.getY());
            Calendar day = Calendar.getInstance();
            // Each entry carries a timestamp of its day as a Long. Today's bar is located by that
            // timestamp, so the test doesn't depend on the weekday.
            day.setTimeInMillis((Long) entry.getData());
            if (DateUtils.isSameDay(day, Calendar.getInstance())) {
                today = bars.size() - 1;
            }
        }
        assertEquals(7, bars.size());
        // If no bar falls on today, today stays -1 and get throws.
        assertEquals(2f, bars.get(today), 0);
        // The week's total is also 2, so no other day has answers.
        assertEquals(2f, bars.stream().reduce(0f, Float::sum), 0);
        List<String> progress = texts(host);
        // One of the two answers was right, which gives 50%.
        assertTrue(progress.toString(), progress.containsAll(List.of("Questions answered this week", "50%")));

        // Home's card: the possibility of passing the server estimates from them, in the seed's segment for it.
        StudyScreens.tapNavigation(host, "Home");
        List<String> home = texts(host);
        assertTrue(home.toString(), home.containsAll(List.of("Possibility of passing", "50% – 100%")));
    }
}
