/*
 * Home screen: on creation it warns with a long toast when no network is reported, shows a
 * title-less layout, wires four menu buttons and then shows the upgrade dialog. Three buttons
 * build intents through the target activities' own createOpeningIntent factories and hand them to
 * NavigationUtils. The flight-status screen is opened for a result with request code 0. Check-in
 * has no activity of its own and goes to a web address through a NavigationUtils helper.
 */
package com.QuareZa.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.QuareZa.Dialogs.UpgradeDialogFragment;
import com.QuareZa.Dialogs.WelcomeDialogFragment;
import com.QuareZa.Framework.ActivityBase;
import com.QuareZa.R;
import com.QuareZa.Utils.NavigationUtils;
import com.QuareZa.Utils.NetworkUtils;
import com.QuareZa.Utils.StartupCheck;

public class MainActivity extends ActivityBase 
{
	private static Boolean _hasShownWhatsNew = false;	// We don't run this again if we get called more than once
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	 
		super.onCreate(savedInstanceState);
		testNetworkConnection();
		// requestWindowFeature has to run before setContentView, because Android throws once a
		// window feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		setupMenuButtons();
		showUpgradeDialog();
	}	  
	
	private void testNetworkConnection()
	{
		// The check only warns: creation carries on without a connection, so the menu still
		// appears offline.
		if (!NetworkUtils.isNetworkAvailable(this))
		{
        	Context context = getApplicationContext();
        	CharSequence text = getString(R.string.no_connection_toast);
        	int duration = Toast.LENGTH_LONG;

        	Toast toast = Toast.makeText(context, text, duration);
        	toast.show();
		}
	}
	
	private void setupMenuButtons()
	{

        // Each lookup is cast and used without a null check, so all four button IDs must exist in
        // activity_main or onCreate fails.
        Button buttonMyFlights = (Button) findViewById(R.id.buttonMyFlights);

        // Add action handler to trigger activity		
		buttonMyFlights.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = MyFlightsActivity.createOpeningIntent(MainActivity.this);
				NavigationUtils.NavigateToActivity(MainActivity.this, intent);
			}
	    });
		
        // Add action handler to trigger activity		
		Button buttonCheckIn = (Button) findViewById(R.id.buttonCheckIn);
		buttonCheckIn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// The button's own label text is passed along with the fixed address, and
				// NavigationUtils opens the page.
				NavigationUtils.openAirCanadaLink(MainActivity.this, getString(R.string.bnttext_checkin), "http://mci.airline.example/mci/start");
			}
	    });
		
		
        // Add action handler to trigger activity		
		Button buttonFlightStatus = (Button) findViewById(R.id.buttonFlightStatus);
	    buttonFlightStatus.setOnClickListener(new View.OnClickListener() 
	    {
			public void onClick(View v) 
			{
				Intent intent = FindFlightActivity.createOpeningIntent(MainActivity.this);
				// Request code 0 is the same one MyFlightsActivity uses when it opens this screen.
				NavigationUtils.NavigateToActivityForResult(MainActivity.this, intent, 0);				
			}
	    });
	    
        // Add action handler to trigger activity		
		Button buttonMore = (Button) findViewById(R.id.buttonMore);
		buttonMore.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = SubmenuMoreActivity.createOpeningIntent(MainActivity.this);
				NavigationUtils.NavigateToActivity(MainActivity.this, intent);
			}
	    });
	    
	}
	
	private void showWhatsNewDialog()
	{
		StartupCheck.AppStart startMode = StartupCheck.checkAppStart(this);	
		if ((startMode == StartupCheck.AppStart.FIRST_TIME || startMode == StartupCheck.AppStart.FIRST_TIME_VERSION) && !_hasShownWhatsNew)
		{	
			WelcomeDialogFragment dlg = new WelcomeDialogFragment();
			dlg.show(getFragmentManager(), "");
			_hasShownWhatsNew = true;
		}
	}
	
	private void showUpgradeDialog()
	{
		// Nothing guards this call, so a new upgrade dialog is shown on every onCreate, including
		// each time the activity is re-created.
		UpgradeDialogFragment dlg = new UpgradeDialogFragment();
		dlg.show(getFragmentManager(), "");
	}
	
}
