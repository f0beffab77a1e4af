/*
 * Wraps an Android context for booking details; apply takes a retrieved booking response and
 * leaves the model unchanged.
 */
package com.QuareZa.ViewModels;

import android.content.Context;

import com.QuareZa.ServiceClient.Model.RetrieveBookingResponse;

public class BookingDetailsViewModel  {
    private Context _context;

    public BookingDetailsViewModel(Context context) {
        _context = context;
    }

    public void apply( RetrieveBookingResponse value )
    {

    }
}
