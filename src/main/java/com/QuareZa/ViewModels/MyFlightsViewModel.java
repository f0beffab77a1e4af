/*
 * Stores a context and one add-flight command, which stays null until assigned.
 */
package com.QuareZa.ViewModels;

import android.content.Context;

import gueei.binding.Command;

public class MyFlightsViewModel
{
    public MyFlightsViewModel( Context ctx )
    {
        _context = ctx;
    }

    private Context _context;

    public Command AddFlightCommand;
}
