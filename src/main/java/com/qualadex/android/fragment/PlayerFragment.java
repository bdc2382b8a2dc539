/*
 * Plays a host-supplied list of audio/video attachments in one ExoPlayer playlist and turns
 * playback actions into analytics events and saved listening state. onCreate builds the playlist
 * from the host's assets, using each asset id as the media id so getAssetAtIndex can map a
 * playlist index back to its asset. initPlayer wraps the player in a ForwardingPlayer so that
 * controller seeks are reported before they run, while player callbacks report starts, pauses,
 * track changes and endings. Every report goes through playerStateChanged, which keeps per-index
 * timing in mVideoEventTimes and, on ENDED, saves elapsed time and position for the asset.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ForwardingPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.qualadex.android.AssetDescriptionChildNotifications;
import com.qualadex.android.AssetDescriptionHostNotifications;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.RatingHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host's audio/video attachments and reports playback events.
 */
public class PlayerFragment extends BaseFragment implements Player.Listener, StyledPlayerView.ControllerVisibilityListener, AssetDescriptionChildNotifications {

  /**
   * Receives a preview bitmap on the main thread once setPreviewImage has loaded it.
   */
  public interface BitmapNotification {
    void onBitmapReady(@NonNull Bitmap bitmap);
  }

  /**
   * Player states, each identified by its analytics event.
   */
  @IntDef({
    PlayerState.REWIND,
    PlayerState.FAST_FORWARD,
    PlayerState.NEXT,
    PlayerState.PAUSE,
    PlayerState.PREVIOUS,
    PlayerState.RESUME,
    PlayerState.STARTED,
    PlayerState.ENDED
  })
  private @interface PlayerState {
    // Each value is a string resource id, so one int is both the remembered state and the
    // analytics event passed to trackEvent.
    int REWIND = R.string.event_jumped_av_backwards;
    int FAST_FORWARD = R.string.event_jumped_av_forward;
    int NEXT = R.string.event_tapped_on_next_av_track;
    int PAUSE = R.string.event_tapped_on_pause_button_on_av_track;
    int PREVIOUS = R.string.event_tapped_on_previous_av_track;
    int RESUME = R.string.event_tapped_on_play_button_on_av_track;
    int STARTED = R.string.event_viewed_av_track;
    int ENDED = R.string.event_ended_av_track;
  }

  /**
   * Static, so it is shared by every instance; onCreate replaces it with a new cache each time a
   * fragment is created, and it is keyed by the display attachment URL.
   */
  private static LruCache<String, Bitmap> sBitmapCache;

  /**
   * Holds only the audio/video attachments, so its indexes can differ from the host's asset list
   * indexes.
   */
  private ConcatenatingMediaSource mMediaSource;

  private ExoPlayer mPlayer;

  private PlayerNotificationManager mPlayerNotificationManager;

  @Nullable
  private AssetDescriptionHostNotifications mAssetDescriptionHostNotifications;

  /**
   * Per playlist index, the listening time for that track; entries are created on STARTED and
   * removed on ENDED.
   */
  private final SparseArray<EventTimes> mVideoEventTimes = new SparseArray<>();

  /**
   * Last reported state, which onPlayerReady reads to tell a fresh start from a resume.
   */
  @PlayerState
  private int mCurrentState = PlayerState.STARTED;

  private StyledPlayerView mPlayerView;

  private View mPlayerOverlay;
  private ImageView mFullscreen;

  private ImageView mUpvote;
  private ImageView mDownvote;

  private View mBookmarkHolder;
  private ImageView mBookmarkImage;

  private View mPlayerInfo;
  private TextView mPlayerTitle;
  private View mContentInfo;

  private static void addBitmapToCache(String key, Bitmap bitmap) {
    Debug.v("key: %s", key);
    sBitmapCache.put(key, bitmap);
  }

  /**
   * Also detaches the notification manager so it no longer holds the released player; a second
   * call does nothing because mPlayer is then null.
   */
  private void destroyPlayer() {
    Debug.v();
    if (mPlayer != null) {
      mPlayer.release();
      mPlayer = null;
      mPlayerNotificationManager.setPlayer(null);
    }
  }

  private void finish() {
    Debug.v();
    if (mAssetDescriptionHostNotifications != null) {
      mAssetDescriptionHostNotifications.onFinished();
    }
  }

