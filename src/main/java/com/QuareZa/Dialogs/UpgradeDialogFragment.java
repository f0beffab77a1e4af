package com.QuareZa.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.QuareZa.R;

/**
 * Shows an upgrade notice that cannot be cancelled. Its single neutral button opens the new app's
 * address, taken from a string resource, and leaves the dialog on screen, so the dialog offers no
 * way to close it.
 */
public class UpgradeDialogFragment extends DialogFragment {

	public UpgradeDialogFragment() {
		// Empty constructor required for DialogFragment
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
			
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		View theView = getActivity().getLayoutInflater().inflate(R.layout.dialog_welcome, null);
		
	    TextView textView = (TextView)theView.findViewById(R.id.textView1);
	    textView.setText(Html.fromHtml(getString(R.string.dialog_upgrade)));
	    
		builder.setView(theView)
				.setNeutralButton(R.string.dialog_download, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					    // do not dismiss the dialog
					    return;
					}
				});
		
		// Blocks the back key and touches outside the dialog; together with the button override in
		// onStart, this keeps the dialog open.
		this.setCancelable(false);
		return builder.create();
	}
	
	@Override
	public void onStart() {
		// super.onStart shows the dialog, and AlertDialog creates its buttons only then, so
		// getButton must come after this call or it returns null.
		super.onStart();

		AlertDialog d = (AlertDialog) getDialog();
		// replace the neutral button's (-3) listener so that clicking it opens the
		// download link without dismissing the dialog
		Button ok = d.getButton(DialogInterface.BUTTON3);
		
		// A View.OnClickListener set on the button itself replaces AlertDialog's internal handler,
		// which would call the builder's listener and then dismiss; neither happens any more.
		ok.setOnClickListener(new View.OnClickListener() {				
			
			@Override
			public void onClick(View v) {
				
				Intent openIntent = new Intent(Intent.ACTION_VIEW);
            	openIntent.setData(Uri.parse(UpgradeDialogFragment.this.getString(R.string.newapp_url)));
            	startActivity(openIntent);
            	// do not dismiss the dialog
            					            					
			}
		});	
	}

}
