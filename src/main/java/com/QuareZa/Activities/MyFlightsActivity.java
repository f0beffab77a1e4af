/*
 * Shows the user's saved flights grouped by departure date and refreshes them from the web service
 * in the background. The stored list in UserSettings is shared between the UI thread and the
 * refresh task, so both take its lock before reading or reordering it. A refresh drops segments
 * that are too old, fetches the rest by carrier, flight number and scheduled time, and saves the
 * settings once at the end. After that, displayData rebuilds the flat row list and adapter.
 * Tapping a segment row serializes the segment and its flight and opens FlightDetailsActivity.
 */
package com.QuareZa.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.QuareZa.Adapters.FlightListAdapter;
import com.QuareZa.Framework.ActionBarActivityBase;
import com.QuareZa.Framework.ActivityAsyncTask;
import com.QuareZa.Framework.Notification;
import com.QuareZa.R;
import com.QuareZa.ServiceClient.Model.Flights;
import com.QuareZa.ServiceClient.Model.GetFlightsResponse;
import com.QuareZa.ServiceClient.Model.Segments;
import com.QuareZa.ServiceClient.WebServiceClient;
import com.QuareZa.Settings.Model.SegmentInfo;
import com.QuareZa.Settings.Model.UserSettings;
import com.QuareZa.Settings.Settings;
import com.QuareZa.Utils.FormatUtils;
import com.QuareZa.Utils.NavigationUtils;
import com.QuareZa.ViewModels.FlightListDateViewModel;
import com.QuareZa.ViewModels.FlightListHeaderViewModel;
import com.QuareZa.ViewModels.FlightListSegmentViewModel;
import com.QuareZa.ViewModels.MyFlightsViewModel;

