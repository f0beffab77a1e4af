/*
 * Turns one flight segment from the service model into display strings and flags for a detail
 * screen. apply is the only place values are filled: it stores the segment, then sets each
 * observable by passing raw codes, times and numbers through the dictionary lookups and formatting
 * helpers, using the stored context for resources. A revised time is shown only when the estimate
 * formats differently from the schedule, and each cabin class is shown only when it has seats; the
 * names of the classes present are joined into one summary string. The three commands are left for
 * the owner to assign.
 */
package com.QuareZa.ViewModels;

import android.content.Context;

import com.QuareZa.Dictionaries.Airports;
import com.QuareZa.Dictionaries.CabinNames;
import com.QuareZa.Dictionaries.DetailedStatuses;
import com.QuareZa.Dictionaries.Meals;
import com.QuareZa.ServiceClient.Model.Segments;
import com.QuareZa.Utils.AssetConverter;
import com.QuareZa.Utils.FormatUtils;

import gueei.binding.Command;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.StringObservable;

public class FlightDetailsViewModel
{
    /**
     * Holds the segment from the most recent apply call; null before apply.
     */
    public Segments model;

    public StringObservable FlightNumber = new StringObservable();
    public StringObservable OverallStatus = new StringObservable();
    public StringObservable DetailedStatus = new StringObservable();

    public StringObservable DepartsCity = new StringObservable();
    public StringObservable DepartsScheduledTime = new StringObservable();
    public BooleanObservable IsDepartsRevised = new BooleanObservable();
    public StringObservable DepartsRevisedTime = new StringObservable();
    public StringObservable DepartsGate = new StringObservable();
    public StringObservable DepartsTerminal = new StringObservable();

    public StringObservable ArrivesCity = new StringObservable();
    public StringObservable ArrivesScheduledTime = new StringObservable();
    public BooleanObservable IsArrivesRevised = new BooleanObservable();
    public StringObservable ArrivesRevisedTime = new StringObservable();
    public StringObservable ArrivesGate = new StringObservable();
    public StringObservable ArrivesTerminal = new StringObservable();

    public StringObservable Duration = new StringObservable();
    public StringObservable Aircraft = new StringObservable();
    public StringObservable Operator = new StringObservable();
    public StringObservable Distance = new StringObservable();
    public StringObservable Cabins = new StringObservable();

    public BooleanObservable IsFirstClass = new BooleanObservable();
    public StringObservable FirstClassCabin = new StringObservable();
    public StringObservable FirstClassMeal = new StringObservable();

    public BooleanObservable IsBusinessClass = new BooleanObservable();
    public StringObservable BusinessClassCabin = new StringObservable();
    public StringObservable BusinessClassMeal = new StringObservable();

    public BooleanObservable IsEconomyPremiumClass = new BooleanObservable();
    public StringObservable EconomyPremiumClassCabin = new StringObservable();
    public StringObservable EconomyPremiumClassMeal = new StringObservable();

    public BooleanObservable IsEconomyClass = new BooleanObservable();
    public StringObservable EconomyClassCabin = new StringObservable();
    public StringObservable EconomyClassMeal = new StringObservable();

    public Command AddFlightCommand;
    public Command CheckInCommand;
    public Command DeleteFlightCommand;

    private Context _context;

    public FlightDetailsViewModel(Context context) {
        _context = context;
    }

