package com.QuareZa.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.QuareZa.Dictionaries.Airports;
import com.QuareZa.Dictionaries.CabinNames;
import com.QuareZa.Dictionaries.DetailedStatuses;
import com.QuareZa.Dictionaries.Meals;
import com.QuareZa.Framework.ActivityAsyncTask;
import com.QuareZa.Framework.ActivityBase;
import com.QuareZa.R;
import com.QuareZa.Settings.Settings;
import com.QuareZa.Utils.NavigationUtils;

/**
 * Entry screen shown for at least SPLASH_DISPLAY_LENGTH ms while dictionaries and settings load in
 * the background, then replaced by the main screen.
 */
public class SplashActivity extends ActivityBase {
    
    /**
     * Minimum time on screen in milliseconds, counted from the start of onCreate.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Taken before any setup so the minimum display time also covers layout inflation and
        // loading.
        final long startTime = System.currentTimeMillis();

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must stay after requestWindowFeature, because window features cannot be requested once
        // content is set.
        setContentView(R.layout.activity_splash);
        
        TextView textVariant = (TextView)findViewById(R.id.textVariant);
        textVariant.setText("");
        
        TextView textCopyright = (TextView)findViewById(R.id.textView2);
        textCopyright.setText(Html.fromHtml(getString(R.string.splash_copyright)));
        
        // if we detect the the phone is connected to rogue wifi, jump right to rogue screen 
        // and don't bother trying to load anything else
        if(RougeIFELobbyActivity.isOnAirCanadaRougeWifi(this)) {
        	Intent openingIntent = RougeIFELobbyActivity.createOpeningIntent(this);
        	NavigationUtils.NavigateToActivityForResult(this, openingIntent, 0);
        	// Closing the splash keeps it out of the back stack, and none of the loading below
        	// runs on this path.
        	finish();
        }
        else {
	        new ActivityAsyncTask<Void, Void, Void>(this, false) {
	            @Override
	            protected Void doInBackground(Void params) throws Exception {
	            	// load airport synchronously
	            	
	            	try {
	            		Airports.initialize(SplashActivity.this);
	            	}
	            	catch(Exception ex) {
	            		// don't crash here; if something happens, we want to proceed even if airports load failed
	            		Log.e("FlightApp", "Exception", ex);
	            	}
	                
	                // load cabin names synchronously
	                CabinNames.initialize(SplashActivity.this);
	                // Unlike the airports load, failures from here on are not caught and end
	                // doInBackground with an exception.
	                DetailedStatuses.initialize(SplashActivity.this);
	                Meals.initialize(SplashActivity.this);
	                
	                Settings.load(SplashActivity.this);
	
	                return null;
	            }
	
	            protected void onPostExecute(Void result) {
	                super.onPostExecute(result);
	                
	                // For example, if loading finished 500 ms after startTime, timeToGo is 1500
	                // ms; after 2300 ms it is negative and the app starts at once.
	                long elapsedTime = System.currentTimeMillis() - startTime;
	                long timeToGo = SPLASH_DISPLAY_LENGTH - elapsedTime;
	                
	                if(timeToGo > 0) {
		                // display minimum splash for 2 sec
		                new Handler().postDelayed(new Runnable() {
		                    public void run() {
		                    	startTheApp();
		                    }
		                }, timeToGo);
	                } else {
	                	startTheApp();
	                }
	            }
	            
	            @Override
	            protected void onException(Exception ex ) {
	            	Log.e("FlightApp", "Exception", ex);
	            	
	            	// initialization failed: open the rogue screen if they are on rogue wifi,
	            	// otherwise the no-internet screen
	            	
	            	if(RougeIFELobbyActivity.isOnAirCanadaRougeWifi(SplashActivity.this)) {
	            		// open rogue wifi screen
			        	Intent openingIntent = RougeIFELobbyActivity.createOpeningIntent(SplashActivity.this);
			        	NavigationUtils.NavigateToActivityForResult(SplashActivity.this, openingIntent, 0);
	            	} else {
	            		// open no-wifi screen, tell them to connect
		                Intent i = new Intent(SplashActivity.this, NoInternetActivity.class);
		                // CLEAR_TOP returns to an existing NoInternetActivity in the task and
		                // drops the activities above it.
		                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                startActivity(i);
	            	}
	
	                // close this activity
	                finish();
	            }        
	
	        }.execute();
        
        }		// end if-else
        
        
    }
    
    /**
     * Closing the splash here means Back from the main screen does not return to it.
     */
    private void startTheApp() {
    	// Start your app main activity
        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        // close this activity
        finish();        	
    }
    
}