  /**
   * Finds the host asset whose id, as a string, equals the media id at the given playlist index;
   * null when there is no host or no match.
   */
  @Nullable
  private AttachmentAsset getAssetAtIndex(int index) {
    String id = mMediaSource.getMediaSource(index).getMediaItem().mediaId;
    if (mAssetDescriptionHostNotifications != null) {
      for (AssetDescription assetDescription : mAssetDescriptionHostNotifications.getAllAssets()) {
        if (assetDescription instanceof AttachmentAsset && String.valueOf(assetDescription.getId()).equals(id)) {
          return (AttachmentAsset) assetDescription;
        }
      }
    }
    return null;
  }

  private static Bitmap getBitmapFromCache(String key) {
    Debug.v("key: %s", key);
    return sBitmapCache.get(key);
  }

  @Nullable
  private AttachmentAsset getCurrentAsset() {
    return getAssetAtIndex(mPlayer.getCurrentMediaItemIndex());
  }

  /**
   * Resumes from the saved timestamp only when it is strictly less than the asset duration; for
   * example a duration of 300000 with a saved 120000 gives 120000, while a saved 300000 or no
   * saved value gives 0.
   */
  private long getStartPosition(int mediaIndex) {
    Debug.v("index: %d", mediaIndex);
    long startPosition = 0;

    AttachmentAsset attachmentAsset = getAssetAtIndex(mediaIndex);
    if (attachmentAsset != null) {
      long duration = attachmentAsset.getDuration();
      Long currentTimestampMillis = attachmentAsset
        .getAttachmentState()
        .getCurrentTimestampAsMillis();
      Debug.v("duration: %s; currentTimestampMillis: %s", duration, currentTimestampMillis);
      if (currentTimestampMillis != null && duration > currentTimestampMillis) {
        startPosition = currentTimestampMillis;
      }
    }

    Debug.v("startPosition: %s", startPosition);
    return startPosition;
  }

  /**
   * Creates the player once and reuses it on later calls; each call re-seeks to the host's current
   * index and reloads the playlist.
   */
  private void initPlayer() {
    Debug.v("player: %s", mPlayer);
    if (mAssetDescriptionHostNotifications != null) {
      if (mPlayer == null) {
        mPlayer = new ExoPlayer.Builder(mContext).build();
        mPlayer.setPlayWhenReady(true);
        mPlayer.addListener(this);
        // The view gets the wrapper, so only actions from the on-screen controls pass through
        // these overrides, while calls made directly on mPlayer do not.
        mPlayerView.setPlayer(new ForwardingPlayer(mPlayer) {
          @Override
          public void seekBack() {
            playerStateChanged(PlayerState.REWIND, getCurrentMediaItemIndex());
            super.seekBack();
          }

          @Override
          public void seekForward() {
            playerStateChanged(PlayerState.FAST_FORWARD, getCurrentMediaItemIndex());
            super.seekForward();
          }

          // Within one track the target is recorded as the track's end position and the seek is
          // reported as forward or rewind by comparing it with the current position. For another
          // track the current position is recorded instead, and the target position is replaced by
          // that track's saved start.
          @Override
          public void seekTo(int windowIndex, long positionMs) {
            int currentMediaItemIndex = getCurrentMediaItemIndex();
            Debug.v("seekWindowIndex: %d, currentWindowIndex: %d, positionMs: %s", windowIndex, currentMediaItemIndex, positionMs);
            boolean isSameItem = currentMediaItemIndex == windowIndex;
            setEndPosition(currentMediaItemIndex, isSameItem ? positionMs : getContentPosition());
            if (isSameItem) {
              playerStateChanged(getContentPosition() < positionMs ? PlayerState.FAST_FORWARD : PlayerState.REWIND, currentMediaItemIndex);
            }
            else {
              positionMs = getStartPosition(windowIndex);
            }
            super.seekTo(windowIndex, positionMs);
          }

          // Records where the current track stopped, then jumps into the next track at its saved
          // position if it has one; only otherwise does the default next-item behaviour run.
          @Override
          public void seekToNext() {
            int mediaItemIndex = getCurrentMediaItemIndex();
            long currentPosition = getContentPosition();
            setEndPosition(mediaItemIndex, currentPosition);
            int nextMediaItemIndex = getNextMediaItemIndex();
            boolean isTransitionStarted = startNextAttachmentInProgress(nextMediaItemIndex);
            if (!isTransitionStarted) {
              super.seekToNext();
            }
          }
        });
        mPlayerView.setControllerVisibilityListener(this);
        mPlayerNotificationManager.setPlayer(mPlayer);
      }
      int startIndex = mAssetDescriptionHostNotifications.getCurrentIndex();
      Debug.v("index: %d", startIndex);
      // The seek comes before setMediaSource, whose false resetPosition argument keeps this index
      // and position as the playback start.
      mPlayer.seekTo(startIndex, getStartPosition(startIndex));
      mPlayer.setMediaSource(mMediaSource, false);
      mPlayer.prepare();
    }
  }

