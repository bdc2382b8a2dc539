/*
 * Opens a video from a premium account's Media list. It checks that the description screen hosts a
 * resumed PlayerFragment, shows the item's title, and has its player view loaded with the video's
 * remote address.
 */
package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.qualadex.android.R;
import com.qualadex.android.activity.AssetDescriptionActivity;
import com.qualadex.android.fragment.PlayerFragment;
import com.qualadex.android.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The home's "Media" tile lists the media of a subscriber, and one opens in the media player screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaPlayerTest {

    @Test
    public void videoCardOpensInThePlayer() {
        Host host = new Host();
        StudyScreens.premiumHome(host, "Casey");
        host.clickText(host.top(), "Media");
        assertTrue(Host.visibleTexts(host.top().getWindow().getDecorView()).containsAll(List.of("Heart sounds video", "Lung sounds audio")));
        host.clickText(host.top(), "Heart sounds video");

        Activity screen = host.top();
        assertTrue(screen instanceof AssetDescriptionActivity);
        // isResumed requires the fragment to have reached the resumed state, not merely to have
        // been added to the manager.
        assertTrue(((FragmentActivity) screen).getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PlayerFragment && f.isResumed()));
        assertTrue(Host.visibleTexts(screen.getWindow().getDecorView()).contains("Heart sounds video"));
        // Host.find searches the whole window. The cast fails with ClassCastException if
        // player_view is some other view type.
        StyledPlayerView player = (StyledPlayerView) Host.find(screen.getWindow().getDecorView(), R.id.player_view);
        // The current media item's localConfiguration is compared as a string. It is null for an
        // item built without a URI, which would throw here rather than fail the assertion.
        assertEquals("https://api-service.example/media/heart-sounds.mp4",
                String.valueOf(player.getPlayer().getCurrentMediaItem().localConfiguration.uri));
    }
}
