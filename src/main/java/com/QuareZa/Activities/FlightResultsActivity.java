/*
 * Lists the flights from a search response, grouped into direct flights (one segment) and
 * connecting flights (several segments), and opens the details screen for a tapped segment. The
 * response arrives as a serialized string in the opening intent and is deserialized on a
 * background task. createModel then fills one flat list of view-model items that backs the
 * ListView adapter and is indexed directly by tap position. A map from each listed segment to its
 * flight lets taps and the add button pass the containing flight along. In add mode, group
 * headings are left out and a button saves every listed segment to user settings.
 */
package com.QuareZa.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.QuareZa.ViewModels.FlightListGroupViewModel;
import com.QuareZa.ViewModels.FlightListHeaderViewModel;
import com.QuareZa.ViewModels.FlightListSegmentViewModel;
import com.QuareZa.ViewModels.FlightResultsViewModel;

import gueei.binding.Binder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FlightResultsActivity extends ActionBarActivityBase {

    /**
     * Extra keys for the serialized response and the add-mode flag; onCreate reads both back with
     * the same keys.
     */
    private static final String FLIGHTS_RESPONSE = "FLIGHTS_RESPONSE";
    private static final String SHOW_ADD_FLIGHT = "SHOW_ADD_FLIGHT";

    private Button _btnAddFlight;
    /**
     * When true, the add button is offered and the direct and connecting group headings are
     * omitted from the list.
     */
    private boolean _showAddFlight;
    private ListView _listView;

    /**
     * Flat adapter list holding group, date, segment and header items in display order, so its
     * positions match ListView positions.
     */
    private ArrayList<Object> _list = new ArrayList<Object>();
    /**
     * Maps each listed Segments instance to its owning flight. Lookups pass the same instance that
     * is held by the segment view model.
     */
    private Map<Segments, Flights> _segmentsFlightsMap = new HashMap<Segments, Flights>();

    private UserSettings userSettings;

    /**
     * Creates Opening Intent using custom GetFlightsResponse object and FlightResultsActivity class
     *
     * @param context         Context
     * @param flightsResponse GetFlightsResponse object
     * @param showAddFlight   boolean value
     * @return Intent
     * @throws Exception Exception
     */
    public static Intent createOpeningIntent(Context context, GetFlightsResponse flightsResponse, boolean showAddFlight) throws Exception {
        String flightsResponseString = new WebServiceClient().serialize(flightsResponse);
        return createOpeningIntent(context, flightsResponseString, showAddFlight);
    }

    /**
     * Creates Opening Intent using custom String type object and FlightResultsActivity class
     *
     * @param context         Context
     * @param flightsResponse String type object
     * @param showAddFlight   boolean value
     * @return Intent
     */
    public static Intent createOpeningIntent(Context context, String flightsResponse, boolean showAddFlight) {
        Intent intent = new Intent(context, FlightResultsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(FLIGHTS_RESPONSE, flightsResponse);
        intent.putExtra(SHOW_ADD_FLIGHT, showAddFlight);
        return intent;
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getText(R.string.results).toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSettings = Settings.getUserSettings(this);

        Bundle bundle = getIntent().getExtras();
        String flightsResponse = bundle.getString(FLIGHTS_RESPONSE);
        // getBoolean yields false when the extra is missing, which hides the add button.
        _showAddFlight = bundle.getBoolean(SHOW_ADD_FLIGHT);

        FlightResultsViewModel vm = new FlightResultsViewModel(this);
        Binder.setAndBindContentView(this, R.layout.activity_flightresults, vm);

        _listView = (ListView) findViewById(android.R.id.list);
        _btnAddFlight = (Button) findViewById(R.id.btn_add_flight);

        if (_showAddFlight) {
            _btnAddFlight.setVisibility(View.VISIBLE);
            _btnAddFlight.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The button hides itself before saving so it cannot be tapped a second time.
                    _btnAddFlight.setVisibility(View.GONE);
                    addFlights();
                    Notification.showNotification(FlightResultsActivity.this, R.string.flight_added);
                }
            });
        } else {
            _btnAddFlight.setVisibility(View.GONE);
        }
        deserializeResponseAsync(vm, flightsResponse);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides the button once every listed segment is saved, e.g. after saving them from the
        // details screen. On the first resume the list is still empty because it is filled
        // asynchronously, so allSegmentsSaved returns false and the button follows _showAddFlight.
        if (allSegmentsSaved()) {
            _btnAddFlight.setVisibility(View.GONE);
        } else if (_showAddFlight) {
            _btnAddFlight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only for a non-empty list in which every segment item is in user settings.
     * Group, date and header items are skipped, and an empty list gives false.
     */
    private boolean allSegmentsSaved() {
        if (_list != null && !_list.isEmpty()) {
            for (Object o : _list) {
                if (o instanceof FlightListSegmentViewModel) {
                    FlightListSegmentViewModel vm = (FlightListSegmentViewModel) o;
                    SegmentInfo si = new SegmentInfo(vm.Model);
                    if (!userSettings.containsSegment(si)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    private void deserializeResponseAsync(FlightResultsViewModel vm, String flightsResponse) {
        new ActivityAsyncTask<String, Void, GetFlightsResponse>(this) {
            @Override
            protected GetFlightsResponse doInBackground(String flightsResponse) throws Exception {
                return new WebServiceClient().deserialize(GetFlightsResponse.class, flightsResponse);
            }

            @Override
            protected void onPostExecute(GetFlightsResponse result) {
                super.onPostExecute(result);
                createModel(result);
            }

            @Override
            protected void onException(Exception ex) {
                // On failure the progress dialog is hidden and the user is told that no flights
                // were found; the list stays empty.
                mActivity.hideProgressDialog();
                Log.e("AirCanada", "Exception", ex);
                Notification.showNotification(FlightResultsActivity.this, R.string.unable_to_find_any_flights);
            }

        }.execute(flightsResponse);
    }

    private void createModel(GetFlightsResponse result) {
        // Example: flights with 1, 2 and 1 segments give 2 direct and 1 connecting. A flight with
        // no segments falls in neither count and is never listed.
        int numberOfDirectFlights = getNumberOfDirectFlights(result);
        int numberOfConnectionFlights = getNumberOfConnectionFlights(result);

        if (numberOfDirectFlights == 0 && numberOfConnectionFlights == 0) {
            Notification.showNotification(this, R.string.unable_to_find_any_flights);
        } else {
            if (numberOfDirectFlights > 0) {
                if (!_showAddFlight) {
                    FlightListGroupViewModel groupVM = new FlightListGroupViewModel();
                    // The heading uses the singular string for exactly one flight and the plural
                    // one otherwise.
                    groupVM.GroupName.set(getResources().getText(numberOfDirectFlights == 1 ? R.string.direct_flight : R.string.direct_flights).toString());
                    _list.add(groupVM);
                }
                // A date header is added only when it differs from the previous header in this
                // group, so consecutive flights on the same day share one header. The tracker
                // starts empty again for each group.
                String lastDateHeader = "";
                for (Flights flight : result.flights) {
                    if (flight.segments.size() == 1) {
                        // The first segment's departure time is the base date for both the date
                        // header and every segment row of that flight.
                        Date baseDate = flight.segments.get(0).getDepartureTime();
                        String dateHeader = FormatUtils.formatDateHeader(this, baseDate);
                        if (!dateHeader.equals(lastDateHeader)) {
                            lastDateHeader = dateHeader;
                            FlightListDateViewModel dateVM = new FlightListDateViewModel();
                            dateVM.DateText.set(dateHeader);
                            _list.add(dateVM);
                        }
                        _list.add(new FlightListSegmentViewModel(flight.segments.get(0), baseDate));
                        _segmentsFlightsMap.put(flight.segments.get(0), flight);
                        // A header item follows each flight's rows.
                        _list.add(new FlightListHeaderViewModel());
                    }
                }
            }
            if (numberOfConnectionFlights > 0) {
                if (!_showAddFlight) {
                    FlightListGroupViewModel groupVM = new FlightListGroupViewModel();
                    groupVM.GroupName.set(getResources().getText(numberOfConnectionFlights == 1 ? R.string.connecting_flight : R.string.connecting_flights).toString());
                    _list.add(groupVM);
                }
                String lastDateHeader = "";
                for (Flights flight : result.flights) {
                    if (flight.segments.size() > 1) {
                        Date baseDate = flight.segments.get(0).getDepartureTime();
                        String dateHeader = FormatUtils.formatDateHeader(this, baseDate);
                        if (!dateHeader.equals(lastDateHeader)) {
                            lastDateHeader = dateHeader;
                            FlightListDateViewModel dateVM = new FlightListDateViewModel();
                            dateVM.DateText.set(dateHeader);
                            _list.add(dateVM);
                        }
                        // Each segment of a connecting flight gets its own row and its own map
                        // entry, all pointing at the same flight.
                        for (Segments seg : flight.segments) {
                            _list.add(new FlightListSegmentViewModel(seg, baseDate));
                            _segmentsFlightsMap.put(seg, flight);
                        }
                        _list.add(new FlightListHeaderViewModel());
                    }
                }
            }
            // The adapter and tap listener are set only when at least one flight is listed;
            // otherwise the list view has no adapter.
            _listView.setAdapter(new FlightListAdapter(this, 0, _list));

            _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // The tap position indexes _list directly; taps on group, date or header
                        // items are ignored.
                        Object item = _list.get(position);
                        if (item instanceof FlightListSegmentViewModel) {
                            Segments segment = ((FlightListSegmentViewModel) item).Model;
                            Flights flight = _segmentsFlightsMap.get(segment);
                            Intent intent = FlightDetailsActivity.createOpeningIntent(FlightResultsActivity.this, segment, flight);
                            NavigationUtils.NavigateToActivity(FlightResultsActivity.this, intent);
                        }
                    } catch (Exception ex) {
                        // Failures from serializing or launching the details intent are logged and
                        // the tap does nothing.
                        Log.e("AirCanada", "Exception", ex);
                    }
                }
            });
        }
    }

    /**
     * Counts flights with exactly one segment; the next method counts those with more than one,
     * and together they decide which groups are built.
     */
    private int getNumberOfDirectFlights(GetFlightsResponse result) {
        int res = 0;
        for (Flights flight : result.flights) {
            if (flight.segments.size() == 1) {
                res++;
            }
        }
        return res;
    }

    private int getNumberOfConnectionFlights(GetFlightsResponse result) {
        int res = 0;
        for (Flights flight : result.flights) {
            if (flight.segments.size() > 1) {
                res++;
            }
        }
        return res;
    }

    /**
     * Adds every listed segment together with its flight, then writes the settings once after all
     * additions.
     */
    private void addFlights() {
        if (_list != null) {
            for (Object o : _list) {
                if (o instanceof FlightListSegmentViewModel) {
                    FlightListSegmentViewModel vm = (FlightListSegmentViewModel) o;
                    SegmentInfo si = new SegmentInfo(vm.Model);
                    userSettings.addSegment(si, _segmentsFlightsMap.get(vm.Model));
                }
            }
        }
        Settings.save(this);
    }

}
