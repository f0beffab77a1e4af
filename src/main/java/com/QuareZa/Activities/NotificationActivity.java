/*
 * Lets the user subscribe to departure and arrival alerts for one flight segment, sent by email or
 * phone to a primary contact and an additional contact. The segment arrives as XML in the intent
 * extra written by createOpeningIntent. initAsync parses it in the background and looks up a
 * stored NotificationInfo with the same flight number, scheduled time and airport, then copies it
 * into the checkboxes, radio buttons and bound view model. Every checkbox, radio or text change
 * rebuilds a NotificationInfo through getNotificationInfo and enables Save only when that record
 * differs from _previousNotifyInfo. Saving shows a disclaimer first if any phone is set, then
 * replaces the previous subscription through the web client and stores the new one in user
 * settings.
 */
package com.QuareZa.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.QuareZa.Dialogs.DisclaimerDialogFragment;
import com.QuareZa.Framework.ActionBarActivityBase;
import com.QuareZa.Framework.ActivityAsyncTask;
import com.QuareZa.Framework.Notification;
import com.QuareZa.R;
import com.QuareZa.ServiceClient.Model.AddEditFlightSubscriptionResponse;
import com.QuareZa.ServiceClient.Model.Segments;
import com.QuareZa.ServiceClient.WebServiceClient;
import com.QuareZa.Settings.Model.NotificationInfo;
import com.QuareZa.Settings.Model.UserSettings;
import com.QuareZa.Settings.Settings;
import com.QuareZa.Utils.LanguageUtils;
import com.QuareZa.ViewModels.NotificationViewModel;

import gueei.binding.Binder;
import gueei.binding.Command;

