package com.QuareZa.Framework;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.QuareZa.R;

/**
 * Base of the screens with an action bar: the title comes from getActionBarTitle, and screens
 * whose hasRefreshAction is true get a refresh action that calls onRefreshAction.
 */
public class ActionBarActivityBase extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getActionBarTitle());
	}

	protected String getActionBarTitle() {
		return getString(R.string.app_name);
	}

	protected boolean hasRefreshAction() {
		return false;
	}

	protected void onRefreshAction() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (hasRefreshAction()) {
			menu.add(Menu.NONE, R.id.action_refresh, Menu.NONE, R.string.refresh)
					.setIcon(android.R.drawable.ic_popup_sync)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			onRefreshAction();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