  /**
   * The asset is passed in the arguments bundle so it can be restored when the system recreates
   * the fragment.
   */
  public static PlayerFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
    Debug.v("navigationItemAsset: %s", navigationItemAsset);
    Bundle args = new Bundle();
    args.putParcelable("key_navigation_item_asset", navigationItemAsset);
    PlayerFragment fragment = new PlayerFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Maps the previous state to the event to report: after a rewind, fast forward or pause, playing
   * counts as RESUME; after next, previous or a start it counts as STARTED. ENDED and RESUME are
   * not listed and report nothing when playing; not playing always reports PAUSE.
   */
  private void onPlayerReady(boolean isPlaying) {
    int currentMediaIndex = mPlayer.getCurrentMediaItemIndex();
    if (isPlaying) {
      switch (mCurrentState) {
        case PlayerState.REWIND:
        case PlayerState.FAST_FORWARD:
        case PlayerState.PAUSE:
          playerStateChanged(PlayerState.RESUME, currentMediaIndex);
          break;
        case PlayerState.NEXT:
        case PlayerState.PREVIOUS:
        case PlayerState.STARTED:
          playerStateChanged(PlayerState.STARTED, currentMediaIndex);
          break;
      }
    }
    else {
      playerStateChanged(PlayerState.PAUSE, currentMediaIndex);
    }
  }

