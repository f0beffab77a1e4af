/*
 * Holds bindable contact fields for notifications, a primary and an additional email and phone,
 * plus a save command that stays null until assigned.
 */
package com.QuareZa.ViewModels;

import android.content.Context;

import gueei.binding.Command;
import gueei.binding.observables.StringObservable;

public class NotificationViewModel
{
    public NotificationViewModel( Context ctx )
    {
        _context = ctx;
    }

    private Context _context;

    public StringObservable PrimaryEmail = new StringObservable();
    public StringObservable PrimaryPhone = new StringObservable();

    public StringObservable AdditionalEmail = new StringObservable();
    public StringObservable AdditionalPhone = new StringObservable();

    public Command SaveCommand;
}
