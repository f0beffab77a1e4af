/*
 * Stores the given Android context and exposes no bindable fields.
 */
package com.QuareZa.ViewModels;

import android.content.Context;

public class FlightResultsViewModel {
    private Context _context;

    public FlightResultsViewModel(Context context) {
        _context = context;
    }
}