  /**
   * Updates the UI and timing for one event at the given playlist index, then sends the event with
   * the asset's source properties plus id, title, autoplay and position. Position is the player's
   * content position unless an ENDED event is reported for a track the player has already left.
   */
  private void playerStateChanged(@PlayerState int playerState, int mediaIndex) {
    Debug.v("playerState: %d, mediaIndex: %d", playerState, mediaIndex);
    mCurrentState = playerState;
    long contentPosition = mPlayer.getContentPosition();
    Debug.v("contentPosition: %s", contentPosition);

    Long timeSpentListening = null;
    Boolean returnedTo = null;

    switch (playerState) {
      case PlayerState.STARTED: {
        Debug.v("Player event started");
        AttachmentAsset currentAsset = getAssetAtIndex(mediaIndex);
        if (mAssetDescriptionHostNotifications != null) {
          List<AssetDescription> allAssets = mAssetDescriptionHostNotifications.getAllAssets();
          // Keeps the host's current index in step with the track that started, using the asset's
          // position in the full asset list rather than the playlist index.
          int currentIndex = allAssets.indexOf(currentAsset);
          if (mAssetDescriptionHostNotifications.getCurrentIndex() != currentIndex) {
            mAssetDescriptionHostNotifications.setCurrentIndex(currentIndex);
          }
        }
        long currentTimestamp = System.currentTimeMillis();
        // SparseArray.get returns the default without storing it, so append is needed to keep a
        // new entry; an existing entry keeps its original start time.
        EventTimes eventTimes = mVideoEventTimes.get(mediaIndex, new EventTimes(currentTimestamp));
        mVideoEventTimes.append(mediaIndex, eventTimes);
        if (currentAsset != null) {
          AttachmentState attachmentState = currentAsset.getAttachmentState();
          // True when the asset already has a saved timestamp, meaning the user is coming back to
          // it.
          returnedTo = attachmentState.getCurrentTimestamp() != null;

          BaseState bookmarkState = AssetHelper.loadBookmarkState(mContext, currentAsset, null);
          mBookmarkImage.setSelected(bookmarkState != null && !bookmarkState.isDeleted());
        }
        mContentInfo.setVisibility(View.VISIBLE);
        mPlayerTitle.setVisibility(View.VISIBLE);
        setPreviewImage(bitmap -> {
          Debug.v();
          if (mPlayerView != null) {
            mPlayerView.setDefaultArtwork(new BitmapDrawable(getResources(), bitmap));
          }
        });
        break;
      }
      case PlayerState.PAUSE: {
        Debug.v("Player event paused");
        long currentTimestamp = System.currentTimeMillis();
        EventTimes eventTimes = mVideoEventTimes.get(mediaIndex, new EventTimes(currentTimestamp));
        // Adds the span since the last start or resume to the total. For example a start at 1000
        // and a pause at 61000 add 60000; a resume at 70000 and an end at 100000 add 30000 more,
        // 90000 in all, which ENDED reports as 90 seconds.
        eventTimes.timeTotal += currentTimestamp - eventTimes.timeStart;
        eventTimes.timeStart = currentTimestamp;
        mVideoEventTimes.append(mediaIndex, eventTimes);
        break;
      }
      case PlayerState.RESUME: {
        Debug.v("Player event resumed");
        long currentTimestamp = System.currentTimeMillis();
        EventTimes eventTimes = mVideoEventTimes.get(mediaIndex, new EventTimes(currentTimestamp));
        eventTimes.timeStart = currentTimestamp;
        mVideoEventTimes.append(mediaIndex, eventTimes);
        break;
      }
      case PlayerState.REWIND: {
        Debug.v("Player event rewind");
        break;
      }
      case PlayerState.FAST_FORWARD: {
        Debug.v("Player event fast forward");
        break;
      }
      case PlayerState.PREVIOUS: {
        Debug.v("Player event previous");
        mPlayerView.setDefaultArtwork(null);
        mContentInfo.setVisibility(View.INVISIBLE);
        mPlayerTitle.setVisibility(View.INVISIBLE);
        break;
      }
      case PlayerState.NEXT: {
        Debug.v("Player event next");
        mPlayerView.setDefaultArtwork(null);
        mContentInfo.setVisibility(View.INVISIBLE);
        mPlayerTitle.setVisibility(View.INVISIBLE);
        break;
      }
      case PlayerState.ENDED: {
        Debug.v("Player event ended");
        long currentTimestamp = System.currentTimeMillis();
        EventTimes eventTimes = mVideoEventTimes.get(mediaIndex, new EventTimes(currentTimestamp));
        eventTimes.timeTotal += currentTimestamp - eventTimes.timeStart;
        mVideoEventTimes.remove(mediaIndex);
        timeSpentListening = TimeUnit.MILLISECONDS.toSeconds(eventTimes.timeTotal);

        // When the player has already moved to another track, its content position belongs to the
        // new track, so the end position recorded earlier by setEndPosition is used.
        boolean isInTransition = mediaIndex != mPlayer.getCurrentMediaItemIndex();
        if (isInTransition) {
          contentPosition = eventTimes.finalPosition;
          Debug.v("contentPosition: %s", contentPosition);
        }
        break;
      }
    }

    // Sets the title and sends the event for the given index even when the switch above changed
    // nothing, as for REWIND and FAST_FORWARD.
    AttachmentAsset attachmentAsset = getAssetAtIndex(mediaIndex);
    if (attachmentAsset != null) {
      Debug.v("attachmentAsset: %s", attachmentAsset);
      mPlayerTitle.setText(attachmentAsset.getDisplayTitle());

      Map<String, String> properties = new HashMap<>(attachmentAsset.getSourceProperties());
      properties.put(mContext.getString(R.string.property_av_id), String.valueOf(attachmentAsset.getId()));
      properties.put(mContext.getString(R.string.property_av_title), attachmentAsset.getDisplayTitle());
      properties.put(mContext.getString(R.string.property_av_autoplay), String.valueOf(true));
      properties.put(mContext.getString(R.string.property_av_timestamp), String.valueOf(contentPosition));
      if (returnedTo != null) {
        properties.put(mContext.getString(R.string.property_returned_to), String.valueOf(returnedTo));
      }
      // Only ENDED sets timeSpentListening, so listening state is saved only when a track ends.
      if (timeSpentListening != null) {
        properties.put(mContext.getString(R.string.property_time_spent_listening), String.valueOf(timeSpentListening));
        AttachmentState attachmentState = attachmentAsset.getAttachmentState();
        attachmentState.setAttachmentId(attachmentAsset.getId());
        long elapsedSeconds = attachmentState.getElapsedSeconds() + timeSpentListening;
        attachmentState.setElapsedSeconds((int) elapsedSeconds);
        // Saved in whole seconds, truncating; a position of 125400 ms is stored as 125.
        attachmentState.setCurrentTimestamp((int) TimeUnit.MILLISECONDS.toSeconds(contentPosition));
        attachmentState.setMobileCreatedAt(System.currentTimeMillis());
        AssetHelper.saveState(mContext, attachmentState);
        Debug.v("attachmentState: %s", attachmentState);
      }
      Analytics analytics = Analytics.getInstance();
      analytics.trackEvent(playerState, properties);
    }
  }

