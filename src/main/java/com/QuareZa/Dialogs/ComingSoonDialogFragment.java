/*
 * Shows a not-available notice as an AlertDialog with a custom layout. It offers Cancel, or a
 * button that opens the mobile website in a browser, choosing the French or English page from the
 * device language.
 */
package com.QuareZa.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.QuareZa.R;

import java.util.Locale;

public class ComingSoonDialogFragment extends DialogFragment {

	public ComingSoonDialogFragment() {
		// Empty constructor required for DialogFragment
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		View theView = getActivity().getLayoutInflater().inflate(R.layout.dialog_notavail, null);
				
		builder.setView(theView)
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Returning does nothing extra; AlertDialog dismisses itself after
								// any of its buttons is clicked.
								return;
							}
						})
				.setPositiveButton(R.string.dialog_visitwebsite,
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int id) {
								
								String currentLanguage = getResources().getConfiguration().locale.getLanguage();
								
								Intent browserIntent;
								
								// Only the language code of the configuration locale is compared,
								// so fr_CA and fr_FR both get the French address, while every
								// other language gets the English one.
								if (currentLanguage.equals(new Locale("fr").getLanguage())) {																		
									browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.airline.example/portal-web/mobile/changeLocale?locale=fr"));
									browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);									
								} else {
									browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.airline.example/portal-web/mobile/changeLocale?locale=en"));			
								} 
					
								startActivity(browserIntent);
							}
						});
		
		return builder.create();		
	}
	
}
