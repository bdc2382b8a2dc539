package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.AssetDescriptionActivity;
import com.qualadex.android.fragment.PlayerFragment;
import com.qualadex.android.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J27: an attachment opens in the media player screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaPlayerTest {

    @Test
    public void videoCardOpensInThePlayer() {
        Host host = new Host();
        Activity home = host.signedInHome("Casey");
        // The media library's "Heart sounds" card, as the widget opens it when tapped.
        Utils.openCardAsset(home, AssetHelper.loadCardAsset(home, 614));
        host.settle();

        Activity screen = host.top();
        assertTrue(screen instanceof AssetDescriptionActivity);
        assertTrue(((FragmentActivity) screen).getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PlayerFragment && f.isResumed()));
        assertTrue(Host.visibleTexts(screen.getWindow().getDecorView()).contains("Heart sounds video"));
        StyledPlayerView player = (StyledPlayerView) Host.find(screen.getWindow().getDecorView(), R.id.player_view);
        assertEquals("https://api-service.example/media/heart-sounds.mp4",
                String.valueOf(player.getPlayer().getCurrentMediaItem().localConfiguration.uri));
    }
}
