/*
 * Holds a single bindable date text for the flight list.
 */
package com.QuareZa.ViewModels;

import gueei.binding.observables.StringObservable;

public class FlightListDateViewModel
{
    public FlightListDateViewModel() {}

    public StringObservable DateText = new StringObservable();
}
