/*
 * Opens a booking-details screen from a booking response passed in as a JSON string. It binds the
 * details layout to a new view model, then turns the JSON into a RetrieveBookingResponse on a
 * background task and applies it to the view model when done. The screen should be started with
 * createOpeningIntent, because onCreate reads the JSON from the extra that method sets.
 */
package com.QuareZa.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.QuareZa.Framework.ActionBarActivityBase;
import com.QuareZa.Framework.ActivityAsyncTask;
import com.QuareZa.Framework.Notification;
import com.QuareZa.R;
import com.QuareZa.ServiceClient.Model.RetrieveBookingResponse;
import com.QuareZa.ServiceClient.WebServiceClient;
import com.QuareZa.ViewModels.BookingDetailsViewModel;

import gueei.binding.Binder;

public class BookingDetailsActivity extends ActionBarActivityBase {

    private static final String BOOKING_RESPONSE = "BOOKING_RESPONSE";

    public static Intent createOpeningIntent(Context context, String jsonBookingDetailsResult) {
        Intent intent = new Intent(context, BookingDetailsActivity.class);
        // With SINGLE_TOP, an instance already at the top of the stack receives the intent instead
        // of a new one being created, so onCreate, and with it the deserialization, does not run
        // for that delivery.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(BOOKING_RESPONSE, jsonBookingDetailsResult);

        return intent;
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getText(R.string.details).toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String bookingResponse = getIntent().getExtras().getString(BOOKING_RESPONSE);

        BookingDetailsViewModel vm = new BookingDetailsViewModel(this);
        // The layout is bound before the response is parsed, so the screen first shows the model's
        // initial state and fills in once apply runs in onPostExecute.
        Binder.setAndBindContentView(this, R.layout.activity_bookingdetails, vm);

        deserializeResponseAsync(vm, bookingResponse);
    }

    // region Helpers

    // Deserializes the booking response in the background and applies it to the view model
    private void deserializeResponseAsync(BookingDetailsViewModel vm, String bookingResponse) {

        ActivityAsyncTask<String, Void, RetrieveBookingResponse> deserializeTask = new ActivityAsyncTask<String, Void, RetrieveBookingResponse>(this) {

            @Override
            protected RetrieveBookingResponse doInBackground(String bookingResponse) throws Exception {

                final WebServiceClient client = new WebServiceClient();
                return client.deserialize(RetrieveBookingResponse.class, bookingResponse);
            }

            @Override
            protected void onPostExecute(RetrieveBookingResponse result) {

                super.onPostExecute(result);

                vm.apply(result);

            }

            @Override
            protected void onException(Exception ex) {

                // On a parse failure this hides the progress dialog, logs the error and shows the
                // same notification string used when a flight search fails; apply is never called,
                // so the view model keeps its initial state.
                mActivity.hideProgressDialog();
                Log.e("AirCanada", "Exception", ex);
                Notification.showNotification(BookingDetailsActivity.this, R.string.unable_to_find_any_flights);
            }

        };
        deserializeTask.execute(bookingResponse);
    }

    // endregion Helpers
}
