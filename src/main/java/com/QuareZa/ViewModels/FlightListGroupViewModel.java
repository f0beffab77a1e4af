/*
 * Holds a single bindable group name for grouping entries in a flight list.
 */
package com.QuareZa.ViewModels;

import gueei.binding.observables.StringObservable;

public class FlightListGroupViewModel
{
    public FlightListGroupViewModel() {}

    public StringObservable GroupName = new StringObservable();
}
