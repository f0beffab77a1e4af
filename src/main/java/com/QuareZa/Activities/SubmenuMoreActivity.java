/*
 * Builds the More submenu screen: onCreate inflates the submenu layout and then wires its five
 * buttons. Four buttons pass a title string and a fixed web address to a NavigationUtils link
 * helper, and one opens RougeIFELobbyActivity for a result. Other screens reach this one through
 * createOpeningIntent instead of building their own intent.
 */
package com.QuareZa.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.QuareZa.Framework.ActionBarActivityBase;
import com.QuareZa.R;
import com.QuareZa.Utils.NavigationUtils;

public class SubmenuMoreActivity extends ActionBarActivityBase {
    
    /**
     * CLEAR_TOP means that if a SubmenuMoreActivity is already in the task, the activities above
     * it are cleared instead of a second copy being stacked on top.
     */
    public static Intent createOpeningIntent(Context context) {
        Intent i = new Intent(context, SubmenuMoreActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        return i;
    }
    
    /**
     * The title is read from a string resource on each call, so it follows the current locale; the
     * CharSequence is converted to a plain String.
     */
    protected String getActionBarTitle() {
        return getResources().getText(R.string.bnttext_more).toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.submenu_more);
        
        // Must run after setContentView, because the findViewById calls inside look up views of
        // the submenu layout and would return null before it is set, failing at the first
        // setOnClickListener.
        setupMenuButtons();
    }
    
    private void setupMenuButtons() {
        Button btnInformation = (Button)findViewById(R.id.buttonInformationAndServices);
        btnInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start the url activity for Information And Services
                NavigationUtils.openAirCanadaLink(
                        SubmenuMoreActivity.this,
                        getString(R.string.bnttext_more_informationAndServices), 
                        "http://m.airline.example/portal-web/mobile/static/info.html");  
            }
        });
        
        // Unlike the other buttons, this one starts an activity instead of a web page; request
        // code 0 is passed on through NavigationUtils.
        Button btnInflight = (Button)findViewById(R.id.buttonInflightEntertainment);
        btnInflight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openingIntent = RougeIFELobbyActivity.createOpeningIntent(SubmenuMoreActivity.this);
                NavigationUtils.NavigateToActivityForResult(SubmenuMoreActivity.this, openingIntent, 0);
            }
    
        });
        
        // The four web buttons all follow this pattern, so adding a page means a new button id in
        // submenu_more plus one more block like this.
        Button btnMobilePlus = (Button)findViewById(R.id.buttonMobilePlus);
        btnMobilePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start the url activity for mobile plus
                NavigationUtils.openAirCanadaLink(
                        SubmenuMoreActivity.this,
                        getString(R.string.bnttext_mobileplus), 
                        "https://services.airline.example/portal-web/mobile/proindex");                
            }
        });
        
        Button btnDelayed = (Button)findViewById(R.id.buttonDelayedCancelled);
        btnDelayed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start the url activity for delayed / cancelled
                NavigationUtils.openAirCanadaLink(
                        SubmenuMoreActivity.this,
                        getString(R.string.bnttext_more_delayedAndCancelled), 
                        "http://m.airline.example/portal-web/mobile/static/cdfs.html");                
            }
        });
        
        Button btnContact = (Button)findViewById(R.id.buttonContactUs);
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start the url activity for Contact Us
                NavigationUtils.openAirCanadaLink(
                        SubmenuMoreActivity.this,
                        getString(R.string.bnttext_more_contactUs),                         
                        "http://m.airline.example/portal-web/mobile/static/contact.html");
            }
        });
    }
}
