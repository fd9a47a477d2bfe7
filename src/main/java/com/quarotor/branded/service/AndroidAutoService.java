/*
 * Exposes the app's audio to media browsing clients such as car displays, and turns their controls
 * into intents for StreamService or PodcastService. onCreate builds or reuses the
 * MediaSessionCompat held by BrandedApplication, publishes its token and attaches a callback.
 * Play, pause, stop, play-from-id, search and media-key events funnel into playAndroidAuto,
 * resumeAndroidAuto or stopAndroidAuto, which start the chosen service with an action string and
 * then publish a playing or stopped state on the session. onLoadChildren answers browse requests
 * from Realm data, building either a station tree through StationManager or a Listen Live and
 * podcast playlist tree, depending on Utility.isRadiopup. The current player type, the playing
 * flags and the selected podcast are read from and written to BrandedApplication, which the
 * services and receivers share.
 */
package com.quarotor.branded.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.helper.StationManager;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class AndroidAutoService extends MediaBrowserServiceCompat {
    /**
     * Media ids of the fixed browse nodes. ROOT is returned by onGetRoot; the others are matched
     * in onLoadChildren and playAndroidAuto. An id that is none of these is passed on as a parent
     * id or looked up as a podcastId.
     */
    private static final String ROOT_MEDIA_ID = "rootMediaId";
    private static final String LISTEN_LIVE_MEDIA_ID = "listenLiveMediaId";
    private static final String PODCASTS_MEDIA_ID = "podcastsMediaId";
    public static final String FAVORITES_MEDIA_ID = "favoritesMediaId";
    private static final String MARKETS_MEDIA_ID = "marketsMediaId";
    private static final String GENRES_MEDIA_ID = "genresMediaId";

	private MediaSessionCompat.Token mSessionToken;
	protected MediaControllerCompat mController;
    /**
     * The session is shared with the rest of the app through BrandedApplication: the first service
     * instance creates it and later instances reuse it.
     */
    protected MediaSessionCompat mSession;

	@Override
	public void onCreate() {
		super.onCreate();

		// The session and its token are set up here, at creation, so the token is already
		// published when clients bind and start browsing.
		setupMediaSession();
	}
	
	private void setupMediaSession() {
		ComponentName mediaButtonReceiver =
				new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());

		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		
		// A service instance created after an earlier one reuses the stored session and its token
		// instead of creating a second session.
		if (BrandedApplication.getContext().getmSession() == null) {
			mSession = new MediaSessionCompat(this, "tsm media session");
			BrandedApplication.getContext().setmSession(mSession);
		} else {
			mSession = BrandedApplication.getContext().getmSession();
		}
		
		
		mController = new MediaControllerCompat(AndroidAutoService.this, mSession.getSessionToken());
		
		// These flags ask the session to deliver transport controls and media-button events to the
		// callback attached below.
		mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
		mSession.setActive(true);
		mSessionToken = mSession.getSessionToken();
		// MediaBrowserServiceCompat accepts setSessionToken only once per service instance, so
		// this call must stay in the onCreate path.
		setSessionToken(mSessionToken);
		
		// setCallback replaces any callback that an earlier service instance attached to the
		// shared session, so controls reach this instance.
		mSession.setCallback(mMediaSessionCallback);
	}
	
	/**
	 * Custom action names matched in onCustomAction. Each one forwards a backward or forward
	 * action to PodcastService.
	 */
	public static final String CUSTOM_ACTION_JUMP_BACKWARD = "jumpBack30";
	public static final String CUSTOM_ACTION_JUMP_FORWARD = "jumpForward30";
	/**
	 * Routes controller commands into the private helpers. Most handlers log a streaming play or
	 * pause with the source "android auto", but only when Utility.isCarUiMode is true.
	 */
	private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
		@Override
		public void onPlay() {
			super.onPlay();
			
			System.out.println("PLAY");
			
			resumeAndroidAuto();

            if(Utility.isCarUiMode(AndroidAutoService.this)){
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent(
                        "play",
                        "android auto",
                        AndroidAutoService.this
                );
            }
			
		}

		@Override
		public void onPause() {
			super.onPause();
			
			System.out.println("PAUSE");
			
			stopAndroidAuto();

            if(Utility.isCarUiMode(AndroidAutoService.this)){
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent(
                        "pause",
                        "android auto",
                        AndroidAutoService.this
                );
            }
			
		}

		@Override
		public void onStop() {
			super.onStop();
			
			System.out.println("STOP");
			
			stopAndroidAuto();

            // A stop is logged as "pause", the same as onPause.
            if(Utility.isCarUiMode(AndroidAutoService.this)){
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent(
                        "pause",
                        "android auto",
                        AndroidAutoService.this
                );
            }
			
		}

		@Override
		public void onPlayFromMediaId(String mediaId, Bundle extras) {
			super.onPlayFromMediaId(mediaId, extras);
			
			System.out.println("PLAY FROM MEDIA ID: " + mediaId);
			
			// playAndroidAuto chooses the service from the media id, but the logged event is
			// always a streaming event, even when the id names a podcast.
			playAndroidAuto(mediaId);

            if(Utility.isCarUiMode(AndroidAutoService.this)){
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent(
                        "play",
                        "android auto",
                        AndroidAutoService.this
                );
            }
			
		}

		@Override
		public void onCustomAction(String action, Bundle extras) {
			super.onCustomAction(action, extras);
			
			// The seek actions always go to PodcastService, whatever the current player is.
			// Unknown action names are ignored. A failed service start is printed and the action
			// is dropped.
			if (action.equals(CUSTOM_ACTION_JUMP_BACKWARD)) {
				Intent i = new Intent(AndroidAutoService.this, PodcastService.class);
				i.setAction("com.quarotor.minnesotasnewcountry.ACTION_PLAYER_BACKWARD");
				try {
					ContextCompat.startForegroundService(AndroidAutoService.this, i);
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else if (action.equals(CUSTOM_ACTION_JUMP_FORWARD)) {
				Intent i = new Intent(AndroidAutoService.this, PodcastService.class);
				i.setAction("com.quarotor.minnesotasnewcountry.ACTION_PLAYER_FORWARD");
				try {
					ContextCompat.startForegroundService(AndroidAutoService.this, i);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
		}

		@Override
		public void onPlayFromSearch(String query, Bundle extras) {
			super.onPlayFromSearch(query, extras);
			
			System.out.println("PLAY FROM SEARCH");
			
			// The search query is not used; a search only resumes whichever player is current.
			resumeAndroidAuto();

            if(Utility.isCarUiMode(AndroidAutoService.this)){
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent(
                        "play",
                        "android auto",
                        AndroidAutoService.this
                );
            }
			
		}

		@Override
		public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
			// Only key-down events are acted on, so one press triggers one action instead of one
			// per down and up. Because super is not called, media keys never reach onPlay, onPause
			// or onStop or their analytics. Unmatched keys return false.
			if (mSession != null && Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
				KeyEvent ke = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (ke != null && ke.getAction() == KeyEvent.ACTION_DOWN) {
					switch (ke.getKeyCode()) {
						case KeyEvent.KEYCODE_MEDIA_PLAY:
							resumeAndroidAuto();
							return true;
						case KeyEvent.KEYCODE_MEDIA_PAUSE:
							stopAndroidAuto();
							return true;
						case KeyEvent.KEYCODE_MEDIA_STOP:
							stopAndroidAuto();
							return true;
						case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
							// The toggle is decided by the current player's playing flag. Only this
							// key is tracked, with the source "lock screen"; single play, pause and
							// stop keys send no analytics.
							if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.PODCASTS ? BrandedApplication.getContext().isPodcastPlaying() : BrandedApplication.getContext().isPlaying()) {
								stopAndroidAuto();
                                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent(
                                        "pause",
                                        "lock screen",
                                        AndroidAutoService.this
                                );
							} else {
								resumeAndroidAuto();
                                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent(
                                        "play",
                                        "lock screen",
                                        AndroidAutoService.this
                                );
							}
							return true;
						default:
							break;
					}
				}
			}
			return false;
		}
	};
	
	/**
	 * Publishes a minimal session state. Playing offers only ACTION_PAUSE; otherwise the state is
	 * STATE_STOPPED and offers only ACTION_PLAY. Position is fixed at 0 and speed at 1. The state
	 * reflects the command just sent, not a state confirmed by the service.
	 */
	protected void toggleMediaPlaybackState(boolean isPlaying) {
		PlaybackStateCompat state;
		
		if (isPlaying) {
			state = new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_PAUSE).setState(PlaybackStateCompat.STATE_PLAYING, 0, 1).build();
		} else {
			state = new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_PLAY).setState(PlaybackStateCompat.STATE_STOPPED, 0, 1).build();
		}

		mSession.setPlaybackState(state);
	}

	@Override
	public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
		// Every client receives the same root id with no extras, so all browsing starts at
		// ROOT_MEDIA_ID.
		return new BrowserRoot(ROOT_MEDIA_ID, null);
	}

	@Override
	public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // One Realm instance is opened for each call. The branches that finish here close it; the
        // branches that pass realm to a helper do not close it themselves.
        Realm realm = Realm.getDefaultInstance();

        // Utility.isRadiopup chooses between two trees: a station tree (Browse A-Z, Genres,
        // Favorites) and a tree of Listen Live plus podcast playlists.
        if(Utility.isRadiopup()){
            if(parentId.equals(ROOT_MEDIA_ID)){
                // Browse A-Z Row
                MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                // All three rows are browsable folders whose ids come back into this method as
                // parentId, and all three reuse the listen-live icon.
                builder.setMediaId(MARKETS_MEDIA_ID);
                builder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                builder.setTitle("Browse A-Z");
                MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                items.add(mediaItem);


                // Genres Row
                MediaDescriptionCompat.Builder genreBuilder = new MediaDescriptionCompat.Builder();
                genreBuilder.setMediaId(GENRES_MEDIA_ID);
                genreBuilder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                genreBuilder.setTitle("Genres");
                MediaBrowserCompat.MediaItem genreMediaItem = new MediaBrowserCompat.MediaItem(genreBuilder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                items.add(genreMediaItem);

                // Favorites Row
                MediaDescriptionCompat.Builder favBuilder = new MediaDescriptionCompat.Builder();
                favBuilder.setMediaId(FAVORITES_MEDIA_ID);
                favBuilder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                favBuilder.setTitle("Favorites");
                MediaBrowserCompat.MediaItem favMediaItem = new MediaBrowserCompat.MediaItem(favBuilder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                items.add(favMediaItem);

                realm.close();
                // The framework requires onLoadChildren to call sendResult or detach before it
                // returns. The root sends its result here; the other branches leave that duty to
                // the helper they call.
                result.sendResult(items);
            } else if(parentId.equals(MARKETS_MEDIA_ID)){
                realm.close();
                StationManager.generateAndroidAutoMarketItems(result, items);
            } else if(parentId.equals(GENRES_MEDIA_ID)){
                realm.close();
                StationManager.generateAndroidAutoGenreItems(result, items);
            } else if(parentId.equals(FAVORITES_MEDIA_ID)){
                // Favorites and every other id, such as a market or genre child, go to the same
                // station helper along with their parentId.
                StationManager.generateAndroidAutoStationItems(result, realm, parentId, items, this);
            } else{
                StationManager.generateAndroidAutoStationItems(result, realm, parentId, items, this);
            }
        } else {
            // Playlists are queried, sorted by title, before parentId is checked. This lets the
            // root hide the Podcasts row and lets the podcasts branch reuse the results.
            RealmResults<PodcastPlaylist> playlistPodcasts = realm.where(PodcastPlaylist.class).findAll().sort("title", Sort.ASCENDING);
            if (parentId.equals(ROOT_MEDIA_ID)) {
                // Listen Live Row
                MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                builder.setMediaId(LISTEN_LIVE_MEDIA_ID);
                builder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                builder.setTitle("Listen Live");
                // Listen Live is playable, not browsable: selecting it reaches onPlayFromMediaId
                // with LISTEN_LIVE_MEDIA_ID.
                MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
                items.add(mediaItem);
                
                // Example: with zero stored playlists, the root holds only the Listen Live row.
                if (playlistPodcasts.size() > 0) {
                    // Podcasts Row
                    MediaDescriptionCompat.Builder podBuilder = new MediaDescriptionCompat.Builder();
                    podBuilder.setMediaId(PODCASTS_MEDIA_ID);
                    podBuilder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_podcasts));
                    podBuilder.setTitle("Podcasts");
                    MediaBrowserCompat.MediaItem podMediaItem = new MediaBrowserCompat.MediaItem(podBuilder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                    items.add(podMediaItem);
                }
                
                realm.close();
                
                result.sendResult(items);
            } else if (parentId.equals(PODCASTS_MEDIA_ID)) {
                // Any id other than root or PODCASTS_MEDIA_ID is passed as the parent to
                // generateAndroidAutoPodcastItems.
                PodcastService.generateAndroidAutoPlaylistItems(result, realm, playlistPodcasts, items, this);
            } else {
                PodcastService.generateAndroidAutoPodcastItems(result, realm, parentId, items, this);
            }
        }
		
	}
	
	private void playAndroidAuto(String mediaId) {
        if(Utility.isRadiopup()){
            // In this mode every played id goes to saveStreamUrl before StreamService is asked to
            // play it.
            StationManager.saveStreamUrl(mediaId);

            Intent i = new Intent(this, StreamService.class);
            i.setAction("com.quarotor.minnesotasnewcountry.ACTION_PLAYER_PLAY");
            try {
                ContextCompat.startForegroundService(this, i);
                // The state becomes playing only if startForegroundService did not throw.
                toggleMediaPlaybackState(true);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            if (mediaId.equals(LISTEN_LIVE_MEDIA_ID)) {
                System.out.println("SHOULD PLAY LISTEN LIVE");

                Intent i = new Intent(this, StreamService.class);
                i.setAction("com.quarotor.minnesotasnewcountry.ACTION_PLAYER_PLAY");
                try {
                    ContextCompat.startForegroundService(this, i);
                    toggleMediaPlaybackState(true);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Non-live ids are looked up as a podcastId. An unknown id starts nothing and only
                // closes the instance.
                Realm realm = Realm.getDefaultInstance();
                Podcast podcast = realm.where(Podcast.class).equalTo("podcastId", mediaId).findFirst();
                if (podcast != null) {
                    // The selection is made by URL through the application. The PLAY_REMOTE intent
                    // is sent only if getSelectedPodcast then returns non-null.
                    BrandedApplication.getContext().setSelectedPodcastURL(podcast.getPodcastURL());
                    if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                        System.out.println("SHOULD PLAY PODCAST");
                        Intent i = new Intent(this, PodcastService.class);
                        i.setAction("com.quarotor.minnesotasnewcountry.ACTION_PLAYER_PLAY_REMOTE");
                        try {
                            ContextCompat.startForegroundService(this, i);
                            toggleMediaPlaybackState(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                // Closed after the podcast's URL has been read; the managed Podcast object must
                // not be used after this point.
                realm.close();
            }
        }
		
		
	}
	
	/**
	 * Resumes whichever player BrandedApplication marks as current, and any type other than
	 * PODCASTS goes to StreamService. Unlike playAndroidAuto, the state is set to playing even
	 * when the start throws.
	 */
	private void resumeAndroidAuto() {
		if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.PODCASTS) {
			Intent i = new Intent(this, PodcastService.class);
			i.setAction("com.quarotor.minnesotasnewcountry.ACTION_PLAYER_PLAY");
			try {
				ContextCompat.startForegroundService(this, i);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			Intent i = new Intent(this, StreamService.class);
			i.setAction("com.quarotor.minnesotasnewcountry.ACTION_PLAYER_PLAY");
			try {
				ContextCompat.startForegroundService(this, i);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		toggleMediaPlaybackState(true);
	}
	
	/**
	 * Sends a stop only to the current player, and only if its flag says it is playing. Example:
	 * with current player PODCASTS and isPodcastPlaying false, no intent is sent. Either way the
	 * session is marked stopped.
	 */
	private void stopAndroidAuto() {
		if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.PODCASTS 
			&& BrandedApplication.getContext().isPodcastPlaying()) {
			Intent i = new Intent(this, PodcastService.class);
			i.setAction("com.quarotor.minnesotasnewcountry.ACTION_PLAYER_STOP");
			try {
				ContextCompat.startForegroundService(this, i);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.LISTENLIVE && BrandedApplication.getContext().isPlaying()) {
			Intent i = new Intent(this, StreamService.class);
			i.setAction("com.quarotor.minnesotasnewcountry.ACTION_PLAYER_STOP");
			try {
				ContextCompat.startForegroundService(this, i);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		toggleMediaPlaybackState(false);
	}
	
	/**
	 * Reads the KeyEvent of a media-button broadcast and prints its action. It starts no playback
	 * itself; for an ordered broadcast, abortBroadcast keeps lower-priority receivers from getting
	 * the event.
	 */
	public static class MediaButtonIntentReceiver extends BroadcastReceiver {
		
		private KeyEvent event;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Other intents, and media-button intents without a KeyEvent extra, return before the
			// abort, so only media-button broadcasts that carry a key event are consumed.
			if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
				return;
			}
			event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event == null) {
				return;
			}

			try {
				System.out.println(event.getAction());
			} catch (Exception e) {
				// Do nothing...
			}
			abortBroadcast();
		}
	}
	

}