import gueei.binding.Binder;
import gueei.binding.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public class MyFlightsActivity extends ActionBarActivityBase 
{	
	/**
	 * Date rows, segment rows and header rows are mixed in a single list, so a click position
	 * indexes straight into it.
	 */
	private ArrayList<Object> _list;
	/**
	 * This object is shared with the background refresh, and reads or reorders of myFlights
	 * synchronize on it.
	 */
	private UserSettings userSettings;	

    private ListView _listView;
    private FrameLayout _noItemsBg;
	
	/*
	* Creates the intent that opens this activity.
	*/
	public static Intent createOpeningIntent(Context context)
	{
		Intent intent = new Intent(context,MyFlightsActivity.class);		
		
		// With SINGLE_TOP, an instance already at the top of the stack is reused instead of a
		// second one being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;		
	}	
	
	@Override
	protected String getActionBarTitle() 
	{
		return getResources().getText(R.string.bnttext_myflights).toString();
	}

	@Override
	protected boolean hasRefreshAction() 
	{	
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	 
		super.onCreate(savedInstanceState);		
		
		userSettings = Settings.getUserSettings(this);
		
		MyFlightsViewModel vm = new MyFlightsViewModel(this);
		vm.AddFlightCommand = new Command()
		{
			public void Invoke(View view, Object... args) 
			{
				Intent intent = FindFlightActivity.createOpeningIntent(MyFlightsActivity.this);				
				NavigationUtils.NavigateToActivityForResult(MyFlightsActivity.this, intent, 0);
			}};

		// Binding the layout to the view model makes AddFlightCommand reachable from the layout.
		// The views below only exist once this content view is set.
		Binder.setAndBindContentView(this, R.layout.activity_myflights, vm);
		_listView = (ListView) findViewById(android.R.id.list);
		_noItemsBg = (FrameLayout) findViewById(R.id.no_flights);
		
		// Saved flights appear at once, and the refresh then updates them in the background.
		displayData();
		onRefreshAction();		
	}
			
	@Override
	protected void onRestart()
	{
		super.onRestart();		
		// The list is redrawn from stored settings when the activity comes back to the foreground.
		displayData();	
	}

	@Override
	protected void onRefreshAction()
	{
		new ActivityAsyncTask<Void, Void, Void>(this)
		{
			@Override
			protected Void doInBackground(Void param) throws Exception 
			{
				WebServiceClient client = new WebServiceClient();
				ArrayList<SegmentInfo> myFlightsClone;
				synchronized (userSettings)
				{
					// The loop iterates a copy taken under the lock rather than the stored list
					// itself, even though it calls deleteSegment and addSegment. ArrayList.clone
					// copies only references, so the SegmentInfo objects are shared.
					myFlightsClone = (ArrayList<SegmentInfo>)userSettings.myFlights.clone();
				}
				for (SegmentInfo si : myFlightsClone)
				{
					try
					{
						// A segment that is too old is removed and not fetched.
						if (si.isTooOld())
							userSettings.deleteSegment(si);
						else
						{
							GetFlightsResponse flightResp = client.getFlightsByFlightNumber(si.segmentData.carrierCode, si.segmentData.flightNumber, si.segmentData.departureStationInfo.scheduledTime, true);
							// Only the first returned flight is used. An empty result throws, and
							// the catch below leaves that segment unchanged.
							SegmentInfo siNew = findNewSegment(si, flightResp.flights.get(0));
							userSettings.addSegment(siNew, flightResp.flights.get(0));
						}
						
					}
					catch (Exception ex)
					{
						// Failures are caught per segment, so one bad segment is logged and the
						// others still refresh.
						Log.e("FlightApp", "Exception", ex);
					}
				}			
				
				// Saved once, after all segments are processed, even if some of them failed.
				Settings.save(MyFlightsActivity.this);				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void res)
			{
				super.onPostExecute(res);
				// This runs after the background work: the list is rebuilt from the updated
				// settings, then an updated notice is shown.
				displayData();
				Notification.showNotification(MyFlightsActivity.this, R.string.updated);
			}

			@Override
			protected void onException(Exception ex)
			{
				// The failure path only hides the progress dialog and logs the error; the list is
				// not redrawn and no notice is shown.
				mActivity.hideProgressDialog();
				Log.e("FlightApp", "Exception", ex);
			}
		}.execute();
	}
	
	// Returns the matching segment of the refreshed flight, or the given one if none matches
	private SegmentInfo findNewSegment(SegmentInfo si, Flights flight)
	{
		// Each returned segment is wrapped in a SegmentInfo and compared with equals, and the
		// first match wins. A null flight, null segments or no match returns the old SegmentInfo,
		// so addSegment then stores the old segment with the new flight.
		if (flight != null && flight.segments != null)
			for (Segments segment : flight.segments)
			{
				SegmentInfo siNew = new SegmentInfo(segment);
				if (si.equals(siNew))
					return siNew;
			}
		return si;
	}
	
	private void displayData()
	{
		// A new list is built on every call, and the adapter below is replaced to match.
		_list = new ArrayList<Object>();	
		// The refresh changes the stored list in the background, so it is tidied, sorted and read
		// under its lock.
		synchronized (userSettings)
		{
			userSettings.fixFlightsList();
			Collections.sort(userSettings.myFlights, new MyFlightsComparator());
		
			// Example: flights on days A, A, B give the rows date A, seg, header, seg, header,
			// date B, seg, header, eight rows in all.
			String lastDateHeader = "";
			for(SegmentInfo si : userSettings.myFlights)
			{
				Date baseDate = si.segmentData.getDepartureTime();
				String dateHeader = FormatUtils.formatDateHeader(this, baseDate);
				// A date row is added only when the formatted text changes. Because of the sort
				// above, same-day flights sit next to each other and share one date row.
				if (!dateHeader.equals(lastDateHeader))
				{
					lastDateHeader = dateHeader;
					FlightListDateViewModel date = new FlightListDateViewModel();
					date.DateText.set(dateHeader);
					_list.add(date);
				}
				FlightListSegmentViewModel segment = new FlightListSegmentViewModel(si.segmentData, baseDate); 
				_list.add(segment);
				_list.add(new FlightListHeaderViewModel()); // flight header
			}
		}

		// Each flight adds at least two rows, so the list is empty only when myFlights is empty.
		if (_list.isEmpty())
		{
			_noItemsBg.setVisibility(View.VISIBLE);
			_listView.setVisibility(View.GONE);
		}
		else
		{
			_noItemsBg.setVisibility(View.GONE);
			_listView.setVisibility(View.VISIBLE);			
		}

		// A new adapter and a new click listener replace the previous ones on every rebuild.
		_listView.setAdapter(new FlightListAdapter(this, 0, _list));
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				try
				{
					Object item = _list.get(position);
					// Only segment rows open details; taps on date and header rows are ignored.
					if (item instanceof FlightListSegmentViewModel)
					{
						WebServiceClient client = new WebServiceClient();
						Segments segment = ((FlightListSegmentViewModel)item).Model;
						String data = client.serialize(segment);
						// The segment and its flight travel to the details screen as serialized
						// strings. The flight is looked up in settings by a SegmentInfo built from
						// the tapped segment.
						String flightData = client.serialize(userSettings.getFlightForSegment(new SegmentInfo(segment)));
						Intent intent = FlightDetailsActivity.createOpeningIntent(MyFlightsActivity.this, data, flightData);
						NavigationUtils.NavigateToActivity(MyFlightsActivity.this, intent);
					}
				}
				catch (Exception ex)
				{
					// Any failure while looking up, serializing or navigating is logged, and the
					// tap then does nothing.
					Log.e("FlightApp", "Exception", ex);
				}
			}});
		
	}	
	
    public static class MyFlightsComparator implements Comparator<SegmentInfo> 
    {
        @Override
        public int compare(SegmentInfo o1, SegmentInfo o2)
        {
            // This orders segments by ascending departure time. Collections.sort is stable, so
            // segments with equal times keep their previous order.
            return o1.segmentData.getDepartureTime().compareTo(o2.segmentData.getDepartureTime());
        }
}	
}