  /**
   * Records the position at which a track was left, read later by the ENDED report.
   */
  private void setEndPosition(int index, long positionMs) {
    mVideoEventTimes.get(index, new EventTimes(System.currentTimeMillis())).finalPosition = positionMs;
  }

  /**
   * Loads the bitmap off the main thread, since Picasso's get() blocks on the network, and hands
   * the result back on the main thread. If the load fails the callback still runs, with a null
   * bitmap. Nothing runs when the current asset has no display URL.
   */
  private void setPreviewImage(BitmapNotification bitmapNotification) {
    Debug.v();
    AttachmentAsset currentAsset = getCurrentAsset();
    String url = currentAsset != null ? currentAsset.getDisplayAttachmentUrl() : null;
    if (!TextUtils.isEmpty(url)) {
      // A new single-thread executor per call, shut down by its own task once that task has posted
      // its result.
      ExecutorService executorService = Executors.newSingleThreadExecutor();
      executorService.execute(() -> {
        Debug.v("url: %s", url);
        Bitmap cachedBitmap = getBitmapFromCache(url);
        if (cachedBitmap == null) {
          try {
            cachedBitmap = Picasso.get().load(url).get();
            addBitmapToCache(url, cachedBitmap);
          }
          catch (Exception exception) {
            Debug.v(exception);
          }
        }
        final Bitmap bitmap = cachedBitmap;

        new Handler(Looper.getMainLooper()).post(() -> {
          Debug.v("bitmap: %s", bitmap);
          if (bitmapNotification != null) {
            bitmapNotification.onBitmapReady(bitmap);
          }
        });

        executorService.shutdown();
      });
    }
  }

  /**
   * Returns true only when the track has a saved start position greater than 0 and below its
   * duration. In that case playback is paused and the player seeks there; otherwise nothing is
   * changed.
   */
  private boolean startNextAttachmentInProgress(int mediaIndex) {
    Debug.v("index: %d", mediaIndex);
    AttachmentAsset attachmentAsset = getAssetAtIndex(mediaIndex);
    boolean result = false;
    if (attachmentAsset != null) {
      long duration = attachmentAsset.getDuration();
      long startPositionMs = getStartPosition(mediaIndex);
      boolean isTransitionStarted = startPositionMs > 0 && startPositionMs < duration;
      if (isTransitionStarted) {
        result = true;
        mPlayer.setPlayWhenReady(false);
        mPlayer.seekTo(mediaIndex, startPositionMs);
      }
    }
    return result;
  }

  /**
   * Landscape shows the close icon and the info panel, portrait the fullscreen icon with the panel
   * hidden; other orientation values leave the UI unchanged.
   */
  private void updateOrientationUi(int newOrientation) {
    Debug.v("orientation: %d", newOrientation);
    switch (newOrientation) {
      case Configuration.ORIENTATION_LANDSCAPE:
        mFullscreen.setImageResource(R.drawable.ic_fab_close);
        mPlayerInfo.setVisibility(View.VISIBLE);
        break;
      case Configuration.ORIENTATION_PORTRAIT:
        mFullscreen.setImageResource(R.drawable.icon_fullscreen);
        mPlayerInfo.setVisibility(View.GONE);
        break;
    }
  }

  @Override
  public void assetViewsUpdated() {
    Debug.v();
  }

  @Override
  public void contentSourceUpdated() {
    Debug.v();
  }

