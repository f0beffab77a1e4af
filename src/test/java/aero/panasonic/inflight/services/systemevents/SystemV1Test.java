/*
 * Runs SystemV1 end to end under Robolectric. Each test starts an EventServer on a free port, or
 * picks a port with no listener, and points the SDK at it through the ife.events.host and
 * ife.events.port properties. It then binds IFEService with AppHost and takes SystemV1 from the
 * initService callback. Subscriptions are checked on the server by polling with Looping.until.
 * Events the server emits are checked as local broadcasts, which one receiver per test collects in
 * arrival order. tearDown unbinds, stops the server and restores both properties.
 */
package aero.panasonic.inflight.services.systemevents;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import aero.panasonic.inflight.services.mediaplayer.IInFlightCallback;
import aero.panasonic.inflight.services.mediaplayer.InFlight;
import aero.panasonic.inflight.services.utils.IFEService;
import aero.panasonic.inflight.services.utils.SystemV1Events;

import com.QuareZa.Looping;

import events.EventServer;

import host.AppHost;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Job S9 through the SDK as the app joins it: SystemV1 from InFlight.initService, its subscriptions
 * carried by the app's IFEService to the aircraft event-server stand-in, and the stand-in's events
 * back as SystemV1 broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemV1Test {
    /**
     * Only local broadcasts with exactly this action reach the receiver, so the list holds
     * SystemV1 events alone.
     */
    private static final String ACTION = "aero.panasonic.inflight.services.systemV1.SYSTEM_EVENT";

    /**
     * Appended to by the receiver and drained from the front by assertBroadcast, so it always
     * holds the unchecked broadcasts, oldest first.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    private Activity activity;
    private EventServer server;
    private ServiceController<IFEService> service;
    /**
     * Read when the test instance is built, before systemV1 overwrites the properties, so tearDown
     * can put back what the JVM had; null means the property was unset.
     */
    private final String host = System.getProperty("ife.events.host");
    private final String port = System.getProperty("ife.events.port");

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered before any SystemV1 exists, so no broadcast sent while subscribing is missed.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(receiver, new IntentFilter(ACTION));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(receiver);
        // service and server stay null in tests that never set them (the unreachable-server test
        // starts no server), hence the checks.
        if (service != null)
            service.destroy();
        if (server != null)
            server.stop();
        restore("ife.events.host", host);
        restore("ife.events.port", port);
    }

    @Test
    public void paAndDecompressionArriveAsBroadcasts() throws Exception {
        // startServer binds port 0, so the OS picks a free port, which is then handed to systemV1.
        SystemV1 system = systemV1(startServer());
        system.subscribe(Arrays.asList(SystemV1Events.PA, SystemV1Events.DECOMPRESSION));
        // Subscribing travels through the service asynchronously; waiting until the server records
        // both makes the events below go out only once it has them.
        Looping.until(() -> server.subscribed(EventServer.PA) && server.subscribed(EventServer.DECOMPRESSION));

        // Each server call must give exactly one broadcast, taken in order by assertBroadcast: PA
        // 1 then 0 shows both values pass, and decompression(true) arrives as state 1.
        server.pa(1);
        assertBroadcast("PA", 1);
        server.pa(0);
        assertBroadcast("PA", 0);
        server.decompression(true);
        assertBroadcast("Decompression", 1);
    }

    @Test
    public void unsubscribedEventNoLongerArrives() throws Exception {
        SystemV1 system = systemV1(startServer());
        system.subscribe(Arrays.asList(SystemV1Events.PA, SystemV1Events.DECOMPRESSION));
        Looping.until(() -> server.subscribed(EventServer.PA));

        // Once PA is gone at the server, a PA event and then a decompression event are sent; the
        // first broadcast must be Decompression, and the size check shows no PA broadcast was
        // queued.
        system.unSubscribe(Collections.singletonList(SystemV1Events.PA));
        Looping.until(() -> !server.subscribed(EventServer.PA));
        server.pa(1);
        server.decompression(true);
        assertBroadcast("Decompression", 1);
        assertEquals(0, broadcasts.size());
    }

    @Test
    public void unsubscribingOneEventThenTheOtherUnsubscribesBothAtTheServer() throws Exception {
        SystemV1 system = systemV1(startServer());
        system.subscribe(Arrays.asList(SystemV1Events.PA, SystemV1Events.DECOMPRESSION));
        Looping.until(() -> server.subscribed(EventServer.PA) && server.subscribed(EventServer.DECOMPRESSION));

        // Each single-event unSubscribe has to reach the server on its own; the test only ends
        // once both subscriptions are gone there.
        system.unSubscribe(Collections.singletonList(SystemV1Events.PA));
        Looping.until(() -> !server.subscribed(EventServer.PA));
        system.unSubscribe(Collections.singletonList(SystemV1Events.DECOMPRESSION));
        Looping.until(() -> !server.subscribed(EventServer.DECOMPRESSION));
    }

    @Test
    public void networkUnavailableWhenServerUnreachable() throws Exception {
        int closed;
        // Binding port 0 on loopback and closing the socket at once yields a port that was free a
        // moment ago and now has no listener, so connecting to it fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        SystemV1 system = systemV1(closed);
        system.subscribe(Collections.singletonList(SystemV1Events.LOCAL_NETWORK_AVAILABILITY));
        // With nothing to connect to, subscribing to local network availability must yield a
        // broadcast with state 0.
        assertBroadcast("Network_Availability", 0);
    }

    private int startServer() throws Exception {
        // Stored in the field so tearDown stops it even when an assertion fails later.
        server = EventServer.start(0);
        return server.port();
    }

    /** Points the SDK at 127.0.0.1:port, binds its service and gets SystemV1 as the app does. */
    private SystemV1 systemV1(int port) {
        // Set before the service is bound and initService is called, so they are in place whenever
        // the SDK reads them.
        System.setProperty("ife.events.host", "127.0.0.1");
        System.setProperty("ife.events.port", String.valueOf(port));
        service = AppHost.bindInFlightService();
        // A one-element array lets the anonymous callback hand its result out, since a captured
        // local must be effectively final.
        final SystemV1[] system = new SystemV1[1];
        // The second argument comes back as serviceInstanceId on every broadcast, which
        // assertBroadcast checks.
        new InFlight().initService(activity, "SystemV1", "system", new IInFlightCallback() {
            @Override
            public void InFlightInitServiceComplete(Object object, String name) {
                system[0] = (SystemV1) object;
            }
        });
        // The callback runs later, so this polls until it has stored the instance.
        Looping.until(() -> system[0] != null);
        return system[0];
    }

    private static void restore(String key, String value) {
        // A property unset before the test is cleared, not set, because System.setProperty throws
        // on a null value.
        if (value == null)
            System.clearProperty(key);
        else
            System.setProperty(key, value);
    }

    /** Waits for the next broadcast and checks it, then drops it. */
    private void assertBroadcast(String eventName, int state) {
        Looping.until(() -> !broadcasts.isEmpty());
        // Removing index 0 keeps the checks in arrival order.
        Intent intent = broadcasts.remove(0);
        Bundle data = intent.getBundleExtra("data");
        assertEquals(eventName, intent.getStringExtra("eventName"));
        // The default of -1 makes a missing state key fail the check instead of reading as 0.
        assertEquals(state, data.getInt("state", -1));
        assertEquals("system", intent.getStringExtra("serviceInstanceId"));
    }
}
