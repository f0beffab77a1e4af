package com.QuareZa.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.QuareZa.R;

/**
 * Single-button message dialog that reuses the welcome layout.
 */
public class OkDialogFragment extends DialogFragment {

    /**
     * Must be set before the dialog is created, and it is rendered as HTML. It is kept in the
     * saved state, so a dialog the system recreates shows it again.
     */
    public String _message;
    
	public OkDialogFragment() {
		// Empty constructor required for DialogFragment
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null)
			_message = savedInstanceState.getString("message");
	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		View theView = getActivity().getLayoutInflater().inflate(R.layout.dialog_welcome, null);		
	    TextView textView = (TextView)theView.findViewById(R.id.textView1);
	    textView.setText(Html.fromHtml(_message));
	    
		builder.setView(theView)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Nothing to do here, since the OK button's default handling
								// closes the dialog.
								return;
							}
						});
		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("message", _message);
	}
}
