/*
 * Shows the details of one flight segment and lets the user save it to or remove it from their
 * settings, refresh it from the web service, open notifications or start check-in. The segment and
 * its whole flight arrive as serialized strings in the opening intent. onCreate binds the view
 * model and then deserializes them on a background task, whose result sets _segment and _flight
 * and feeds displayData. Each place that changes the add and delete buttons shows one and hides
 * the other. When a flight has several segments, add and delete ask whether to act on all of them,
 * and each change to user settings is written out with Settings.save.
 */
package com.QuareZa.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.QuareZa.Utils.AssetConverter;
import com.QuareZa.Utils.DateUtils;
import com.QuareZa.Utils.NavigationUtils;
import com.QuareZa.ViewModels.FlightDetailsViewModel;

import gueei.binding.Binder;
import gueei.binding.Command;

import java.util.List;

public class FlightDetailsActivity extends ActionBarActivityBase {

    /**
     * Extra keys under which the serialized flight and segment strings travel in the intent;
     * onCreate reads them back with the same keys.
     */
    private static final String FLIGHT = "FLIGHT";
    private static final String FLIGHT_SEGMENT = "FLIGHT_SEGMENT";

    private FlightDetailsViewModel _vm;
    /**
     * Whole itinerary that contains _segment. It stays null when the intent carried no flight
     * string, and then add and delete skip the multi-segment dialog.
     */
    private Flights _flight;
    /**
     * Segment currently shown. It is replaced after each successful load or refresh and is also
     * the input of the next refresh, so it is null until the first deserialization finishes.
     */
    private Segments _segment;
    private UserSettings userSettings;

    private Button _btnAddFlight;
    private Button _btnDeleteFlight;
    private Button _btnCheckin;
    private Button _btnNotifications;

    /**
     * Creates Opening Intent using custom Flights, Segments objects and FlightDetailsActivity class
     *
     * @param context       Context
     * @param flightSegment Segments object
     * @param flight        Flights object
     * @return Intent
     * @throws Exception Exception
     */
    public static Intent createOpeningIntent(Context context, Segments flightSegment, Flights flight) throws Exception {
        // Both objects are turned into strings with the web service client so they can travel as
        // string extras; the string overload below then builds the intent.
        WebServiceClient webServiceClient = new WebServiceClient();
        String segmentString = webServiceClient.serialize(flightSegment);
        String flightString = webServiceClient.serialize(flight);
        return createOpeningIntent(context, segmentString, flightString);
    }

    /**
     * Creates Opening Intent using String type object and FlightDetailsActivity class
     *
     * @param context       Context
     * @param flightSegment String object
     * @param flight        String object
     * @return Intent
     */
    public static Intent createOpeningIntent(Context context, String flightSegment, String flight) {
        Intent intent = new Intent(context, FlightDetailsActivity.class);
        // With SINGLE_TOP, an instance already at the top of the stack is reused instead of a
        // duplicate being stacked, and in that case onCreate does not run again to read the new
        // extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(FLIGHT_SEGMENT, flightSegment);
        intent.putExtra(FLIGHT, flight);
        return intent;
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getText(R.string.details).toString();
    }

    @Override
    protected boolean hasRefreshAction() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are loaded first because displayData and every add and delete path read or
        // change them.
        userSettings = Settings.getUserSettings(this);

        Bundle bundle = getIntent().getExtras();
        String flightSegment = bundle.getString(FLIGHT_SEGMENT);
        String flight = bundle.getString(FLIGHT);

        _vm = new FlightDetailsViewModel(this);

        // Add and delete briefly disable both buttons so that a rapid second tap is ignored;
        // check-in has no such guard.
        _vm.AddFlightCommand = new Command() {
            public void Invoke(View view, Object... args) {
                disableButtonsForAWhile();
                addFlight();
            }
        };
        _vm.DeleteFlightCommand = new Command() {
            public void Invoke(View view, Object... args) {
                disableButtonsForAWhile();
                deleteFlight();
            }
        };
        _vm.CheckInCommand = new Command() {
            public void Invoke(View view, Object... args) {
                checkIn();
            }
        };

        Binder.setAndBindContentView(this, R.layout.activity_flightdetails, _vm);

        // Buttons are looked up only after setAndBindContentView has inflated the layout.
        _btnAddFlight = (Button) findViewById(R.id.btn_add_flight);
        _btnDeleteFlight = (Button) findViewById(R.id.btn_delete_flight);
        _btnCheckin = (Button) findViewById(R.id.btn_checkin);
        _btnNotifications = (Button) findViewById(R.id.btn_notifications);

