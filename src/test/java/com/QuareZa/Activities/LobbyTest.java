/*
 * Checks the in-flight entertainment lobby's launch button against the Wi-Fi network the host
 * reports. Each test sets the network with connectToWifi, then builds and resumes the lobby and
 * clicks the button. It then reads either the dialog that was shown or the next activity the lobby
 * started.
 */
package com.QuareZa.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.QuareZa.R;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {

    @Test
    public void offTheInFlightWifiTheLobbySaysToConnect() {
        AppHost.connectToWifi("\"Home network\"");
        RougeIFELobbyActivity lobby = Robolectric.buildActivity(RougeIFELobbyActivity.class).setup().get();
        lobby.findViewById(R.id.launchPlayer).performClick();
        // Runs the main looper's pending tasks so that anything the click queued, such as the
        // dialog, has happened before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // No screen may start on the wrong network. The message only has to begin with the
        // not-connected sentence, so text after it may vary.
        assertNull(shadowOf(lobby).getNextStartedActivity());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.textView1);
        assertTrue(message.getText().toString().startsWith("You are not connected to the in-flight Wi-Fi."));
    }

    @Test
    public void onTheInFlightWifiTheLobbyOpensTheScreen() {
        AppHost.connectToWifi(AppStartTest.IN_FLIGHT_SSID);
        RougeIFELobbyActivity lobby = Robolectric.buildActivity(RougeIFELobbyActivity.class).setup().get();
        lobby.findViewById(R.id.launchPlayer).performClick();

        assertEquals(RougeIFEActivity.class.getName(), shadowOf(lobby).getNextStartedActivity().getComponent().getClassName());
    }
}
