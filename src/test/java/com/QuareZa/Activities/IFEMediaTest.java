/*
 * Loads media players into the portal page through ifapi.avod calls. It checks what comes back:
 * the events the page receives, durations, playback position, playlist index, display state and,
 * with a skin, the native controls drawn over the player. open starts an event server whose host
 * and port go into system properties, registers the media server's file URLs with the decoder,
 * binds the in-flight service and opens the IFE screen from the lobby; close shuts these down in
 * roughly the reverse order. Events are read back from Page.Scripts.RUN, the scripts run in the
 * page, which is cleared before the screen opens. Playback moves on the main looper's clock, so
 * playUntil advances that clock in steps while it polls a condition.
 */
package com.QuareZa.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import aero.panasonic.inflight.services.mediaplayer.MediaPlayers;
import aero.panasonic.inflight.services.utils.IFEService;

import com.QuareZa.Looping;
import com.QuareZa.Page;

import events.EventServer;

import host.AppHost;
import host.MediaDecoder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import media.MediaManagerServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The portal's media API from the IFE screen as the lobby opens it: a player the page loads
 * through ifapi.avod.*, its media from the media-manager stand-in, its events back in the page,
 * and a skin's controls driving it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class IFEMediaTest {
    /**
     * Arguments naming only the video player, for calls that take just a player id.
     */
    private static final String VIDEO1 = "{\"player_id\":\"video1\"}";

    private EventServer aircraft;
    private MediaManagerServer media;
    private ServiceController<IFEService> service;
    private ActivityController<RougeIFEActivity> controller;
    private RougeIFEActivity screen;
    private Page portal;

    @Before
    public void open() throws Exception {
        aircraft = EventServer.start(0);
        // The event server's address reaches the app through these two properties; close puts the
        // host back and clears the port.
        System.setProperty("ife.events.host", aircraft.host());
        System.setProperty("ife.events.port", String.valueOf(aircraft.port()));
        media = MediaManagerServer.startForSdk();
        MediaDecoder.register(media.fileUrls());
        service = AppHost.bindInFlightService();
        // Clearing the recorded scripts first keeps events and sent from seeing scripts of an
        // earlier test.
        Page.Scripts.RUN.clear();
        controller = IFEScreenTest.fromTheLobby();
        screen = controller.get();
        portal = Page.portal(screen);
        // started then finished report a complete page load. The four seconds of looper time that
        // follow let the loading veil give way, as IFEScreenTest checks, before the portal is
        // used.
        portal.started();
        portal.finished();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @After
    public void close() throws Exception {
        // Closing the screen removes the players; the media manager is told before the service goes.
        controller.pause().stop().destroy();
        // Waits until MediaPlayers reports its players released before DRM, the image queues and
        // the service are shut down.
        playUntil(MediaPlayers::released);
        MediaPlayers.shutDownDrm();
        Page.endImageQueues();
        service.destroy();
        media.stop();
        aircraft.stop();
        // Restores the loopback host and drops the port, so a later test does not inherit this
        // server's address.
        System.setProperty("ife.events.host", "127.0.0.1");
        System.clearProperty("ife.events.port");
    }

    private static void playUntil(BooleanSupplier condition) {
        Looping.until(() -> {
            // Each poll first runs 100 ms of main-looper time, so timed playback work can progress
            // between checks; Looping.until decides how long polling goes on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The events the page was sent for a player, by their names in the page. */
    private static List<String> events(String player) {
        List<String> names = new ArrayList<>();
        // Prefix of a dispatch call for this player, ending at the opening quote of the event
        // name.
        String call = "ifapiDispatchEvent(\"" + player + "\", \"";
        // Walks a copy of RUN, so scripts recorded during the loop do not change the list being
        // iterated.
        for (String script : new ArrayList<>(Page.Scripts.RUN)) {
            int at = script.indexOf(call);
            if (at >= 0)
                names.add(script.substring(at + call.length(), script.indexOf('"', at + call.length())));
        }
        return names;
    }

    /** Whether a script run in the page held this text. */
    private static boolean sent(String text) {
        for (String script : new ArrayList<>(Page.Scripts.RUN))
            if (script.contains(text))
                return true;
        return false;
    }

    private String load(String skin) throws Exception {
        // One vod player, video1, with a single media URI and a 320 by 180 viewport.
        JSONObject args = new JSONObject("{\"player_id\":\"video1\",\"mediaURIs\":[\"vod-0201\"],\"viewport\":[0,0,320,180],\"mediaPlayerType\":\"vod\"}");
        if (skin != null)
            args.put("JSONObject", skin);
        return portal.call("ifapi.avod.load", args.toString(), "1");
    }

    @Test
    public void anAvodLoadThenPlaySendsThePlayersEventsToThePage() throws Exception {
        load(null);
        // Play is only called after the page has been sent MEDIA_PLAYER_READY.
        playUntil(() -> events("video1").contains("MEDIA_PLAYER_READY"));

        portal.call("ifapi.avod.play", VIDEO1, "2");
        playUntil(() -> events("video1").contains("MEDIA_PLAYER_TIME_UPDATE"));
        // containsAll ignores order, so the check only requires that each of these events reached
        // the page at some point; the list is printed on failure.
        assertTrue(events("video1").toString(), events("video1").containsAll(List.of("MEDIA_PLAYER_SET_TO_PLAY",
                "MEDIA_PLAYER_LOADED_META_DATA", "MEDIA_PLAYER_DURATION_CHANGED", "MEDIA_PLAYER_PLAYING")));
        // Durations come back in milliseconds as a string, the way the 3 s radio item later
        // answers "3000".
        assertEquals("4000", portal.call("ifapi.avod.getDuration", VIDEO1, "3"));
        // Polls until the reported position passes zero, so the player's clock has actually moved.
        playUntil(() -> Long.parseLong(portal.call("ifapi.avod.getCurrentTime", VIDEO1, "4")) > 0);

        // Full screen turns the screen to landscape, as the IFE screen asks.
        portal.call("ifapi.avod.requestFullScreen", VIDEO1, "5");
        // The exact dispatch text, including its displayState payload, must have been run in the
        // page.
        playUntil(() -> sent("ifapiDispatchEvent(\"video1\", \"MEDIA_PLAYER_FULL_SCREEN_CHANGE\", {\"displayState\":\"fullscreen\"})"));
        assertEquals("fullscreen", portal.call("ifapi.avod.getDisplayState", VIDEO1, "6"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
    }

    private static final String RADIO1 = "{\"player_id\":\"radio1\"}";

    /** An audio playlist of aod-0102 (3 s) and aod-0101 (2 s), playing its first item. */
    private void playTheRadio() {
        // autoplay true starts the first item without a play call; the URIs are listed in playlist
        // order, aod-0102 at index 0.
        portal.call("ifapi.avod.load", "{\"player_id\":\"radio1\",\"mediaURIs\":[\"aod-0102\",\"aod-0101\"],"
                + "\"viewport\":[0,0,320,60],\"mediaPlayerType\":\"aod\",\"autoplay\":true}", "1");
        playUntil(() -> events("radio1").contains("MEDIA_PLAYER_PLAYING"));
    }

    @Test
    public void twoPlayersLoadedTogetherEachPlayTheirOwnMediaAndSendTheirOwnEvents() throws Exception {
        load(null);
        playTheRadio();
        // The radio reports its own first item's 3000 ms even though video1 was loaded before it.
        assertEquals("3000", portal.call("ifapi.avod.getDuration", RADIO1, "2"));
        portal.call("ifapi.avod.play", VIDEO1, "3");
        // video1 then plays and reports its own 4000 ms, so the two players keep separate media
        // and events.
        playUntil(() -> events("video1").contains("MEDIA_PLAYER_PLAYING")
                && "4000".equals(portal.call("ifapi.avod.getDuration", VIDEO1, "4")));
    }

    @Test
    public void aSeekInSecondsTakesThePlayerThatManySecondsIn() throws Exception {
        playTheRadio();
        // Two seconds in, which getCurrentTime below reports as at least 2000 milliseconds.
        portal.call("ifapi.avod.seek", "{\"player_id\":\"radio1\",\"seconds\":2}", "2");
        // The player's clock stands still here, so only the seek can take it there.
        Looping.until(() -> Long.parseLong(portal.call("ifapi.avod.getCurrentTime", RADIO1, "3")) >= 2000);
    }

    @Test
    public void theCurrentIndexFollowsThePlayingItemWhenItemsComeOrGoAheadOfIt() throws Exception {
        playTheRadio();
        // Inserting aod-0101 at index 0 puts it ahead of the playing aod-0102.
        portal.call("ifapi.avod.playlistAddItemByMediaURI", "{\"player_id\":\"radio1\",\"mediaURIs\":[\"aod-0101\"],\"index\":0}", "2");
        // Splitting the playlist info on "aod-" gives one more piece than there are URIs: three
        // URIs give four pieces.
        playUntil(() -> portal.call("ifapi.avod.playlistGetInfo", RADIO1, "2").split("aod-").length == 4);
        // The playing aod-0102 has moved from index 0 to index 1.
        assertEquals("1", portal.call("ifapi.avod.playlistGetCurrentItemIndex", RADIO1, "3"));

        portal.call("ifapi.avod.playlistRemoveItemByIndex", "{\"player_id\":\"radio1\",\"index\":0}", "4");
        // Removing the inserted item moves the playing item back to 0. The duration stays 3000
        // because aod-0102 is still the one playing.
        assertEquals("0", portal.call("ifapi.avod.playlistGetCurrentItemIndex", RADIO1, "5"));
        assertEquals("3000", portal.call("ifapi.avod.getDuration", RADIO1, "6"));

        portal.call("ifapi.avod.playlistPlayNext", RADIO1, "7");
        // playNext moves on to aod-0101, whose 2000 ms duration marks the change, at index 1.
        playUntil(() -> "2000".equals(portal.call("ifapi.avod.getDuration", RADIO1, "8")));
        assertEquals("1", portal.call("ifapi.avod.playlistGetCurrentItemIndex", RADIO1, "9"));
    }

    @Test
    public void removingThePlayingLastItemLeavesTheNewLastItemToPlay() throws Exception {
        playTheRadio();
        portal.call("ifapi.avod.playlistPlayNext", RADIO1, "2");
        // The player is now on the last item, aod-0101, at index 1.
        playUntil(() -> "2000".equals(portal.call("ifapi.avod.getDuration", RADIO1, "3")));

        portal.call("ifapi.avod.playlistRemoveItemByIndex", "{\"player_id\":\"radio1\",\"index\":1}", "4");
        // Two pieces means exactly one URI remains.
        playUntil(() -> portal.call("ifapi.avod.playlistGetInfo", RADIO1, "5").split("aod-").length == 2);
        assertEquals("0", portal.call("ifapi.avod.playlistGetCurrentItemIndex", RADIO1, "6"));
        portal.call("ifapi.avod.play", RADIO1, "7");
        // The remaining item is aod-0102 at index 0, so playing reports its 3000 ms.
        playUntil(() -> "3000".equals(portal.call("ifapi.avod.getDuration", RADIO1, "8")));
    }

    private String skin() {
        // Each button's up, down and disabled states are 48-pixel squares clipped at x 0, 48 and
        // 96 of one image, loaded relative to the media server's skin URL. Play and pause share
        // left 6, top 6, so only one of them is meant to show at a time.
        return """
            {"baseUrl": "%s",
             "assets": {
              "playUp": {"type": "bitmapFile", "url": "play.png", "clip": [0, 0, 48, 48]},
              "playDown": {"type": "bitmapFile", "url": "play.png", "clip": [48, 0, 48, 48]},
              "playOff": {"type": "bitmapFile", "url": "play.png", "clip": [96, 0, 48, 48]},
              "pauseUp": {"type": "bitmapFile", "url": "pause.png", "clip": [0, 0, 48, 48]},
              "pauseDown": {"type": "bitmapFile", "url": "pause.png", "clip": [48, 0, 48, 48]},
              "pauseOff": {"type": "bitmapFile", "url": "pause.png", "clip": [96, 0, 48, 48]},
              "stopUp": {"type": "bitmapFile", "url": "stop.png", "clip": [0, 0, 48, 48]},
              "stopDown": {"type": "bitmapFile", "url": "stop.png", "clip": [48, 0, 48, 48]},
              "stopOff": {"type": "bitmapFile", "url": "stop.png", "clip": [96, 0, 48, 48]},
              "bar": {"type": "color", "color": "#202020", "alpha": "0.8"},
              "time": {"type": "fontFormat", "font": "sans", "fontSize": 12, "color": "#ffffff"}
             },
             "widgets": [
              {"type": "widget", "id": "controls", "height": "60", "percentWidth": "100", "verticalAlign": "bottom",
               "backgroundAsset": "bar", "widgets": [
                {"type": "playButton", "width": "48", "height": "48", "left": "6", "top": "6",
                 "states": {"upAsset": "playUp", "downAsset": "playDown", "disabledAsset": "playOff"}},
                {"type": "pauseButton", "width": "48", "height": "48", "left": "6", "top": "6",
                 "states": {"upAsset": "pauseUp", "downAsset": "pauseDown", "disabledAsset": "pauseOff"}},
                {"type": "stopButton", "width": "48", "height": "48", "left": "60", "top": "6",
                 "states": {"upAsset": "stopUp", "downAsset": "stopDown", "disabledAsset": "stopOff"}},
                {"type": "durationLabel", "width": "60", "height": "20", "left": "114", "top": "20", "fontAsset": "time"}
              ]}
             ]}
            """.formatted(media.skinUrl());
    }

    /** The skin's buttons, in the order the skin gives them. */
    private List<ImageButton> buttons() {
        List<ImageButton> found = new ArrayList<>();
        collect(screen.findViewById(99996), ImageButton.class, found);
        return found;
    }

    /** The texts shown over the player. */
    private List<String> texts() {
        List<TextView> found = new ArrayList<>();
        collect(screen.findViewById(99996), TextView.class, found);
        List<String> texts = new ArrayList<>();
        for (TextView t : found)
            texts.add(t.getText().toString());
        return texts;
    }

    /**
     * Depth-first, parent before children, starting with the view itself. A null view or a view
     * that is not a group adds nothing below it.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    @Test
    public void aSkinnedPlayButtonStartsPlaybackAndThePauseButtonPausesIt() throws Exception {
        load(skin());
        // Buttons are used only after three have been built and the play button's drawable is a
        // StateListDrawable.
        playUntil(() -> events("video1").contains("MEDIA_PLAYER_READY") && buttons().size() == 3
                && buttons().get(0).getDrawable() instanceof StateListDrawable);
        ImageButton play = buttons().get(0), pause = buttons().get(1), stop = buttons().get(2);
        assertTrue(play.isShown());
        // Before playback, play is shown and pause, at the same spot, is not.
        assertFalse(pause.isShown());

        play.performClick();
        playUntil(() -> events("video1").contains("MEDIA_PLAYER_PLAYING") && pause.isShown());
        assertFalse(play.isShown());
        // The duration label shows the 4000 ms item as 00:04.
        assertTrue(texts().toString(), texts().contains("00:04"));

        pause.performClick();
        playUntil(() -> events("video1").contains("MEDIA_PLAYER_PAUSED"));
        // Pausing brings the play button back.
        assertTrue(play.isShown());

        stop.performClick();
        // Stop has its own button at left 60 and ends with MEDIA_PLAYER_STOPPED.
        playUntil(() -> events("video1").contains("MEDIA_PLAYER_STOPPED"));
    }

    @Test
    public void aSkinThatIsNotJsonStillLoadsThePlayer() throws Exception {
        load("not a skin");
        playUntil(() -> events("video1").contains("MEDIA_PLAYER_READY"));
    }

    @Test
    public void stopSubtitleAndSoundtrackButtonsInColoursStillRender() throws Exception {
        // Two changes to the skin: stop's down state uses the colour asset bar instead of a
        // bitmap, and a subtitle button and a soundtrack button drawn only in bar are added after
        // the duration label. The player must still become ready with five buttons.
        load(skin().replace("\"downAsset\": \"stopDown\"", "\"downAsset\": \"bar\"").replace("\"fontAsset\": \"time\"}", """
                "fontAsset": "time"},
                {"type": "SubtitleButton", "states": {"upAsset": "bar", "downAsset": "bar", "disabledAsset": "bar"}},
                {"type": "SoundtrackButton", "states": {"upAsset": "bar", "downAsset": "bar", "disabledAsset": "bar"}}"""));
        playUntil(() -> events("video1").contains("MEDIA_PLAYER_READY") && buttons().size() == 5);
    }

    @Test
    public void aClipWithNoHeightTakesTheWholeImage() throws Exception {
        // Every up-state clip [0, 0, 48, 48] gets height 0, because replace changes all three
        // occurrences for play, pause and stop. The buttons must still get state-list drawables.
        load(skin().replace("\"clip\": [0, 0, 48, 48]}", "\"clip\": [0, 0, 48, 0]}"));
        playUntil(() -> events("video1").contains("MEDIA_PLAYER_READY") && buttons().size() == 3
                && buttons().get(0).getDrawable() instanceof StateListDrawable);
    }
}
