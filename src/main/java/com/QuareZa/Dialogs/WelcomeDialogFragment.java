package com.QuareZa.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.QuareZa.R;

/**
 * What's-new message shown on the first start of a version.
 */
public class WelcomeDialogFragment extends DialogFragment {

	public WelcomeDialogFragment() {
		// Empty constructor required for DialogFragment
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View theView = getActivity().getLayoutInflater().inflate(R.layout.dialog_welcome, null);
	    TextView textView = (TextView)theView.findViewById(R.id.textView1);
	    textView.setText(Html.fromHtml(getString(R.string.dialog_welcome)));

		// OK has no listener, so it just closes the dialog.
		builder.setView(theView)
				.setPositiveButton(R.string.dialog_ok, null);
		return builder.create();
	}
}
