/*
 * Builds the list values for one flight segment once, at construction: city names from airport
 * codes, departure and arrival clock times, status and flight number. Times are formatted in UTC
 * and suffixed with a signed day offset relative to a base date, so several segments can be shown
 * against one reference day.
 */
package com.QuareZa.ViewModels;

import com.QuareZa.Dictionaries.Airports;
import com.QuareZa.ServiceClient.Model.Segments;
import com.QuareZa.Utils.DateUtils;

import gueei.binding.observables.StringObservable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FlightListSegmentViewModel
{
    public FlightListSegmentViewModel( Segments s, Date baseDate )
    {
        // Times are 24-hour HH:mm in UTC, matching the UTC day difference used for the offset.
        DateFormat dfTime = new SimpleDateFormat( "HH:mm" );
        dfTime.setTimeZone( TimeZone.getTimeZone("UTC") );

        Model = s;

        DepartureCity.set( Airports.airportCodeToName( s.departureStationInfo.airport ) );
        ArriveCity.set( Airports.airportCodeToName( s.arrivalStationInfo.airport ) );

        Date departureDate = s.getDepartureTime();
        Integer diffDays = DateUtils.getDifferenceInDaysUTC( departureDate, baseDate );

        if ( diffDays != 0 )
        {
            // Positive offsets get an explicit plus and negatives already carry a minus, e.g. a
            // difference of 1 at 07:30 gives "07:30+1", -2 gives "07:30-2", and zero adds no
            // suffix.
            String dayOffset = (diffDays > 0) ? ( "+" + diffDays ) : String.valueOf( diffDays );

            DepartureTime.set( dfTime.format( departureDate ) + dayOffset );
        }
        else
        {
            DepartureTime.set( dfTime.format( departureDate ) );
        }

        Date arrivalDate = s.getArrivalTime();
        diffDays = DateUtils.getDifferenceInDaysUTC( arrivalDate, baseDate );

        if ( diffDays != 0 )
        {
            String dayOffset = (diffDays > 0) ? ( "+" + diffDays ) : String.valueOf( diffDays );

            ArriveTime.set( dfTime.format( arrivalDate ) + dayOffset );
        }
        else
        {
            ArriveTime.set( dfTime.format( arrivalDate ) );
        }

        Status.set( s.overallStatus );
        FlightNumber.set( s.carrierCode + s.flightNumber );
    }

    public StringObservable DepartureCity = new StringObservable();
    public StringObservable ArriveCity = new StringObservable();

    public StringObservable DepartureTime = new StringObservable();
    public StringObservable ArriveTime = new StringObservable();

    public StringObservable Status = new StringObservable();
    public StringObservable FlightNumber = new StringObservable();

    public Segments Model;
}
