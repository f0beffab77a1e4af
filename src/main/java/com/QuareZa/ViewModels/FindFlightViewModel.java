/*
 * Holds bindable state for a flight search screen, using gueei binding observables so a layout can
 * read and write each field. Three boolean flags select the search mode, and text observables
 * carry the entered flight number, booking reference and passenger.
 */
package com.QuareZa.ViewModels;

import android.content.Context;

import gueei.binding.Command;
import gueei.binding.Observable;
import gueei.binding.observables.StringObservable;

public class FindFlightViewModel
{
    public static class Airport
    {
        public StringObservable City = new StringObservable();
        public StringObservable Code = new StringObservable();

        public Airport( String city, String code ) {
            City.set( city );
            Code.set( code );
        }
    }

    public FindFlightViewModel( Context ctx )
    {
        _context = ctx;
    }

    private Context _context;

    /**
     * Only the flight-number mode starts true, so a fresh model searches by flight number.
     */
    public Observable< Boolean > ByFlightNumber = new Observable<>( Boolean.class, true );
    public Observable< Boolean > ByCity = new Observable<>( Boolean.class, false );
    public Observable< Boolean > ByBookingReference = new Observable<>( Boolean.class, false );

    public StringObservable FlightNumber = new StringObservable( "" );
    public StringObservable BookingReference = new StringObservable( "" );
    public StringObservable Passenger = new StringObservable( "" );

    public Command SwapCommand;
    public Command SearchCommand;
}