    /**
     * Needs a fully populated segment: the departure and arrival info, the aircraft and all four
     * class objects are dereferenced without null checks. Calling it again overwrites every field
     * except the cabin and meal strings of classes that now have no seats.
     */
    public void apply( Segments value )
    {
        model = value;

        // Carrier code and number are joined with no separator, e.g. carrier "AB" and number 123
        // give "AB123".
        FlightNumber.set( value.carrierCode + value.flightNumber );

        // AssetConverter yields a string resource id, which is resolved through the context's
        // resources, so the context must be non-null before apply.
        OverallStatus.set( _context.getResources().getString( AssetConverter.getStatusText( model.overallStatus ) ) );
        DetailedStatus.set( DetailedStatuses.convertName( model.detailedStatus ) );

        //  departs
        DepartsCity.set( Airports.airportCodeToName( value.departureStationInfo.airport ) + " (" + value.departureStationInfo.airport + ")" );
        // The scheduled time is formatted first because the revised-time check below compares
        // against this formatted string.
        DepartsScheduledTime.set( FormatUtils.formatDateWithTime( _context, value.departureStationInfo.scheduledTime ) );

        // No estimate means no revision, so the revised string is reset to empty rather than left
        // from an earlier apply.
        if ( value.departureStationInfo.estimatedTime != null ) {
            String revisedTime = FormatUtils.formatDateWithTime( _context, value.departureStationInfo.estimatedTime );
            // Comparison is on formatted text, so an estimate that differs from the schedule only
            // below the format's precision counts as unchanged and stores an empty string.
            if ( !revisedTime.equals( DepartsScheduledTime.get() ) )
                DepartsRevisedTime.set( revisedTime );
            else
                DepartsRevisedTime.set( "" );
        }
        else
        {
            DepartsRevisedTime.set( "" );
        }

        // The flag is true only for a non-null, non-empty revised string, so it follows the
        // empty-string resets above.
        IsDepartsRevised.set( !DepartsRevisedTime.isNull() && DepartsRevisedTime.get().length() > 0 );

        DepartsGate.set( value.departureStationInfo.gate );
        DepartsTerminal.set( value.departureStationInfo.terminal );

        //  arrives
        ArrivesCity.set( Airports.airportCodeToName( value.arrivalStationInfo.airport ) + " (" + value.arrivalStationInfo.airport + ")" );
        // Arrival fields follow the same scheduled and estimated rules as the departure block.
        ArrivesScheduledTime.set( FormatUtils.formatDateWithTime( _context, value.arrivalStationInfo.scheduledTime ) );

        if ( value.arrivalStationInfo.estimatedTime != null ) {
            String revisedTime = FormatUtils.formatDateWithTime( _context, value.arrivalStationInfo.estimatedTime );
            if ( !revisedTime.equals( ArrivesScheduledTime.get() ) )
                ArrivesRevisedTime.set( revisedTime );
            else
                ArrivesRevisedTime.set( "" );
        }
        else
        {
            ArrivesRevisedTime.set( "" );
        }

        IsArrivesRevised.set( !ArrivesRevisedTime.isNull() && ArrivesRevisedTime.get().length() > 0 );

        ArrivesGate.set( value.arrivalStationInfo.gate );
        ArrivesTerminal.set( value.arrivalStationInfo.terminal );

        //  other
        Duration.set( FormatUtils.formatDuration( _context, value.duration ) );
        // value.aircraft is dereferenced directly, so the segment must carry an aircraft object.
        Aircraft.set( value.aircraft.name );
        Operator.set( value.operatingCarrierName );
        Distance.set( FormatUtils.formatDistance( _context, value.distance ) );

        //  cabins
        String cabinNames = "";

        // Each class block sets its flag from totalSeats > 0 and, only in that case, fills its
        // cabin and meal strings; a zero-seat class leaves those strings as they were.
        IsFirstClass.set( value.firstClass.totalSeats > 0 );
        if ( value.firstClass.totalSeats > 0 ) {
            String cabinName = CabinNames.convertName( value.firstClass.cabinName );

            // First class always starts the summary when present, so it needs no separator check.
            cabinNames = cabinName;

            FirstClassCabin.set( cabinName );
            FirstClassMeal.set( Meals.convertCode( value.firstClass.mealService ) );
        }

        IsBusinessClass.set( value.businessClass.totalSeats > 0 );
        if ( value.businessClass.totalSeats > 0 ) {
            // A ",\n" separator goes before every name after the first, e.g. converted names A and
            // B give "A,\nB", putting each cabin on its own line.
            if ( cabinNames.length() > 0 )
                cabinNames += ",\n";

            String cabinName = CabinNames.convertName( value.businessClass.cabinName );

            cabinNames += cabinName;

            BusinessClassCabin.set( cabinName );
            BusinessClassMeal.set( Meals.convertCode( value.businessClass.mealService ) );
        }

        IsEconomyPremiumClass.set( value.economyPremiumClass.totalSeats > 0 );
        if ( value.economyPremiumClass.totalSeats > 0 )
        {
            if ( cabinNames.length() > 0 )
                cabinNames += ",\n";

            String cabinName = CabinNames.convertName( value.economyPremiumClass.cabinName );

            cabinNames += cabinName;

            EconomyPremiumClassCabin.set( cabinName );
            EconomyPremiumClassMeal.set( Meals.convertCode( value.economyPremiumClass.mealService ) );
        }

        IsEconomyClass.set( value.economyClass.totalSeats > 0 );
        if ( value.economyClass.totalSeats > 0 )
        {
            if ( cabinNames.length() > 0 )
                cabinNames += ",\n";

            String cabinName = CabinNames.convertName( value.economyClass.cabinName );

            cabinNames += cabinName;

            EconomyClassCabin.set( cabinName );
            EconomyClassMeal.set( Meals.convertCode( value.economyClass.mealService ) );
        }

        // Cabins gets the joined names; it is an empty string when no class has seats.
        Cabins.set( cabinNames );
    }
}
