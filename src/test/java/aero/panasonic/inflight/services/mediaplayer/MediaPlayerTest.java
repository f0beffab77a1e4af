/*
 * Each test starts a fresh aircraft event server and media manager server on free ports, binds the
 * IFE service and gives a bare activity a LinearLayout root for the players' containers. Tests
 * then make players with player(id), load media and wait with playUntil, which moves the main
 * looper clock forward so that timers, playback and local broadcasts all advance. Assertions read
 * three things: the broadcast events per player id collected in events, the request strings the
 * media manager server saw, and its open allocations. tearDown removes any player still there and
 * waits for the shared client to go before it stops the servers, so no test leaks into the next.
 */
package aero.panasonic.inflight.services.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import aero.panasonic.inflight.services.utils.IFEService;

import com.QuareZa.Looping;
import com.QuareZa.Screens;

import events.EventServer;

import host.AppHost;
import host.MediaDecoder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import media.MediaManagerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The media player as the portal's Avod drives it: a service from InFlight.initService, initialized
 * in a container, media loaded through the media-manager stand-in with the aircraft's event server
 * up, events read from the MEDIA_PLAYER_EVENT broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {

    /** One broadcast: the event, its data and the player it came from. */
    static class Event {
        /**
         * name is the eventName extra and player is the serviceInstanceId extra. For these players
         * that is the id given to player(id), which count and last match on.
         */
        final String name, player;
        final Bundle data;

        Event(String name, Bundle data, String player) {
            this.name = name;
            this.data = data;
            this.player = player;
        }

        @Override
        public String toString() {
            // This gives readable failures, for example "p1:PLAYING".
            return player + ":" + name;
        }
    }

    private MediaManagerServer server;
    private EventServer aircraft;
    private ServiceController<IFEService> service;
    private Activity activity;
    private LinearLayout root;
    /**
     * The LinkedHashMap keeps creation order, so tearDown removes players in the order they were
     * made.
     */
    private final Map<String, MediaPlayerV1> players = new LinkedHashMap<>();
    /**
     * isPaid reads this set, so a test must add a token before it loads the item that needs it.
     */
    private final Set<String> paidTokens = new HashSet<>();
    /**
     * Events are kept in arrival order, and last depends on that order.
     */
    private final List<Event> events = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add(new Event(intent.getStringExtra("eventName"), intent.getBundleExtra("data"),
                    intent.getStringExtra("serviceInstanceId")));
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port. The real host and port are read back from the
        // server.
        aircraft = EventServer.start(0);
        // These properties are set before the service is bound and before any player is made.
        System.setProperty("ife.events.host", aircraft.host());
        System.setProperty("ife.events.port", String.valueOf(aircraft.port()));
        // The one place a pay-per-view token is paid: the tokens this test pays for.
        server = new MediaManagerServer(0, MediaManagerServer.DEFAULT_LIMIT) {
            @Override
            protected boolean isPaid(String token) {
                return paidTokens.contains(token);
            }
        }.forSdk();
        MediaDecoder.register(server.fileUrls());
        service = AppHost.bindInFlightService();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        activity.setContentView(root);
        // LocalBroadcastManager delivers through the main looper, so events only grow while the
        // looper runs, as it does in playUntil.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(receiver,
                new IntentFilter(InFlightIntentActions.ACTION_MEDIAPLAYER_EVENT.getIntentAction()));
    }

    @After
    public void tearDown() throws Exception {
        // Players still there are removed, so the SDK's shared client lets go of the service.
        for (Map.Entry<String, MediaPlayerV1> p : players.entrySet()) {
            // A player whose REMOVE a test already saw is skipped, so remove is never called
            // twice.
            if (count(p.getKey(), "REMOVE") == 0) {
                p.getValue().remove();
                playUntil(() -> count(p.getKey(), "REMOVE") > 0);
            }
        }
        // A bandwidth release still on its way (e.g. the one at a playlist's end) is answered first.
        playUntil(() -> MediaManagerClient.getInstance() == null);
        // Each test starts with no DRM provider still running from an earlier one.
        DRMFactory.shutDownDRMProvider();
        // Teardown runs in reverse of setUp: first the receiver, then the service, then both
        // servers.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(receiver);
        service.destroy();
        server.stop();
        aircraft.stop();
    }

    /** A player from InFlight.initService, initialized in a container of its own. */
    private MediaPlayerV1 player(String id, MediaPlayerType type) throws Exception {
        // A one-element array lets the anonymous callback hand the player back to this method.
        final MediaPlayerV1[] player = new MediaPlayerV1[1];
        new InFlight().initService(activity, "MediaPlayerV1", id, new IInFlightCallback() {
            @Override
            public void InFlightInitServiceComplete(Object obj, String name) {
                player[0] = (MediaPlayerV1) obj;
            }
        });
        // initService answers through the callback, so the player is only usable once the callback
        // has run.
        Looping.until(() -> player[0] != null);
        FrameLayout container = new FrameLayout(activity);
        // Each player gets its own container id. "p1" hashes to 3521 and "p2" to 3522, and the
        // mask keeps the id within 0 to 65535, never negative.
        container.setId(id.hashCode() & 0xffff);
        root.addView(container);
        player[0].initialize(type, new Rect(0, 0, 320, 180), null, container);
        players.put(id, player[0]);
        return player[0];
    }

    private static MediaPlayerV1CustomAttrib attributes(boolean autoPlay, String ppvToken) {
        MediaPlayerV1CustomAttrib a = new MediaPlayerV1CustomAttrib();
        a.mAutoPlay = autoPlay;
        // param1 carries the pay-per-view token, and null means the item is loaded with no token.
        a.param1 = ppvToken;
        // Every player handles system events, and the PA and decompression tests depend on that.
        a.handleSystemEvents = true;
        return a;
    }

    /** Plays on, the clock moving with the main looper, until the condition holds. */
    private static void playUntil(BooleanSupplier condition) {
        Looping.until(() -> {
            // Each round advances the main looper clock by 100 ms, running due timers and
            // broadcasts, before it checks. A 4 s film therefore ends after about 40 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private int count(String player, String name) {
        int n = 0;
        for (Event e : events)
            if (e.player.equals(player) && e.name.equals(name))
                n++;
        return n;
    }

    @Test
    public void playsATwoItemPlaylistToTheEnd() throws Exception {
        MediaPlayerV1 player = player("p1", MediaPlayerType.AOD);
        player.loadMedia(new ArrayList<>(Arrays.asList("aod-0101", "aod-0102")), attributes(true, null));

        // A two-item playlist gives one READY for the load, a PLAYING and an ENDED for each item,
        // and then PLAYLIST_END.
        playUntil(() -> count("p1", "PLAYLIST_END") > 0);
        assertEquals(1, count("p1", "READY"));
        assertEquals(2, count("p1", "PLAYING"));
        assertEquals(2, count("p1", "ENDED"));
        assertEquals(Arrays.asList("aod-0101", "aod-0102"), player.playlistGetInfo());
    }

    private Event last(String player, String name) {
        // found keeps being overwritten, so the last match wins. With no match the result is null.
        Event found = null;
        for (Event e : events)
            if (e.player.equals(player) && e.name.equals(name))
                found = e;
        return found;
    }

    /**
     * Counts the server requests whose text contains part. "fn=start" counts bandwidth allocations
     * and "fn=stop" counts releases.
     */
    private int requests(String part) {
        int n = 0;
        for (String r : server.requests())
            if (r.contains(part))
                n++;
        return n;
    }

    @Test
    public void pausesSeeksAndStops() throws Exception {
        MediaPlayerV1 player = player("p1", MediaPlayerType.VOD);
        player.loadMedia(new ArrayList<>(Arrays.asList("vod-0201")), attributes(true, null));
        playUntil(() -> count("p1", "PLAYING") > 0);
        // vod-0201 is a 4000 ms film.
        assertEquals(4000, player.getDuration());

        player.pause();
        playUntil(() -> count("p1", "PAUSE") > 0);
        assertTrue(player.paused());
        long pausedAt = player.getCurrentTime();
        // A whole second of clock passes while paused, and the position must not move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(pausedAt, player.getCurrentTime());

        player.seek(3000);
        playUntil(() -> count("p1", "SEEKED") > 0);
        // The seek lands exactly on 3000 ms.
        assertEquals(3000, player.getCurrentTime());

        player.play();
        // The second PLAYING is the resume after the seek.
        playUntil(() -> count("p1", "PLAYING") > 1);
        assertFalse(player.paused());

        player.stop();
        playUntil(() -> count("p1", "STOP") > 0);
        // Stopping before the end gives no ENDED event.
        assertEquals(0, count("p1", "ENDED"));
        assertEquals(0, count("p1", "ERROR"));
    }

    /** The image buttons of the default controls: exit, then their row's previous, pause, next, stop... */
    private static List<ImageButton> buttons(View view, List<ImageButton> found) {
        if (view instanceof ImageButton)
            found.add((ImageButton) view);
        // The search goes depth first in child order, so list indexes follow the view tree and
        // index 2 is the pause button.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                buttons(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    @Test
    public void defaultControlsShowTheirIconsAndDriveThePlayer() throws Exception {
        MediaPlayerV1 player = player("p1", MediaPlayerType.VOD);
        player.loadMedia(new ArrayList<>(Arrays.asList("vod-0201")), attributes(true, null));
        playUntil(() -> count("p1", "PLAYING") > 0);

        // The 4 s film's length, in the label after the time bar.
        playUntil(() -> Screens.texts(root).contains("00:04"));
        ImageButton pause = buttons(root, new ArrayList<>()).get(2);
        // The test waits for the icon's bitmap to load before it clicks, so it also checks that
        // the icon is shown.
        playUntil(() -> pause.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) pause.getDrawable()).getBitmap() != null);
        pause.performClick();
        playUntil(() -> count("p1", "PAUSE") > 0);
        assertTrue(player.paused());
    }

    @Test
    public void aPressOnTheDefaultControlsAsThePlayerIsRemovedEndsInTheRemove() throws Exception {
        MediaPlayerV1 player = player("p1", MediaPlayerType.VOD);
        player.loadMedia(new ArrayList<>(Arrays.asList("vod-0201")), attributes(true, null));
        playUntil(() -> count("p1", "PLAYING") > 0);

        ImageButton pause = buttons(root, new ArrayList<>()).get(2);
        // The click comes after remove has begun and must not prevent the REMOVE event.
        player.remove();
        pause.performClick();
        playUntil(() -> count("p1", "REMOVE") > 0);
    }

    @Test
    public void releasesBandwidthAfterALongPauseAndAllocatesItAgainOnPlay() throws Exception {
        MediaPlayerV1 player = player("p1", MediaPlayerType.VOD);
        player.loadMedia(new ArrayList<>(Arrays.asList("vod-0201")), attributes(true, null));
        playUntil(() -> count("p1", "PLAYING") > 0);
        player.pause();
        playUntil(() -> count("p1", "PAUSE") > 0);
        // One allocation is made for the first play.
        assertEquals(1, requests("fn=start"));

        // 91 s of pause passes the 90 s limit, so the bandwidth is released and play must ask for
        // it again, making the count 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        player.play();
        playUntil(() -> count("p1", "PLAYING") > 1);
        assertEquals(2, requests("fn=start"));
    }

    @Test
    public void aPauseEndedWithinNinetySecondsKeepsTheBandwidth() throws Exception {
        MediaPlayerV1 player = player("p1", MediaPlayerType.VOD);
        player.loadMedia(new ArrayList<>(Arrays.asList("vod-0201")), attributes(true, null));
        playUntil(() -> count("p1", "PLAYING") > 0);
        player.pause();
        playUntil(() -> count("p1", "PAUSE") > 0);
        // The wait below is measured from this first pause.
        long firstPause = SystemClock.uptimeMillis();
        player.play();
        playUntil(() -> count("p1", "PLAYING") > 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        player.pause();
        playUntil(() -> count("p1", "PAUSE") > 1);

        // 90 s after the first pause, but not after the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(firstPause + 90500 - SystemClock.uptimeMillis()));
        player.play();
        playUntil(() -> count("p1", "PLAYING") > 2);
        // The second pause was at least 1 s later, so less than 90 s had passed since it when play
        // came. The count staying at 1 shows that the timer restarts with each pause.
        assertEquals(1, requests("fn=start"));
    }

    @Test
    public void playsAProtectedItemThroughTheDrmProxy() throws Exception {
        MediaPlayerV1 player = player("p1", MediaPlayerType.VOD);
        player.loadMedia(new ArrayList<>(Arrays.asList("vod-0301")), attributes(true, null));
        playUntil(() -> count("p1", "PLAYLIST_END") > 0);

        assertEquals(0, count("p1", "ERROR"));
        assertEquals(1, count("p1", "PLAYING"));
        // The device was personalised once, then asked for protected media as able to play it.
        assertEquals(1, requests(MediaManagerServer.PERS_PATH));
        // Exactly one request asked for protected media with this capability.
        assertEquals(1, requests("client_capability=bt&"));
    }

    @Test
    public void aProtectedItemPlaysAgainAfterTheDrmRuntimeWasShutDownDuringPlayback() throws Exception {
        MediaPlayerV1 first = player("p1", MediaPlayerType.VOD);
        first.loadMedia(new ArrayList<>(Arrays.asList("vod-0301")), attributes(true, null));
        playUntil(() -> count("p1", "PLAYING") > 0);
        // The DRM runtime is shut down while the first player is still playing. The second player
        // must start it again by itself.
        DRMFactory.shutDownDRMProvider();
        first.remove();
        playUntil(() -> count("p1", "REMOVE") > 0);

        player("p2", MediaPlayerType.VOD).loadMedia(new ArrayList<>(Arrays.asList("vod-0301")), attributes(true, null));
        playUntil(() -> count("p2", "PLAYING") > 0);
        assertEquals(0, count("p2", "ERROR"));
    }

    @Test
    public void anUnpaidPayPerViewItemEndsInError1006() throws Exception {
        MediaPlayerV1 player = player("p1", MediaPlayerType.VOD);
        player.loadMedia(new ArrayList<>(Arrays.asList("vod-0401")), attributes(true, "token-unpaid"));
        playUntil(() -> count("p1", "ERROR") > 0);

        // An unpaid token ends in an ERROR whose data has "code" 1006. No PLAYING follows, and no
        // bandwidth is allocated.
        assertEquals(1006, last("p1", "ERROR").data.getInt("code"));
        assertEquals(0, count("p1", "PLAYING"));
        assertTrue(server.allocations().isEmpty());
    }

    @Test
    public void aPaidPayPerViewItemPlays() throws Exception {
        // The token is paid before the load, so isPaid finds it when the item is requested.
        paidTokens.add("token-paid");
        MediaPlayerV1 player = player("p1", MediaPlayerType.VOD);
        player.loadMedia(new ArrayList<>(Arrays.asList("vod-0401")), attributes(true, "token-paid"));
        playUntil(() -> count("p1", "PLAYING") > 0);
        assertEquals(0, count("p1", "ERROR"));
    }

    @Test
    public void aSecondPlayerTakesOverFromTheFirst() throws Exception {
        MediaPlayerV1 first = player("p1", MediaPlayerType.VOD);
        first.loadMedia(new ArrayList<>(Arrays.asList("vod-0201")), attributes(true, null));
        playUntil(() -> count("p1", "PLAYING") > 0);

        MediaPlayerV1 second = player("p2", MediaPlayerType.AOD);
        second.loadMedia(new ArrayList<>(Arrays.asList("aod-0102")), attributes(true, null));
        playUntil(() -> count("p2", "PLAYING") > 0);

        // The first player is paused by the takeover and has not played again, since it has only
        // one PLAYING.
        assertTrue(first.paused());
        assertFalse(second.paused());
        assertEquals(1, count("p1", "PLAYING"));
        // Both hold bandwidth: the first's is kept until it is removed or paused long.
        assertEquals(2, server.allocations().values().iterator().next().size());
    }

    @Test
    public void aPlayerTakenOverResumesWhereItStoppedAndItsNewPlayerGoesOnRemove() throws Exception {
        List<ShadowMediaPlayer> created = new ArrayList<>();
        // Every Android MediaPlayer made from here on is recorded, so the test can check at the
        // end that each was released.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> created.add(shadow));
        MediaPlayerV1 first = player("p1", MediaPlayerType.VOD);
        // The film in three parts of 1 s, paused half way through its second part.
        first.loadMedia(new ArrayList<>(Arrays.asList("vod-0202")), attributes(true, null));
        playUntil(() -> count("p1", "LOADED_META_DATA") == 2 && first.getCurrentTime() >= 500);
        first.pause();
        playUntil(() -> count("p1", "PAUSE") > 0);
        long pausedAt = first.getCurrentTime();
        MediaPlayerV1 second = player("p2", MediaPlayerType.AOD);
        second.loadMedia(new ArrayList<>(Arrays.asList("aod-0102")), attributes(true, null));
        playUntil(() -> count("p2", "PLAYING") > 0);

        // Counts are taken before the resume, so the checks below only see what happened after it.
        int before = created.size(), parts = count("p1", "LOADED_META_DATA"), playing = count("p1", "PLAYING");
        first.play();
        playUntil(() -> count("p1", "PLAYING") > playing);
        // The resume starts at the paused point or after it, never from the start.
        assertTrue(first.getCurrentTime() >= pausedAt);
        playUntil(() -> count("p1", "PLAYLIST_END") > 0);
        // Two new LOADED_META_DATA events come after the resume, one more than the single part
        // left, so the interrupted part is loaded anew and then the third part follows.
        assertEquals(2, count("p1", "LOADED_META_DATA") - parts);

        first.remove();
        playUntil(() -> count("p1", "REMOVE") > 0);
        // Every player made after the resume is in END once the remove is done, that is, released.
        for (ShadowMediaPlayer p : created.subList(before, created.size()))
            assertEquals(ShadowMediaPlayer.State.END, p.getState());
    }

    @Test
    public void removeEndsInTheRemoveEventAndReleasesTheBandwidth() throws Exception {
        MediaPlayerV1 player = player("p1", MediaPlayerType.VOD);
        player.loadMedia(new ArrayList<>(Arrays.asList("vod-0202")), attributes(true, null));
        playUntil(() -> count("p1", "PLAYING") > 0);
        // While playing, one allocation is open.
        assertEquals(1, server.allocations().size());

        player.remove();
        playUntil(() -> count("p1", "REMOVE") > 0);
        // The remove releases it: no allocation is left, one "fn=stop" request was made, and the
        // shared client is gone.
        assertTrue(server.allocations().isEmpty());
        assertEquals(1, requests("fn=stop"));
        assertNull(MediaManagerClient.getInstance());
    }

    @Test
    public void aPlaylistWithAnUnknownItemPlaysTheRestAndIsReleasedOnRemove() throws Exception {
        MediaPlayerV1 player = player("p1", MediaPlayerType.VOD);
        // vod-9999 is unknown to the server. autoPlay is false, so the test waits for READY, not
        // PLAYING.
        player.loadMedia(new ArrayList<>(Arrays.asList("vod-0201", "vod-9999")), attributes(false, null));
        playUntil(() -> count("p1", "READY") > 0);
        // The unknown item gives one WARNING and is dropped from the playlist, and the rest still
        // plays.
        assertEquals(1, count("p1", "WARNING"));
        assertEquals(Arrays.asList("vod-0201"), player.playlistGetInfo());

        player.remove();
        playUntil(() -> count("p1", "REMOVE") > 0);
        assertTrue(server.allocations().isEmpty());
        assertNull(MediaManagerClient.getInstance());
    }

    @Test
    public void aPlayerRemovedBeforeAnyLoadEndsInTheRemoveEvent() throws Exception {
        MediaPlayerV1 player = player("p1", MediaPlayerType.VOD);
        shadowOf(Looper.getMainLooper()).idle();

        player.remove();
        playUntil(() -> count("p1", "REMOVE") > 0);
        // Nothing was ever allocated, so the remove sends no release request.
        assertEquals(0, requests("fn=stop"));
        assertNull(MediaManagerClient.getInstance());
    }

    @Test
    public void aRemovedPlayerLetsGoOfItsAircraftEvents() throws Exception {
        MediaPlayerV1 player = player("p1", MediaPlayerType.VOD);
        shadowOf(Looper.getMainLooper()).idle();
        player.loadMedia(new ArrayList<>(Arrays.asList("vod-0201")), attributes(true, null));
        playUntil(() -> count("p1", "PLAYING") > 0);
        // Playing subscribes the player to both PA and decompression events on the aircraft
        // server.
        Looping.until(() -> aircraft.subscribed(EventServer.PA) && aircraft.subscribed(EventServer.DECOMPRESSION));

        player.remove();
        playUntil(() -> count("p1", "REMOVE") > 0);
        // After the remove both subscriptions are gone.
        Looping.until(() -> !aircraft.subscribed(EventServer.PA) && !aircraft.subscribed(EventServer.DECOMPRESSION));
    }

    @Test
    public void aPaLocksAndPausesAPlayingPlayerAndItsEndUnlocksIt() throws Exception {
        MediaPlayerV1 player = player("p1", MediaPlayerType.VOD);
        player.loadMedia(new ArrayList<>(Arrays.asList("vod-0201")), attributes(true, null));
        playUntil(() -> count("p1", "PLAYING") > 0);
        Looping.until(() -> aircraft.subscribed(EventServer.PA));

        // pa(1) starts a PA and pa(0) ends it.
        aircraft.pa(1);
        playUntil(() -> player.paused());
        long lockedAt = player.getCurrentTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(lockedAt, player.getCurrentTime());
        // A play during the PA may throw or be ignored. Either way the player must still be paused
        // half a second later.
        try {
            player.play();
        } catch (MediaPlayerV1Exception locked) {
            // A locked player refuses play.
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.paused());

        aircraft.pa(0);
        // The end of the PA resumes the player without any call from the test.
        playUntil(() -> !player.paused());
        playUntil(() -> count("p1", "PLAYLIST_END") > 0);
        assertEquals(0, count("p1", "ERROR"));
    }

    @Test
    public void aShuffledPlaylistStaysOnPreviousAtItsStartAndEndsAfterItsLastItem() throws Exception {
        MediaPlayerV1 player = player("p1", MediaPlayerType.AOD);
        player.loadMedia(new ArrayList<>(Arrays.asList("aod-0101", "aod-0102")), attributes(false, null));
        playUntil(() -> count("p1", "READY") > 0);
        // Shuffle is turned on before the first play.
        player.playlistSetShuffleMode(true);
        player.play();
        playUntil(() -> count("p1", "PLAYING") > 0);

        player.playlistPlayPrevious();
        // Previous on the first item stays at index 0 and restarts it.
        assertEquals(0, player.playlistGetCurrentItemIndex());
        playUntil(() -> count("p1", "PLAYLIST_END") > 0);
        // Three PLAYING events are counted: the first item, its restart, and then the second item.
        assertEquals(3, count("p1", "PLAYING"));
    }

    @Test
    public void aPaEndedWithinNinetySecondsKeepsTheBandwidth() throws Exception {
        MediaPlayerV1 player = player("p1", MediaPlayerType.VOD);
        player.loadMedia(new ArrayList<>(Arrays.asList("vod-0201")), attributes(true, null));
        playUntil(() -> count("p1", "PLAYING") > 0);
        Looping.until(() -> aircraft.subscribed(EventServer.PA));
        aircraft.pa(1);
        playUntil(() -> count("p1", "PAUSE") > 0);
        // The 90 s window below is measured from the start of the PA, not from the later pause.
        long paStart = SystemClock.uptimeMillis();
        aircraft.pa(0);
        playUntil(() -> count("p1", "PLAYING") > 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        player.pause();
        playUntil(() -> count("p1", "PAUSE") > 1);

        // 90 s after the PA began, but not after the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(paStart + 90500 - SystemClock.uptimeMillis()));
        player.play();
        playUntil(() -> count("p1", "PLAYING") > 2);
        // The later pause restarted the window, so the bandwidth is kept and no second "fn=start"
        // request is made.
        assertEquals(1, requests("fn=start"));
    }

    @Test
    public void aPaDuringADecompressionLeavesThePlayerLockedUntilBothAreOver() throws Exception {
        MediaPlayerV1 player = player("p1", MediaPlayerType.VOD);
        player.loadMedia(new ArrayList<>(Arrays.asList("vod-0201")), attributes(true, null));
        playUntil(() -> count("p1", "PLAYING") > 0);
        Looping.until(() -> aircraft.subscribed(EventServer.PA) && aircraft.subscribed(EventServer.DECOMPRESSION));

        aircraft.decompression(true);
        playUntil(() -> player.paused());
        aircraft.pa(1);
        // The PA ends while the decompression still holds the lock, so the player stays paused
        // until the decompression ends too.
        aircraft.pa(0);
        aircraft.decompression(false);
        playUntil(() -> !player.paused());
        playUntil(() -> count("p1", "PLAYLIST_END") > 0);
        assertEquals(0, count("p1", "ERROR"));
    }

    @Test
    public void editsAndWalksThePlaylistAndGoesFullScreen() throws Exception {
        MediaPlayerV1 player = player("p1", MediaPlayerType.VOD);
        player.loadMedia(new ArrayList<>(Arrays.asList("vod-0201")), attributes(false, null));
        playUntil(() -> count("p1", "READY") > 0);

        player.playlistAddItemByMediaURI(new ArrayList<>(Arrays.asList("vod-0202", "vod-0301")));
        playUntil(() -> count("p1", "PLAYLIST_CHANGE") > 1);
        assertEquals(Arrays.asList("vod-0201", "vod-0202", "vod-0301"), player.playlistGetInfo());
        // Removing an item that is in the playlist returns true and shortens the list at once.
        assertTrue(player.playlistRemoveItemByMediaURI("vod-0301"));
        assertEquals(Arrays.asList("vod-0201", "vod-0202"), player.playlistGetInfo());

        player.playlistPlayItemByIndex(1);
        playUntil(() -> count("p1", "PLAYING") > 0);
        assertEquals(1, player.playlistGetCurrentItemIndex());
        // Previous from index 1 goes back to index 0, and next then goes to index 1 again. Each
        // step gives a new PLAYING.
        player.playlistPlayPrevious();
        playUntil(() -> count("p1", "PLAYING") > 1);
        assertEquals(0, player.playlistGetCurrentItemIndex());
        player.playlistPlayNext();
        playUntil(() -> count("p1", "PLAYING") > 2);
        assertEquals(1, player.playlistGetCurrentItemIndex());

        player.playlistSetRepeatMode(1);
        assertEquals(1, player.playlistGetRepeatMode());
        player.playlistSetShuffleMode(true);
        assertTrue(player.playlistGetShuffleMode());
        player.playlistSetShuffleMode(false);

        assertTrue(player.requestFullScreen());
        playUntil(() -> count("p1", "FULL_SCREEN_CHANGE") > 0
                && MediaPlayerFullScreenType.FULL_SCREEN.getScreenType().equals(last("p1", "FULL_SCREEN_CHANGE").data.getString("displayState")));
        assertTrue(player.isFullScreen());
        assertTrue(player.cancelFullScreen());
        // Leaving full screen is only checked through isFullScreen, after the cancel call has
        // returned true.
        playUntil(() -> !player.isFullScreen());
        assertEquals(0, count("p1", "ERROR"));
    }
}
