/*
 * Presents a flight search with three modes: flight number, departure and arrival cities, or
 * booking reference. Radio buttons pick the mode, and setTab keeps the visible panel and the view
 * model's ByFlightNumber, ByCity and ByBookingReference flags in step with them. onCreate binds
 * the layout to a FindFlightViewModel whose Search and Swap commands call doSearchAsync and
 * swapDestination, then limits the date pickers and text fields and wires the city autocompletes.
 * doSearchAsync reads the active mode's inputs on a background task, calls the matching
 * WebServiceClient lookup and passes a non-null response to FlightResultsActivity.
 */
package com.QuareZa.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import com.QuareZa.Dialogs.OkDialogFragment;
import com.QuareZa.Dictionaries.Airports;
import com.QuareZa.Framework.ActionBarActivityBase;
import com.QuareZa.Framework.ActivityAsyncTask;
import com.QuareZa.Framework.Notification;
import com.QuareZa.R;
import com.QuareZa.ServiceClient.BookingException;
import com.QuareZa.ServiceClient.Model.GetFlightsResponse;
import com.QuareZa.ServiceClient.WebServiceClient;
import com.QuareZa.Utils.KeyboardUtils;
import com.QuareZa.Utils.NavigationUtils;
import com.QuareZa.ViewModels.FindFlightViewModel;

import gueei.binding.Binder;
import gueei.binding.Command;

import java.util.GregorianCalendar;
import java.util.HashMap;

public class FindFlightActivity extends ActionBarActivityBase {

    private RadioButton _radioFlightnumber;
    private RadioButton _radioBookingReference;
    private RadioButton _radioCity;
    private View _viewByFlightnumber;
    private View _viewByCity;
    private View _viewByBookingReference;
    private DatePicker _dateForFlightNumber;
    private DatePicker _dateForCity;
    private Button _btnSearch;

    private AutoCompleteTextView _autoCompleteDeparts;
    private AutoCompleteTextView _autoCompleteArrives;
    private Button _btnDeparts;
    private Button _btnArrives;

    private FindFlightViewModel _vm;

    public static Intent createOpeningIntent(Context context) {
        Intent intent = new Intent(context, FindFlightActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    // region ActionBarActivityBase Overrides
    @Override
    protected String getActionBarTitle() {
        return getResources().getText(R.string.findflight).toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FindFlightViewModel vm = new FindFlightViewModel(this);
        // setTab and the search code read _vm, so it is stored here, before the first setTab(0)
        // call further down.
        _vm = vm;

        // Both commands capture vm, the same object held in _vm, and are assigned before the
        // layout is bound.
        vm.SearchCommand = new Command() {

            @Override
            public void Invoke(View view, Object... args) {
                doSearchAsync(vm);
            }
        };

        vm.SwapCommand = new Command() {

            @Override
            public void Invoke(View view, Object... args) {
                swapDestination(vm);
            }
        };

        Binder.setAndBindContentView(this, R.layout.activity_findflight, vm);

        _btnSearch = (Button)findViewById(R.id.btn_search);

        // One year ahead of today on the same month and day; for example, month 5 and day 10 of
        // year N gives month 5 and day 10 of year N+1. A lenient GregorianCalendar rolls 29
        // February forward to 1 March when the next year has no such day.
        GregorianCalendar maxDate = new GregorianCalendar(GregorianCalendar.getInstance().get(GregorianCalendar.YEAR) + 1,
                GregorianCalendar.getInstance().get(GregorianCalendar.MONTH),
                GregorianCalendar.getInstance().get(GregorianCalendar.DAY_OF_MONTH));

        _dateForFlightNumber = (DatePicker)findViewById(R.id.date_for_flight_number);
        // 259200000 ms is 3 × 24 × 3600 × 1000. Combined with maxDate, either picker allows dates
        // from three days back up to one year ahead; the minimum counts back from the exact
        // current time, not from midnight.
        _dateForFlightNumber.setMinDate(System.currentTimeMillis() - 259200000L); // currentDate - 3days
        _dateForFlightNumber.setMaxDate(maxDate.getTimeInMillis());
        _dateForCity = (DatePicker)findViewById(R.id.date_for_city);
        _dateForCity.setMinDate(System.currentTimeMillis() - 259200000L); // currentDate - 3days
        _dateForCity.setMaxDate(maxDate.getTimeInMillis());

        _radioFlightnumber = (RadioButton)findViewById(R.id.radio_flightnumber);
        _radioBookingReference = (RadioButton)findViewById(R.id.radio_bookingreference);
        _radioCity = (RadioButton)findViewById(R.id.radio_city);

        _viewByFlightnumber = findViewById(R.id.view_byflightnumber);
        _viewByCity = findViewById(R.id.view_bycity);
        _viewByBookingReference = findViewById(R.id.view_bybookingreference);

        // All capitals, at most 6 characters
        EditText bookingRef = (EditText)findViewById(R.id.bookingRef);
        // setFilters replaces the view's whole filter list, so capitals and the length limit must
        // go in one array.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.AllCaps();
        filters[1] = new InputFilter.LengthFilter(6);
        bookingRef.setFilters(filters);

        // AllCaps
        EditText lastName = (EditText)findViewById(R.id.lastName);
        filters = new InputFilter[1];
        filters[0] = new InputFilter.AllCaps();
        lastName.setFilters(filters);

        setupAutoCompleteFields();

        // Called before the radio listeners are attached, so setting the initial tab fires none of
        // them and does not hide the keyboard.
        setTab(0); // By flight number

        // Keep the date pickers' inner fields from taking focus.
        _dateForFlightNumber.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        _dateForCity.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        _radioFlightnumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each listener acts only when its own button becomes checked. The unchecks that
                // setTab applies to the other buttons arrive with isChecked false and are ignored,
                // so setTab is not re-entered.
                if (isChecked) {
                    KeyboardUtils.hideKeyboard(FindFlightActivity.this);
                    setTab(0);
                }
            }
        });

