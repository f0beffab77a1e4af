package com.QuareZa.Framework;

import android.app.Activity;
import android.app.Dialog;

import com.QuareZa.Dialogs.CustomProgressDialog;

/**
 * Base of every screen. It owns the progress dialog that ActivityAsyncTask shows while it works.
 */
public class ActivityBase extends Activity {
	private Dialog _progressDialog;

	/**
	 * Shows the progress dialog unless it is already up.
	 */
	public void showProgressDialog() {
		if (_progressDialog == null) {
			_progressDialog = CustomProgressDialog.show(this, null);
		}
	}

	/**
	 * Safe to call when no dialog is up.
	 */
	public void hideProgressDialog() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}
}
