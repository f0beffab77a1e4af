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
 * Asks the user to accept a disclaimer whose text comes from an HTML string resource. Only the
 * agree button forwards to a listener supplied by the caller, while cancel just closes the dialog.
 */
public class DisclaimerDialogFragment extends DialogFragment {

	public DisclaimerDialogFragment() {
		// Empty constructor required for DialogFragment
	}

	/**
	 * The caller sets this before the user agrees. It is a plain field that is not saved, so an
	 * instance rebuilt through the empty constructor has it null, and agreeing then only dismisses
	 * the dialog.
	 */
	public DialogInterface.OnClickListener onClickOkListener;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		View theView = getActivity().getLayoutInflater().inflate(R.layout.dialog_welcome, null);
		
	    TextView textView = (TextView)theView.findViewById(R.id.textView1);
	    textView.setText(Html.fromHtml(getString(R.string.dialog_notification_disclaimer)));
	    
		builder.setView(theView)
				.setPositiveButton(R.string.i_agree, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					    if(onClickOkListener != null) {
					        onClickOkListener.onClick(dialog, id);
					    }
					}
				})
				.setNegativeButton(R.string.dialog_cancel, null);
		return builder.create();
	
	}
}