        _radioBookingReference.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    KeyboardUtils.hideKeyboard(FindFlightActivity.this);
                    // The booking-reference radio maps to tab 2 and the city radio to tab 1,
                    // matching the indices setTab uses.
                    setTab(2);
                }
            }
        });

        _radioCity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    KeyboardUtils.hideKeyboard(FindFlightActivity.this);
                    setTab(1);
                }
            }
        });

    }
    // endregion ActionBarActivityBase Overrides

    // region Helpers

    private void setupAutoCompleteFields() {
        //create a SimpleAdapter for the AutoCompleteTextView
        String[] from = {"city", "code"};
        // Each map in Airports.AirportsSorted supplies its "city" and "code" entries to the
        // R.id.city and R.id.code views of an item_airport row. Both fields share these arrays,
        // but each gets its own adapter.
        int[] to = {R.id.city, R.id.code};

        _autoCompleteDeparts = (AutoCompleteTextView)findViewById(R.id.autoCompleteDeparts);
        _autoCompleteDeparts.setAdapter(new SimpleAdapter(getBaseContext(),
                Airports.AirportsSorted,
                R.layout.item_airport,
                from,
                to));
        // The suggestion rows are maps, so the clicked item is cast back to a HashMap to read its
        // "city" entry.
        _autoCompleteDeparts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterList, View clickedView, int position, long id) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> hm = (HashMap<String, String>)adapterList.getAdapter().getItem(position);
                // Only the city name goes into the field. doSearchAsync turns it back into a code
                // with Airports.airportNameToCode.
                _autoCompleteDeparts.setText(hm.get("city"));
                KeyboardUtils.hideKeyboard(FindFlightActivity.this);
            }
        });

        _btnDeparts = (Button)findViewById(R.id.btnDeparts);
        // Hides the keyboard first, then opens the suggestion list without the user having to
        // type.
        _btnDeparts.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(FindFlightActivity.this);
                _autoCompleteDeparts.showDropDown();
            }
        });


        //create a SimpleAdapter for the AutoCompleteTextView
        _autoCompleteArrives = (AutoCompleteTextView)findViewById(R.id.autoCompleteArrives);
        _autoCompleteArrives.setAdapter(new SimpleAdapter(getBaseContext(),
                Airports.AirportsSorted,
                R.layout.item_airport,
                from,
                to));
        _autoCompleteArrives.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterList, View clickedView, int position, long id) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> hm = (HashMap<String, String>)adapterList.getAdapter().getItem(position);
                // As with departures, only the city name is written into the field.
                _autoCompleteArrives.setText(hm.get("city"));
                KeyboardUtils.hideKeyboard(FindFlightActivity.this);
            }
        });

        _btnArrives = (Button)findViewById(R.id.btnArrives);
        _btnArrives.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(FindFlightActivity.this);
                _autoCompleteArrives.showDropDown();
            }
        });
    }

    /**
     * Exchanges only the typed texts of the two city fields. The dates are untouched, and the next
     * city search reads the swapped names.
     */
    private void swapDestination(FindFlightViewModel vm) {

        String temp = _autoCompleteArrives.getText().toString();
        _autoCompleteArrives.setText(_autoCompleteDeparts.getText().toString());
        _autoCompleteDeparts.setText(temp);
    }

    // Runs the search in the background
    private void doSearchAsync(FindFlightViewModel vm) {

        // The result type is Object because the booking-reference branch returns the booking
        // lookup's own result directly, while the other modes return a GetFlightsResponse.
        // onPostExecute casts either one to GetFlightsResponse.
        ActivityAsyncTask<Void, Void, Object> searchTask = new ActivityAsyncTask<Void, Void, Object>(this) {

            @Override
            protected Object doInBackground(Void values) throws Exception {
                final WebServiceClient client = new WebServiceClient();
                GetFlightsResponse getFlightsResp = null;

                // setTab sets all three flags, so only one is true at a time; the checks run in
                // city, flight number, booking order. City mode turns the chosen names back into
                // codes. Each date mode builds a local-midnight date from the picker's year,
                // 0-based month and day, which GregorianCalendar accepts in the same form.
                if (vm.ByCity.get()) {
                    String departsCode = Airports.airportNameToCode(_autoCompleteDeparts.getText().toString());
                    String arrivesCode = Airports.airportNameToCode(_autoCompleteArrives.getText().toString());
                    getFlightsResp = client.getFlightsByCityPair(departsCode,
                            arrivesCode,
                            new GregorianCalendar(_dateForCity.getYear(), _dateForCity.getMonth(), _dateForCity.getDayOfMonth()).getTime(),
                            false);
                }
                else if (vm.ByFlightNumber.get()) {
                    // The carrier code is fixed; only the flight number comes from the view model.
                    getFlightsResp = client.getFlightsByFlightNumber("AC", // Always Aircanada
                            vm.FlightNumber.get(),
                            new GregorianCalendar(_dateForFlightNumber.getYear(), _dateForFlightNumber.getMonth(), _dateForFlightNumber.getDayOfMonth()).getTime(),
                            false);
                }
                else if (vm.ByBookingReference.get()) {
                    try {
                        return client.getFlightsByBookingReference(vm.BookingReference.get(), vm.Passenger.get());
                    } catch (BookingException e) {
                        OkDialogFragment dialog = new OkDialogFragment();
                        dialog._message = getBookingErrorCodeDescription(e._errorCode);
                        dialog.show(FindFlightActivity.this.getFragmentManager(), "");
                    }
                }

                return getFlightsResp;

            }

            @Override
            protected void onPostExecute(Object result) {

                super.onPostExecute(result);

                // A null result, including the booking-failure case, leaves the screen as it is.
                // The flight-number path passes true as the third argument. The other two paths
                // pass isByBooking, which is false in the city path because the mode flags are
                // exclusive.
                if (result != null) {
                    boolean byFlightNumber = vm.ByFlightNumber.get();
                    boolean isByCity = vm.ByCity.get();
                    boolean isByBooking = vm.ByBookingReference.get();
                    try {
                        if (byFlightNumber) {
                            Intent intent = FlightResultsActivity.createOpeningIntent(FindFlightActivity.this, (GetFlightsResponse)result, true);
                            NavigationUtils.NavigateToActivity(FindFlightActivity.this, intent);
                        } else if (isByCity) {
                            Intent intent = FlightResultsActivity.createOpeningIntent(FindFlightActivity.this, (GetFlightsResponse)result, isByBooking);
                            NavigationUtils.NavigateToActivity(FindFlightActivity.this, intent);
                        } else {
                            Intent intent = FlightResultsActivity.createOpeningIntent(FindFlightActivity.this, (GetFlightsResponse)result, isByBooking);
                            NavigationUtils.NavigateToActivity(FindFlightActivity.this, intent);
                        }
                    }
                    catch (Exception ex) {

                        Log.e("AirCanada", "Exception", ex);
                    }
                }
            }

            @Override
            protected void onException(Exception ex) {

                // For any exception the task reports, this hides the progress dialog, logs the
                // error and shows the no-flights notification.
                mActivity.hideProgressDialog();
                Log.e("AirCanada", "Exception", ex);
                Notification.showNotification(FindFlightActivity.this, R.string.unable_to_find_any_flights);
            }

        };
        searchTask.execute();
    }

    /**
     * Tabs are 0 for flight number, 1 for city and 2 for booking reference. For each mode, the
     * radio, the panel visibility and the view model flag are all set from the same test, so
     * exactly one mode is active. For example, setTab(1) checks the city radio, shows only the
     * city panel and sets only ByCity true. A value outside 0 to 2 would clear all three, and GONE
     * panels take no layout space.
     */
    private void setTab(int iTab){
        _radioFlightnumber.setChecked((iTab == 0));
        _viewByFlightnumber.setVisibility((iTab == 0) ? View.VISIBLE : View.GONE);
        _vm.ByFlightNumber.set((iTab == 0));

        _radioCity.setChecked((iTab == 1));
        _viewByCity.setVisibility((iTab == 1) ? View.VISIBLE : View.GONE);
        _vm.ByCity.set((iTab == 1));

        _radioBookingReference.setChecked((iTab == 2));
        _viewByBookingReference.setVisibility((iTab == 2) ? View.VISIBLE : View.GONE);
        _vm.ByBookingReference.set((iTab == 2));
    }

    /**
     * Codes 2301, 2302, 2304 and 2311 map to the not-found text, and 2303 maps to the cancelled
     * text. Any other code leaves stringId at 0, which no resource id uses, so it falls back to
     * the general text.
     */
    private String getBookingErrorCodeDescription(int detailCode) {

        int stringId = 0;
        switch (detailCode)
        {
            case 2302:
            case 2301:
            case 2304:
            case 2311:
                stringId = R.string.booking_error_not_found;
                break;

            case 2303: // Cancelled booking
                stringId = R.string.booking_error_cancelled;
                break;
        }

        if (stringId == 0) {
            stringId = R.string.booking_error_general;
        }

        String localString = getString(stringId);

        // Any #DETAILSTATUS# in the chosen text is replaced by the code; for example, "Error
        // #DETAILSTATUS#" with 2303 becomes "Error 2303". Text without the placeholder is returned
        // unchanged.
        return localString.replaceAll("#DETAILSTATUS#", Integer.toString(detailCode));
    }
    // endregion Helpers

}