import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class NotificationActivity extends ActionBarActivityBase {

    /**
     * Bound view model: its four contact fields hold the entered addresses, and SaveCommand starts
     * the save path.
     */
    private NotificationViewModel _vm;
    private CheckBox _cbDeparture;
    private CheckBox _cbArrival;
    private View _viewNotification;
    private Button _btnSave;
    /**
     * Parsed flight segment, assigned by initAsync's background task; getNotificationInfo
     * dereferences it, so it has to be set before any change check builds a record.
     */
    private Segments _segment;
    /**
     * Subscription last loaded or saved, or null when none exists; hasSomethingChanged compares
     * against it, and the save task removes its subscriptionId before adding the new one.
     */
    private NotificationInfo _previousNotifyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before initAsync, because its background lookup and the save task both read these
        // settings.
        userSettings = Settings.getUserSettings(NotificationActivity.this);
        // Kept as raw XML here and parsed later off the UI thread.
        _flightSegment = getIntent().getExtras().getString(FLIGHT_SEGMENT);
        _vm = new NotificationViewModel(NotificationActivity.this);

        // Goes through the disclaimer check in saveAsync(NotificationViewModel) rather than saving
        // directly.
        _vm.SaveCommand = new Command() {
            public void Invoke(View view, Object... args) {
                saveAsync(_vm);
            }
        };

        // The views below can only be looked up after binding has inflated the layout.
        Binder.setAndBindContentView(NotificationActivity.this, R.layout.activity_notification, _vm);

        _cbDeparture = (CheckBox)findViewById(R.id.cb_departure);
        _cbArrival = (CheckBox)findViewById(R.id.cb_arrival);
        _viewNotification = findViewById(R.id.view_notification);
        _btnSave = (Button)findViewById(R.id.btn_save);
        _rbPrimaryEmail = (RadioButton) findViewById(R.id.primary_email);
        _rbAdditionalEmail = (RadioButton) findViewById(R.id.additional_email);
        _rbPrimaryPhone = (RadioButton) findViewById(R.id.primary_phone);
        _rbAdditionalPhone = (RadioButton) findViewById(R.id.additional_phone);
        _editPrimaryEmail = (EditText) findViewById(R.id.editPrimaryEmail);
        _editPrimaryPhone = (EditText) findViewById(R.id.editPrimaryPhone);
        _editAdditionalEmail = (EditText) findViewById(R.id.editAdditionalEmail);
        _editAdditionalPhone = (EditText) findViewById(R.id.editAdditionalPhone);


        // Applies the initial panel visibility before any stored values load.
        setupCheckboxes();

        // Checking phone for the primary contact enables its phone field and disables its email
        // field; unchecking phone reverses both.
        _rbPrimaryPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _editPrimaryPhone.setEnabled(isChecked);
                _editPrimaryEmail.setEnabled(!isChecked);
                updateSaveButtonState();
            }
        });
        _rbAdditionalPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _editAdditionalPhone.setEnabled(isChecked);
                _editAdditionalEmail.setEnabled(!isChecked);
                updateSaveButtonState();
            }
        });

        // One watcher is shared by all four text fields and recomputes the Save state after every
        // edit.
        TextWatcher tw = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButtonState();
            }
        };

        _editPrimaryEmail.addTextChangedListener(tw);
        _editPrimaryPhone.addTextChangedListener(tw);
        _editAdditionalEmail.addTextChangedListener(tw);
        _editAdditionalPhone.addTextChangedListener(tw);

        // Started last, so the restored values pass through the listeners above, which refresh the
        // Save button.
        initAsync(_vm);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getText(R.string.notification).toString();
    }

    private void setupCheckboxes() {
        // Either checkbox toggles the contact panel and re-evaluates Save; visibility is applied
        // once before the listeners are attached, so the panel starts hidden when both boxes are
        // clear.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateVisibility();
                updateSaveButtonState();
            }
        };
        updateVisibility();
        _cbDeparture.setOnCheckedChangeListener(listener);
        _cbArrival.setOnCheckedChangeListener(listener);
    }

    private void updateVisibility() {
        // Shows the panel when at least one alert is chosen, e.g. departure only gives VISIBLE and
        // neither gives GONE.
        boolean expand = _cbDeparture.isChecked() || _cbArrival.isChecked();
        _viewNotification.setVisibility(expand ? View.VISIBLE : View.GONE);
    }

    private UserSettings userSettings;
    private RadioButton _rbPrimaryEmail;
    private RadioButton _rbAdditionalEmail;
    private RadioButton _rbPrimaryPhone;
    private RadioButton _rbAdditionalPhone;
    private EditText _editPrimaryEmail;
    private EditText _editPrimaryPhone;
    private EditText _editAdditionalEmail;
    private EditText _editAdditionalPhone;

    private void initAsync(final NotificationViewModel vm) {

        new ActivityAsyncTask<Void, Void, NotificationInfo>(this) {

            @Override
            protected NotificationInfo doInBackground(Void param) throws Exception {

                // Parsing happens here, so _segment exists only after this task has run.
                _segment = deserializeFlightSegment();

                // Lookup key: flight number plus the departure station's scheduled time and
                // airport.
                NotificationInfo ni = new NotificationInfo();
                ni.flightNumber = _segment.flightNumber;
                ni.scheduledTime = _segment.departureStationInfo.scheduledTime;
                ni.airport = _segment.departureStationInfo.airport;

                // Returns null when no stored notification matches, which leaves the form at its
                // defaults.
                return userSettings.findNotification(ni);
            }

            @Override
            protected void onPostExecute(NotificationInfo ni) {
                super.onPostExecute(ni);
                // Set before the widgets change, so the listeners they fire compare the restored
                // values against this record and leave Save disabled when nothing differs.
                _previousNotifyInfo = ni;
                if (ni != null) {

                    _cbArrival.setChecked(ni.notifyArrival);
                    _cbDeparture.setChecked(ni.notifyDeparture);

                    // A non-empty stored phone selects phone mode; otherwise email mode is
                    // selected, even when the email is empty too.
                    if (ni.primaryPhone != null && ni.primaryPhone.length() > 0) {
                        _rbPrimaryPhone.setChecked(true);
                    } else {
                        _rbPrimaryEmail.setChecked(true);
                    }

                    vm.PrimaryEmail.set(ni.primaryEmail);
                    vm.PrimaryPhone.set(ni.primaryPhone);

                    if (ni.additionalPhone != null && ni.additionalPhone.length() > 0) {
                        _rbAdditionalPhone.setChecked(true);
                    } else {
                        _rbAdditionalEmail.setChecked(true);
                    }

                    vm.AdditionalEmail.set(ni.additionalEmail);
                    vm.AdditionalPhone.set(ni.additionalPhone);

                    // Called again because setChecked fires the listeners only when the checked
                    // state actually changes.
                    updateVisibility();
                }
            }

            @Override
            protected void onException(Exception ex) {
                mActivity.hideProgressDialog();
                Log.e("AirCanada", "Exception", ex);
            }
        }.execute();


    }

    private void updateSaveButtonState() {
        _btnSave.setEnabled(hasSomethingChanged());
    }

    private boolean hasSomethingChanged() {
        NotificationInfo ni = getNotificationInfo();
        // With no previous record this is always true, so Save is enabled for a new subscription.
        // Otherwise each text field is compared with null treated as empty, e.g. a stored null
        // primaryPhone and a current "" count as unchanged.
        return _previousNotifyInfo == null ||
                ni.notifyDeparture != _previousNotifyInfo.notifyDeparture ||
                ni.notifyArrival != _previousNotifyInfo.notifyArrival ||
                !(ni.primaryPhone == null ? "" : ni.primaryPhone).equals(_previousNotifyInfo.primaryPhone == null ? "" : _previousNotifyInfo.primaryPhone) ||
                !(ni.primaryEmail == null ? "" : ni.primaryEmail).equals(_previousNotifyInfo.primaryEmail == null ? "" : _previousNotifyInfo.primaryEmail) ||
                !(ni.additionalPhone == null ? "" : ni.additionalPhone).equals(_previousNotifyInfo.additionalPhone == null ? "" : _previousNotifyInfo.additionalPhone) ||
                !(ni.additionalEmail == null ? "" : ni.additionalEmail).equals(_previousNotifyInfo.additionalEmail == null ? "" : _previousNotifyInfo.additionalEmail);
    }

    /**
     * Builds the record from the widgets and keeps only the channel chosen by each radio pair,
     * blanking the other; e.g. primary phone mode with a number typed keeps that number and sets
     * primaryEmail to "". If neither radio in a pair is checked, this method leaves that pair's
     * fields unset.
     */
    private NotificationInfo getNotificationInfo() {
        NotificationInfo ni = new NotificationInfo();
        ni.flightNumber = _segment.flightNumber;
        ni.scheduledTime = _segment.departureStationInfo.scheduledTime;
        ni.airport = _segment.departureStationInfo.airport;
        ni.notifyDeparture = _cbDeparture.isChecked();
        ni.notifyArrival = _cbArrival.isChecked();
        if (ni.notifyDeparture || ni.notifyArrival) {
            if (_rbPrimaryEmail.isChecked()) {
                ni.primaryEmail = _vm.PrimaryEmail.isNull() ? "" : _vm.PrimaryEmail.get();
                ni.primaryPhone = "";
            }
            if (_rbPrimaryPhone.isChecked()) {
                ni.primaryEmail = "";
                ni.primaryPhone = _vm.PrimaryPhone.isNull() ? "" : _vm.PrimaryPhone.get();
            }
            if (_rbAdditionalEmail.isChecked()) {
                ni.additionalEmail = _vm.AdditionalEmail.isNull() ? "" : _vm.AdditionalEmail.get();
                ni.additionalPhone = "";
            }
            if (_rbAdditionalPhone.isChecked()) {
                ni.additionalPhone = _vm.AdditionalPhone.isNull() ? "" : _vm.AdditionalPhone.get();
                ni.additionalEmail = "";
            }

        } else{
            ni.primaryPhone = "";
            ni.primaryEmail = "";
            ni.additionalPhone = "";
            ni.additionalEmail = "";
        }
        return ni;
    }

    private void saveAsync(final NotificationViewModel vm) {

        final NotificationInfo ni = getNotificationInfo();
        // && binds tighter than ||, so each null-and-length pair is tested as a unit; any
        // non-empty phone needs the disclaimer.
        if (ni.additionalPhone != null && ni.additionalPhone.length() > 0 || ni.primaryPhone != null && ni.primaryPhone.length() > 0) {
            DisclaimerDialogFragment dlg = new DisclaimerDialogFragment();
            dlg.onClickOkListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The save runs only from the disclaimer's OK listener; email-only records
                    // skip the dialog.
                    saveAsync(ni);
                }
            };
            dlg.show(getFragmentManager(), "");
        } else
            saveAsync(ni);
    }

    /**
     * Replaces the subscription rather than editing it: the previous one is removed, the new
     * record is added, and the returned subscriptionId is stored locally with it.
     */
    private void saveAsync(NotificationInfo ni) {
        new ActivityAsyncTask<NotificationInfo, Void, Void>(this) {

            @Override
            protected Void doInBackground(NotificationInfo ni)  throws Exception {

                WebServiceClient client = new WebServiceClient();
                if (_previousNotifyInfo != null) {
                    try {
                        client.removeFlightSubscription(_previousNotifyInfo.subscriptionId);
                    } catch (Exception ex) {
                        Log.e("AirCanada", "Exception", ex);
                    }
                }
                // The current locale name is sent along with the subscription.
                AddEditFlightSubscriptionResponse res = client.addEditFlightSubscriptions(ni, LanguageUtils.getLocaleName(NotificationActivity.this));
                ni.subscriptionId = res.subscriptionId;
                userSettings.addNotification(ni);
                Settings.save(NotificationActivity.this);
                // Becomes the new baseline, so the Save refresh in onPostExecute disables the
                // button until the user edits again.
                _previousNotifyInfo = ni;
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                updateSaveButtonState();
                Notification.showNotification(NotificationActivity.this, R.string.notification_saved);
            }

            @Override
            protected void onException(Exception ex) {
                // Covers failures of the add call or of the local save; the user sees an
                // unable-to-save message.
                mActivity.hideProgressDialog();
                Log.e("AirCanada", "Exception", ex);
                Notification.showNotification(NotificationActivity.this, R.string.unable_to_save_notification);
            }
        }.execute(ni);
    }

    /**
     * Reads back the XML written by createOpeningIntent, using Simple XML's Persister.
     */
    private Segments deserializeFlightSegment() throws Exception {
        Serializer serializer = new Persister();
        return serializer.read(Segments.class, _flightSegment);
    }

    private String _flightSegment;
    private final static String FLIGHT_SEGMENT = "FLIGHT_SEGMENT";

    /**
     * Serializes the segment to XML so it can travel as a string extra. SINGLE_TOP reuses an
     * instance already on top of the stack instead of creating another. Throws if the segment
     * can't be serialized.
     */
    public static Intent createOpeningIntent(Context context, Segments flightSegment) throws Exception {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Serializer serializer = new Persister();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        serializer.write(flightSegment, stream);
        String xml = stream.toString();
        intent.putExtra(FLIGHT_SEGMENT, xml);
        return intent;
    }
}
