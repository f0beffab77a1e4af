package com.QuareZa.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.QuareZa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {

    private static void connectTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void offTheInFlightWifiTheLobbySaysToConnect() {
        connectTo("\"Home network\"");
        RougeIFELobbyActivity lobby = Robolectric.buildActivity(RougeIFELobbyActivity.class).setup().get();
        lobby.findViewById(R.id.launchPlayer).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNull(shadowOf(lobby).getNextStartedActivity());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.textView1);
        assertTrue(message.getText().toString().startsWith("You are not connected to the in-flight Wi-Fi."));
    }

    @Test
    public void onTheInFlightWifiTheLobbyOpensTheScreen() {
        connectTo(AppStartTest.IN_FLIGHT_SSID);
        RougeIFELobbyActivity lobby = Robolectric.buildActivity(RougeIFELobbyActivity.class).setup().get();
        lobby.findViewById(R.id.launchPlayer).performClick();

        assertEquals(RougeIFEActivity.class.getName(), shadowOf(lobby).getNextStartedActivity().getComponent().getClassName());
    }
}