  @Override
  public void indexUpdated() {
    Debug.v();
  }

  /**
   * Stops the player before reporting ENDED, so time spent listening and the position are saved
   * for the current track.
   */
  @Override
  public void notifyFinish() {
    Debug.v();
    if (mPlayer != null) {
      Debug.v("Stopping player");
      mPlayer.stop();
      playerStateChanged(PlayerState.ENDED, mPlayer.getCurrentMediaItemIndex());
    }
  }

  /**
   * The host is only set when the activity implements the host interface; without it no playlist
   * is built and most actions do nothing.
   */
  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    Debug.v();
    if (context instanceof AssetDescriptionHostNotifications) {
      mAssetDescriptionHostNotifications = (AssetDescriptionHostNotifications) context;
    }
  }

  @Override
  public void onClick(View v) {
    // Unused
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Debug.v();
    updateOrientationUi(newConfig.orientation);
  }

  /**
   * Runs after onAttach, so the host's asset list is available to build the playlist here.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Debug.v();
    // Limit is one eighth of the maximum heap in kibibytes; for a 256 MiB heap that is 262144 / 8
    // = 32768.
    int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
    sBitmapCache = new LruCache<>(cacheSize / 8);
    DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
      .setUserAgent(Util.getUserAgent(mContext, getString(R.string.app_name)));
    mMediaSource = new ConcatenatingMediaSource();
    if (mAssetDescriptionHostNotifications != null) {
      for (AssetDescription assetDescription : mAssetDescriptionHostNotifications.getAllAssets()) {
        // Only audio/video attachments are added, and the asset id becomes the media id that
        // getAssetAtIndex matches later.
        if (assetDescription instanceof AttachmentAsset && MediaHelper.isAttachmentMediaTypeAudioVideo((AttachmentAsset) assetDescription)) {
          Debug.v("attachmentAsset: %s", assetDescription);
          String url = ((AttachmentAsset) assetDescription).getUrl();
          MediaItem mediaItem = new MediaItem.Builder()
            .setUri(url)
            .setMediaId(String.valueOf(assetDescription.getId()))
            .build();
          ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
          mMediaSource.addMediaSource(mediaSource);
        }
      }
    }
    Debug.v("size: %d", mMediaSource.getSize());

    PlayerNotificationManager.MediaDescriptionAdapter mediaDescriptionAdapter = new DescriptionAdapter();
    // Uses notification id 1 on a fixed channel, and takes titles and artwork from
    // DescriptionAdapter.
    mPlayerNotificationManager = new PlayerNotificationManager.Builder(mContext, 1, "hlt_notification_channel_player")
      .setMediaDescriptionAdapter(mediaDescriptionAdapter)
      .build();
    mPlayerNotificationManager.setSmallIcon(R.drawable.ic_notification);
  }

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.fragment_player, container, false);
    return mView;
  }

  /**
   * Releases the player here rather than in onPause, so playback keeps going while the fragment is
   * paused.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    Debug.v();
    destroyPlayer();
    mPlayerView = null;
  }

  @Override
  public void onPause() {
    super.onPause();
    Debug.v();
  }

  /**
   * Reports only when the player is ready; a change made while buffering is reported later from
   * onPlaybackStateChanged when the state becomes ready.
   */
  @Override
  public void onPlayWhenReadyChanged(boolean playWhenReady, @Player.PlayWhenReadyChangeReason int reason) {
    Debug.v("playWhenReady: %b; reason: %d", playWhenReady, reason);
    if (mPlayer.getPlaybackState() == Player.STATE_READY) {
      onPlayerReady(playWhenReady);
    }
  }

  /**
   * Both idle and ended tell the host that playback is finished.
   */
  @Override
  public void onPlaybackStateChanged(@Player.State int playbackState) {
    Debug.v("playbackState: %d", playbackState);
    switch (playbackState) {
      case Player.STATE_IDLE:
        Debug.v("Player is idle.");
        finish();
        break;
      case Player.STATE_BUFFERING:
        Debug.v("Player is buffering.");
        break;
      case Player.STATE_READY:
        Debug.v("Player is ready to play.");
        onPlayerReady(mPlayer.getPlayWhenReady());
        break;
      case Player.STATE_ENDED:
        Debug.v("Player ended playback.");
        finish();
        break;
    }
  }

  /**
   * Shows a short toast; the playlist and player are left as they are.
   */
  @Override
  public void onPlayerError(@NonNull PlaybackException error) {
    Debug.v("error: %s", error);
    Toast.makeText(mContext, R.string.player_error_unable_to_play, Toast.LENGTH_SHORT).show();
  }

  /**
   * An automatic move to the next track ends the old one at its full duration and starts the new
   * one, first jumping into a saved position if there is one. A seek turns playback back on, and a
   * change of index reports ENDED for the old track and NEXT or PREVIOUS for the new one.
   */
  @Override
  public void onPositionDiscontinuity(@NonNull Player.PositionInfo oldPosition, @NonNull Player.PositionInfo newPosition, @Player.DiscontinuityReason int reason) {
    Debug.v("reason: %d", reason);
    switch (reason) {
      case Player.DISCONTINUITY_REASON_AUTO_TRANSITION:
        Debug.v("Player is in transition to the next track");
        startNextAttachmentInProgress(newPosition.mediaItemIndex);
        AttachmentAsset attachmentAsset = getAssetAtIndex(oldPosition.mediaItemIndex);
        if (attachmentAsset != null) {
          long duration = attachmentAsset.getDuration();
          setEndPosition(oldPosition.mediaItemIndex, duration);
          playerStateChanged(PlayerState.ENDED, oldPosition.mediaItemIndex);
          playerStateChanged(PlayerState.STARTED, newPosition.mediaItemIndex);
        }
        break;
      case Player.DISCONTINUITY_REASON_SEEK:
        Debug.v("Player is in seek");
        mPlayer.setPlayWhenReady(true);
        Debug.v("oldIndex: %d, newIndex: %d", oldPosition.mediaItemIndex, newPosition.mediaItemIndex);
        if (mPlayer.getPlaybackState() != Player.STATE_IDLE) {
          // Seeks within the same track match neither branch and report nothing here; the wrapper
          // has already reported them.
          if (oldPosition.mediaItemIndex < newPosition.mediaItemIndex) {
            playerStateChanged(PlayerState.ENDED, oldPosition.mediaItemIndex);
            playerStateChanged(PlayerState.NEXT, newPosition.mediaItemIndex);
          }
          else if (oldPosition.mediaItemIndex > newPosition.mediaItemIndex) {
            playerStateChanged(PlayerState.ENDED, oldPosition.mediaItemIndex);
            playerStateChanged(PlayerState.PREVIOUS, newPosition.mediaItemIndex);
          }
        }
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    Debug.v();
  }

  /**
   * Looks up every view before initPlayer, because playback callbacks use the title, info and
   * bookmark views.
   */
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    mPlayerView = view.findViewById(R.id.player_view);
    mPlayerView.requestFocus();

    mPlayerOverlay = view.findViewById(R.id.player_overlay);
    mPlayerTitle = view.findViewById(R.id.player_title);

    mContentInfo = view.findViewById(R.id.content_info);

    mUpvote = view.findViewById(R.id.upvote);
    mDownvote = view.findViewById(R.id.downvote);

    mPlayerInfo = view.findViewById(R.id.player_info);
    mFullscreen = view.findViewById(R.id.fullscreen);

    mBookmarkImage = view.findViewById(R.id.image_bookmark);
    mBookmarkHolder = view.findViewById(R.id.image_bookmark_holder);

    mBookmarkHolder.setOnClickListener((v) -> {
      Debug.v();
      AttachmentAsset currentAsset = getCurrentAsset();
      if (currentAsset != null) {
        boolean isBookmarked = mBookmarkImage.isSelected();
        mBookmarkImage.setSelected(!isBookmarked);
        // Passes the state before the toggle, while the image already shows the new state.
        AssetHelper.updateBookmarkState(mContext, currentAsset, null, mNavigationItemAsset, null, isBookmarked);
      }
    });

    // One listener serves both buttons: it passes the clicked button's selected state and whether
    // it was the upvote.
    View.OnClickListener ratingClick = (View v) -> {
      Debug.v();
      if (mAssetDescriptionHostNotifications != null) {
        mAssetDescriptionHostNotifications.saveRating(v.isSelected(), v.getId() == mUpvote.getId());
      }
    };
    mUpvote.setOnClickListener(ratingClick);
    mDownvote.setOnClickListener(ratingClick);

    // The fragment asks the host for the opposite orientation; onConfigurationChanged then updates
    // the icon and info panel.
    mFullscreen.setOnClickListener((View v) -> {
      Debug.v("fullscreen button clicked");
      if (mAssetDescriptionHostNotifications != null) {
        int newOrientation;
        switch (getResources().getConfiguration().orientation) {
          case Configuration.ORIENTATION_PORTRAIT:
            newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            break;
          case Configuration.ORIENTATION_LANDSCAPE:
          default:
            newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
        }
        mAssetDescriptionHostNotifications.requestOrientation(newOrientation);
      }
    });
    updateOrientationUi(getResources().getConfiguration().orientation);

    // ratingUpdated reads the current index from mPlayer, so it must run after initPlayer.
    initPlayer();
    ratingUpdated();
  }

  /**
   * Shows and hides the overlay together with the playback controls.
   */
  @Override
  public void onVisibilityChanged(int visibility) {
    Debug.v("visibility: %d", visibility);
    if (mPlayerOverlay != null) {
      mPlayerOverlay.setVisibility(visibility);
    }
  }

  /**
   * Passes a null rating when there is no current asset.
   */
  @Override
  public void ratingUpdated() {
    Debug.v();
    AttachmentAsset currentAsset = getCurrentAsset();
    Integer rating = currentAsset != null ? currentAsset.getRatingState().getRating() : null;
    RatingHelper.updateRatingUI(mUpvote, mDownvote, rating);
  }

  /**
   * Unlike startNextAttachmentInProgress, this always seeks: from the saved position, or from 0
   * when that position is at or past the duration. Playback is paused either way.
   */
  public void startNextAttachment(int mediaIndex) {
    Debug.v("index: %d", mediaIndex);
    AttachmentAsset attachmentAsset = getAssetAtIndex(mediaIndex);
    if (attachmentAsset != null) {
      long duration = attachmentAsset.getDuration();
      long startPositionMs = getStartPosition(mediaIndex);
      if (startPositionMs >= duration) {
        startPositionMs = 0;
      }
      mPlayer.setPlayWhenReady(false);
      mPlayer.seekTo(mediaIndex, startPositionMs);
    }
  }

  @Override
  public void updateView(int position) {
    // Unused
  }

  /**
   * Supplies what the media notification shows: the product name as title, the asset title as
   * text, and the preview image.
   */
  private class DescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {

    @Override
    @Nullable
    public PendingIntent createCurrentContentIntent(@NonNull Player player) {
      Debug.v();
      // Assumes the context is an Activity, so tapping the notification reopens that activity with
      // its current intent.
      Intent intent = ((Activity) mContext).getIntent();
      return PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    @Nullable
    public Bitmap getCurrentLargeIcon(@NonNull Player player, @NonNull PlayerNotificationManager.BitmapCallback callback) {
      Debug.v();
      PlayerFragment.this.setPreviewImage(bitmap -> {
        Debug.v();
        callback.onBitmap(bitmap);
      });
      // Returns no icon at once; the bitmap reaches the notification later through the callback.
      return null;
    }

    @Override
    @Nullable
    public String getCurrentContentText(Player player) {
      Debug.v();
      String assetTitle;
      AttachmentAsset attachmentAsset = PlayerFragment.this.getCurrentAsset();
      if (attachmentAsset != null) {
        assetTitle = attachmentAsset.getDisplayTitle();
      }
      else {
        assetTitle = null;
      }
      return assetTitle;
    }

    @Override
    @NonNull
    public String getCurrentContentTitle(@NonNull Player player) {
      Debug.v();
      return App.getInstance(mContext).getProductName();
    }
  }

  /**
   * Timing for one track: timeStart is when the current listening span began, timeTotal is the sum
   * of finished spans in milliseconds, and finalPosition is where the track was left.
   */
  private static class EventTimes {
    public long finalPosition;

    public long timeStart;
    public long timeTotal;

    public EventTimes(long timeStart) {
      this.timeStart = timeStart;
    }

    @Override
    @NonNull
    public String toString() {
      return "timeStart: " + timeStart
        + ", timeTotal: " + timeTotal
        + ", finalPosition: " + finalPosition;
    }
  }
}
