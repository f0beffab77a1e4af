/*
 * Shows the in-flight entertainment lobby: a description built from two HTML string resources, and
 * a launch button that gets a French background for French locales. Pressing the button opens
 * RougeIFEActivity only when the current Wi-Fi SSID matches the onboard network's prefix.
 * Otherwise an OK dialog explains that Wi-Fi connection is required.
 */
package com.QuareZa.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.QuareZa.Dialogs.OkDialogFragment;
import com.QuareZa.Framework.ActionBarActivityBase;
import com.QuareZa.R;
import com.QuareZa.Utils.NavigationUtils;

import java.util.Locale;

public class RougeIFELobbyActivity extends ActionBarActivityBase {

    public static Intent createOpeningIntent(Context context) {
        Intent intent = new Intent(context, RougeIFELobbyActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rouge_ife_lobby);
        TextView description = (TextView)findViewById(R.id.txt_rougeDesc);
        // The two resources are concatenated before HTML parsing, so markup can span both.
        description.setText(Html.fromHtml(getString(R.string.rouge_desc) + getString(R.string.connect_to_rouge)));
        Button btn = (Button)findViewById(R.id.launchPlayer);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptToLaunchIFE();
            };
        });
        Locale current = getResources().getConfiguration().locale;
        // Only the language code is compared, so any French region matches.
        if(current.getLanguage().equals(new Locale("fr").getLanguage())){
            btn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.launch_button_fr));
        }
    }
    @Override
    protected String getActionBarTitle() {
        return getResources().getText(R.string.title_activity_ife_lobby).toString();
    }

    /**
     * Normalizes the SSID by lowercasing it and removing spaces and the double quotes the platform
     * may wrap around it, then tests a fixed prefix. With no Wi-Fi manager, connection info or
     * SSID, the empty string fails the test.
     */
    public static boolean isOnAirCanadaRougeWifi(Activity act) {
        WifiManager wifiMgr = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = (wifiMgr!=null) ? wifiMgr.getConnectionInfo() : null;
        String currentSSID = ((wifiInfo!=null) && (wifiInfo.getSSID()!=null)) ? wifiInfo.getSSID().toLowerCase() : "";
        currentSSID = currentSSID.replace(" ", "");
        currentSSID = currentSSID.replace("\"", "");
        Log.i("AirCanada","attemptToLaunchIFE: currently connected to SSID: " + currentSSID);
        return (currentSSID.startsWith("aircanadarouge"));
    }

    private void attemptToLaunchIFE() {
        if (!isOnAirCanadaRougeWifi(this)) {

            OkDialogFragment dlg = new OkDialogFragment();
            dlg._message = getString(R.string.rouge_error_wifi);
            dlg.show(getFragmentManager(), "");
        } else {
            // Creating this intent resets the player's splash flag, so the splash shows again.
            Intent intent = RougeIFEActivity.createOpeningIntent(this);
            NavigationUtils.NavigateToActivity(RougeIFELobbyActivity.this, intent);
        }
    }

}
