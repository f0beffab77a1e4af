package com.QuareZa.Framework;

import android.os.AsyncTask;

/**
 * Runs doInBackground off the UI thread for a screen. On success onPostExecute runs with the
 * result and hides the progress dialog; on failure only onException runs, on the UI thread.
 */
public abstract class ActivityAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	protected ActivityBase mActivity;
	private final boolean _showProgress;
	private Exception _exception;

	public ActivityAsyncTask(ActivityBase activity) {
		this(activity, true);
	}

	public ActivityAsyncTask(ActivityBase activity, boolean showProgress) {
		mActivity = activity;
		_showProgress = showProgress;
	}

	protected abstract Result doInBackground(Params param) throws Exception;

	protected abstract void onException(Exception ex);

	@Override
	protected void onPreExecute() {
		if (_showProgress) {
			mActivity.showProgressDialog();
		}
	}

	@Override
	protected final Result doInBackground(Params... params) {
		try {
			return doInBackground(params.length > 0 ? params[0] : null);
		} catch (Exception ex) {
			_exception = ex;
			// A cancelled task ends in onCancelled instead of onPostExecute.
			cancel(false);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		mActivity.hideProgressDialog();
	}

	@Override
	protected void onCancelled(Result result) {
		onException(_exception);
	}
}
