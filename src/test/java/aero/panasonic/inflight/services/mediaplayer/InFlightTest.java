/*
 * Robolectric tests of InFlight.initService. Each test asks for services by class name on a
 * started activity, runs the main looper so the answers arrive, and then checks what the callback
 * received. The tests cover a service of each kind coming back under its name, two pending
 * requests each getting their own answer, and a media player's parent activity being cleared when
 * that activity is destroyed.
 */
package aero.panasonic.inflight.services.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import aero.panasonic.inflight.services.shellapp.ShellAppV1;
import aero.panasonic.inflight.services.systemevents.SystemV1;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InFlightTest {

    @Test
    public void servicesAreHandedBackByName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Map<String, Object> services = new HashMap<>();
        IInFlightCallback callback = new IInFlightCallback() {
            @Override
            public void InFlightInitServiceComplete(Object service, String name) {
                services.put(name, service);
            }
        };
        InFlight inFlight = new InFlight();
        inFlight.initService(activity, "ShellAppV1", "shell", callback);
        inFlight.initService(activity, "MediaPlayerV1", "player", callback);
        inFlight.initService(activity, "SystemV1", "system", callback);
        // The callbacks are only called once the queued main-thread work runs, so the looper is
        // idled before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The callback stores each service under the class name it was asked for, not under the
        // tag, so three names give three entries.
        assertEquals(3, services.size());
        assertTrue(services.get("ShellAppV1") instanceof ShellAppV1);
        assertTrue(services.get("MediaPlayerV1") instanceof MediaPlayerV1);
        assertTrue(services.get("SystemV1") instanceof SystemV1);
        // The shell service is a fragment added to the activity under the tag passed to
        // initService, here "shell".
        assertEquals(services.get("ShellAppV1"), activity.getFragmentManager().findFragmentByTag("shell"));
    }

    @Test
    public void eachCallerGetsItsOwnServiceWhenTwoAskBeforeTheAnswersRun() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Object[] shell = new Object[1];
        final Object[] system = new Object[1];
        // Both requests are made before the looper runs, so both answers are pending at once and
        // must not be swapped.
        InFlight inFlight = new InFlight();
        inFlight.initService(activity, "ShellAppV1", "shell", new IInFlightCallback() {
            @Override
            public void InFlightInitServiceComplete(Object service, String name) {
                shell[0] = service;
            }
        });
        inFlight.initService(activity, "SystemV1", "system", new IInFlightCallback() {
            @Override
            public void InFlightInitServiceComplete(Object service, String name) {
                system[0] = service;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shell[0] instanceof ShellAppV1);
        assertTrue(system[0] instanceof SystemV1);
    }

    @Test
    public void aPlayerLetsGoOfItsActivityWhenTheActivityIsDestroyed() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        new InFlight().initService(screen.get(), "MediaPlayerV1", "player", new IInFlightCallback() {
            @Override
            public void InFlightInitServiceComplete(Object service, String name) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // getParentActivity is static, so it shows the activity that was current when the player
        // was made.
        assertSame(screen.get(), MediaPlayerV1.getParentActivity());

        // Destroying goes through pause and stop, as a real screen would, and the player must drop
        // its reference at the end.
        screen.pause().stop().destroy();
        assertNull(MediaPlayerV1.getParentActivity());
    }
}
