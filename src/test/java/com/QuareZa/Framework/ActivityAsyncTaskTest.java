/*
 * Runs ActivityAsyncTask subclasses on a resumed activity, and each hook records what it saw in
 * calls, from the background thread or the main thread. Tests wait on the size of calls with
 * Looping.until, which idles the main looper so that results posted to it are delivered. The
 * records then show which thread ran each step and whether the progress dialog was shown and
 * hidden.
 */
package com.QuareZa.Framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;

import com.QuareZa.Activities.NoInternetActivity;
import com.QuareZa.Looping;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityAsyncTaskTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * A non-null failure makes doInBackground throw it; otherwise the parameter is upper-cased,
     * e.g. "yul" becomes "YUL".
     */
    private ActivityAsyncTask<String, Void, String> task(ActivityBase activity, final Exception failure) {
        return new ActivityAsyncTask<String, Void, String>(activity) {
            @Override
            protected String doInBackground(String param) throws Exception {
                calls.add("background on main thread: " + (Looper.myLooper() == Looper.getMainLooper()));
                if (failure != null) {
                    throw failure;
                }
                return param.toUpperCase();
            }

            @Override
            protected void onPostExecute(String result) {
                // super is kept so the base post-execute step runs; the first test shows the
                // progress dialog is hidden afterwards.
                super.onPostExecute(result);
                calls.add("result " + result);
            }

            @Override
            protected void onException(Exception ex) {
                // This override must hide the progress dialog itself, since the second test
                // expects it closed after a failure.
                mActivity.hideProgressDialog();
                calls.add("exception " + ex.getMessage() + " on main thread: " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
    }

    @Test
    public void successShowsProgressThenHandsOnTheResult() {
        ActivityBase activity = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        task(activity, null).execute("yul");
        // The dialog is read right after execute, so it must already be showing when execute
        // returns.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        Looping.until(() -> calls.size() == 2);
        assertEquals("background on main thread: false", calls.get(0));
        assertEquals("result YUL", calls.get(1));
        assertTrue(!progress.isShowing());
    }

    @Test
    public void failureSkipsTheResultAndReportsOnTheMainThread() {
        ActivityBase activity = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        Exception failure = new Exception("down");
        task(activity, failure).execute("yul");

        Looping.until(() -> calls.size() == 2);
        // Entry 0 is the background record; the result hook never runs, so entry 1 is the
        // exception, reported on the main thread.
        assertEquals("exception down on main thread: true", calls.get(1));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutProgressNoDialogShows() {
        ActivityBase activity = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        // The false argument turns the progress dialog off, and execute with no arguments leaves
        // the parameter null.
        new ActivityAsyncTask<Void, Void, Void>(activity, false) {
            @Override
            protected Void doInBackground(Void param) {
                calls.add("ran with " + param);
                return null;
            }

            @Override
            protected void onException(Exception ex) {
            }
        }.execute();
        assertNull(ShadowDialog.getLatestDialog());
        Looping.until(() -> calls.size() == 1);
        assertEquals("ran with null", calls.get(0));
    }
}
