/*
 * Has no fields; constructing it just yields an empty model object.
 */
package com.QuareZa.ViewModels;

public class FlightListHeaderViewModel
{
    public FlightListHeaderViewModel() {}
}