        _btnNotifications.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any failure while building or launching the notifications intent is logged and
                // the tap does nothing.
                try {
                    Intent intent = NotificationActivity.createOpeningIntent(FlightDetailsActivity.this, _vm.model);
                    NavigationUtils.NavigateToActivity(FlightDetailsActivity.this, intent);
                } catch (Exception ex) {
                    Log.e("AirCanada", "Exception", ex);
                }
            }
        });

        // Deserialization runs last and off the main thread. Until it finishes, _segment is null,
        // so refresh, add, delete and check-in all depend on it having completed.
        deserializeResponseAsync(flightSegment, flight);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both buttons are enabled again on each start, for example when the user returns from
        // another screen within the one-second disable window.
        _btnAddFlight.setEnabled(true);
        _btnDeleteFlight.setEnabled(true);
    }

    private void deserializeResponseAsync(String flightSegment, String flight) {
        new ActivityAsyncTask<String, Void, Segments>(this) {
            @Override
            protected Segments doInBackground(String flightSegment) throws Exception {
                WebServiceClient client = new WebServiceClient();
                // The flight string is optional. When it is null, _flight keeps its current value.
                // _flight is assigned on the background thread, before onPostExecute sets
                // _segment.
                if (flight != null) {
                    _flight = client.deserialize(Flights.class, flight);
                }
                return client.deserialize(Segments.class, flightSegment);
            }

            @Override
            protected void onPostExecute(Segments result) {
                super.onPostExecute(result);
                _segment = result;
                displayData(result);
            }

            @Override
            protected void onException(Exception ex) {
                // On failure the progress dialog is hidden and the user is told that no flight was
                // found; _segment stays null.
                mActivity.hideProgressDialog();
                Log.e("AirCanada", "Exception", ex);
                Notification.showNotification(FlightDetailsActivity.this, R.string.unable_to_find_any_flights);
            }

        }.execute(flightSegment);
    }

    @Override
    protected void onRefreshAction() {
        new ActivityAsyncTask<Segments, Void, Segments>(this) {
            @Override
            protected Segments doInBackground(Segments param) throws Exception {
                WebServiceClient client = new WebServiceClient();
                // Fetches fresh data for the shown flight by carrier, number and scheduled
                // departure time. The first returned flight becomes the new _flight, and an empty
                // flight list throws here, which ends in onException.
                GetFlightsResponse flightResp = client.getFlightsByFlightNumber(param.carrierCode,
                        param.flightNumber, param.departureStationInfo.scheduledTime, true);

                // The fresh segment that SegmentInfo.equals matches to the shown one replaces it.
                // If none matches, the old segment is returned unchanged.
                SegmentInfo displayed = new SegmentInfo(_segment);
                _flight = flightResp.flights.get(0);
                for (Segments segment : flightResp.flights.get(0).segments) {
                    SegmentInfo siNew = new SegmentInfo(segment);
                    if (siNew.equals(displayed)) {
                        displayed = siNew;
                    }

                    // Each fresh segment the user has already saved is added again so the stored
                    // copy carries the new data. Settings are written once for each such segment.
                    if (userSettings.containsSegment(siNew)) {
                        userSettings.addSegment(siNew, _flight);
                        Settings.save(FlightDetailsActivity.this);
                    }
                }
                return displayed.segmentData;
            }

            @Override
            protected void onPostExecute(Segments result) {
                super.onPostExecute(result);
                _segment = result;
                displayData(result);
                // The confirmation appears only on success; onException only hides the progress
                // dialog and logs.
                Notification.showNotification(FlightDetailsActivity.this, R.string.updated);
            }

            @Override
            protected void onException(Exception ex) {
                mActivity.hideProgressDialog();
                Log.e("AirCanada", "Exception", ex);
            }

        }.execute(_segment);
    }

    /**
     * Sets button visibility, check-in availability, status colour, carrier logo and revised-time
     * colours from the segment, then hands it to the view model.
     */
    private void displayData(Segments result) {

        if (userSettings.containsSegment(new SegmentInfo(result))) {
            _btnAddFlight.setVisibility(View.GONE);
            _btnDeleteFlight.setVisibility(View.VISIBLE);
        } else {
            _btnAddFlight.setVisibility(View.VISIBLE);
            _btnDeleteFlight.setVisibility(View.GONE);
        }

        // Reads _segment rather than result; both callers set _segment to result just before this
        // call, so the two are the same object.
        _btnCheckin.setEnabled(DateUtils.isCheckinable(_segment.getDepartureTime()));

        TextView txt_status = (TextView) findViewById(R.id.txt_flightStatus);

        // Cancelled takes precedence over delayed. A segment that is both cancelled and delayed
        // shows dark red, and a segment with a null overall status that is not cancelled shows
        // orange.
        if (result.isCancelled()) {
            txt_status.setBackgroundColor(0xffb20202);  //dark red
        } else if (result.isDelayed() || result.overallStatus == null) {
            txt_status.setBackgroundColor(0xffd96e02);  //orange
        } else {
            txt_status.setBackgroundColor(0xff6aac22); //green
        }

        ImageView iv = ((ImageView) findViewById(R.id.carier_logo));
        iv.setImageResource(AssetConverter.getCarrierLogo(result.logo));

        TextView txt_arrives_revised = (TextView) findViewById(R.id.txt_arrives_revised);
        if (result.isArrivedNotablyLate()) {
            txt_arrives_revised.setTextColor(0xffd96e02); //orange
        } else {
            txt_arrives_revised.setTextColor(0xff808080); //gray
        }

        TextView txt_departs_revised = (TextView) findViewById(R.id.txt_departs_revised);
        if (result.isDepartedNotablyLate()) {
            txt_departs_revised.setTextColor(0xffd96e02); //orange
        } else {
            txt_departs_revised.setTextColor(0xff808080); //gray
        }
        _vm.apply(result);
    }

    /**
     * Disables add and delete for 1000 ms so a double tap cannot trigger two saves or deletes. The
     * Handler is created on the calling thread's looper, and the re-enable runs there.
     */
    private void disableButtonsForAWhile() {
        _btnAddFlight.setEnabled(false);
        _btnDeleteFlight.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                _btnAddFlight.setEnabled(true);
                _btnDeleteFlight.setEnabled(true);
            }
        }, 1000);
    }

    private void addFlight() {
        // With more than one segment, the user chooses all segments, only the shown one, or
        // cancel. A single-segment flight or a null _flight saves just the shown segment.
        if (_flight != null && _flight.segments.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.flight_adding);
            builder.setMessage(R.string.flight_adding_multiple);

            builder.setPositiveButton(R.string.all, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    addSegments(_flight.segments);
                    dialog.dismiss();
                }
            });
            builder.setNeutralButton(R.string.one_segment, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    addSegment(_segment, true);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

        } else {
            addSegment(_segment, true);
        }
    }

    /**
     * Saves each segment without its own notice, then notifies once and swaps the buttons. Each
     * addSegment call writes settings, so a three-segment flight is saved three times.
     */
    private void addSegments(List<Segments> segments) {
        for (Segments segment : segments) {
            addSegment(segment, false);
        }
        Notification.showNotification(this, R.string.flight_added);
        _btnAddFlight.setVisibility(View.GONE);
        _btnDeleteFlight.setVisibility(View.VISIBLE);
    }

    private void addSegment(Segments segment, boolean notify) {
        // Every segment is stored with the whole _flight, which may be null when the intent had no
        // flight string.
        userSettings.addSegment(new SegmentInfo(segment), _flight);
        Settings.save(this);

        if (notify) {
            Notification.showNotification(this, R.string.flight_added);
            _btnAddFlight.setVisibility(View.GONE);
            _btnDeleteFlight.setVisibility(View.VISIBLE);
        }
    }

    private void deleteFlight() {

        // Offers the all-segments choice only when the flight has several segments and at least
        // two of them are saved. Example: with 3 segments and 1 saved, the shown segment is
        // deleted directly without asking.
        if (_flight != null && _flight.segments.size() > 1 && flightSegmentsSaved() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.flight_deleting);
            builder.setMessage(R.string.flight_deleting_multiple);

            builder.setPositiveButton(R.string.all, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    deleteSegments(_flight.segments);
                    dialog.dismiss();
                }
            });
            builder.setNeutralButton(R.string.one_segment, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    deleteSegment(_segment, true);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

        } else {
            deleteSegment(_segment, true);
        }
    }

    /**
     * Deletes each segment without its own notice, then notifies once and swaps the buttons back
     * so that add is shown.
     */
    private void deleteSegments(List<Segments> segments) {
        for (Segments segment : segments) {
            deleteSegment(segment, false);
        }
        Notification.showNotification(this, R.string.flight_deleted);
        _btnAddFlight.setVisibility(View.VISIBLE);
        _btnDeleteFlight.setVisibility(View.GONE);
    }

    private void deleteSegment(Segments segment, boolean notify) {
        userSettings.deleteSegment(new SegmentInfo(segment));
        Settings.save(this);

        if (notify) {
            Notification.showNotification(this, R.string.flight_deleted);
            _btnAddFlight.setVisibility(View.VISIBLE);
            _btnDeleteFlight.setVisibility(View.GONE);
        }
    }

    /**
     * Counts how many of _flight's segments are in user settings; e.g. 2 of 3 saved gives 2. It is
     * only called after _flight has been checked to be non-null.
     */
    private int flightSegmentsSaved() {
        int saved = 0;
        for (Segments segment : _flight.segments) {
            if (userSettings.containsSegment(new SegmentInfo(segment))) {
                saved++;
            }
        }
        return saved;
    }

    /**
     * Builds the query string for the check-in page. The departure airport is always sent; PNR and
     * surname are sent only when non-empty, URL-encoded. For example, airport YUL with PNR ABC123
     * and no surname gives "&depcty=YUL&pnr=ABC123".
     */
    private void checkIn() {
        // All three values come from the shown segment, so check-in needs the initial load to have
        // completed.
        String depcty = _segment.departureStationInfo.airport;
        String pnr = _segment.androidPrivateBookingPNR;
        String lastName = _segment.androidPrivateBookingSurname;

        String params = "&depcty=" + depcty;
        if (pnr != null && !pnr.isEmpty()) {
            params += "&pnr=" + Uri.encode(pnr);
        }
        if (lastName != null && !lastName.isEmpty()) {
            params += "&lastname=" + Uri.encode(lastName);
        }

        NavigationUtils.openAirCanadaLink(this, getString(R.string.bnttext_checkin), "https://mci.airline.example/mci/start", params);
    }

}
