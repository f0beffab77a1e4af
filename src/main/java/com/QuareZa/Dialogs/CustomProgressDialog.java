/*
 * Builds and shows a progress dialog over a partly transparent white background; the caller owns
 * the returned Dialog and must dismiss it.
 */
package com.QuareZa.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.QuareZa.R;

public class CustomProgressDialog {
	
	public static Dialog show(Context context, ViewGroup innerView) {
		Dialog dialog;
		
		dialog = new Dialog(context, R.style.DialogWhite);
    	
    	LayoutInflater inflater = LayoutInflater.from(context);
        // With a non-null innerView the layout is attached to it and innerView itself is returned
        // as v; with null, v is the inflated layout.
        View v = inflater.inflate(R.layout.dialog_custom_progress, innerView);

        dialog.setContentView(v);

	    Drawable colorDrawable = new ColorDrawable(0xffffffff);
	    // 0x7f is 127 out of 255, roughly half opacity.
	    colorDrawable.setAlpha(0x7f);
	    dialog.getWindow().setBackgroundDrawable(colorDrawable);
        
	    dialog.show();	    
	    
	    return dialog;
	}
}
