package com.QuareZa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import aero.panasonic.inflight.services.shellapp.IPortal;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Does what a portal page and the browser do for one of the shell app's web views, since no page
 * runs under Robolectric's WebView: reports the page started, finished or failed through the web
 * view's client, and calls the JavaScript interfaces the web view registers, by the names and with
 * the JSON arguments a page sends.
 */
public class Page {
    /** Ids the shell app gives its portal view and its popup group. */
    private static final int PORTAL_VIEW = 99994;
    private static final int POPUP_GROUP = 99995;

    public final WebView view;

    public Page(WebView view) {
        this.view = view;
    }

    /** The portal page in the IFE screen. */
    public static Page portal(Activity screen) {
        return new Page((WebView) ((ViewGroup) screen.findViewById(PORTAL_VIEW)).getChildAt(0));
    }

    /** The popups open over the portal, oldest first. */
    public static ViewGroup popups(Activity screen) {
        return (ViewGroup) screen.findViewById(POPUP_GROUP);
    }

    public String url() {
        return shadowOf(view).getLastLoadedUrl();
    }

    public void started() {
        shadowOf(view).getWebViewClient().onPageStarted(view, url(), null);
    }

    public void finished() {
        shadowOf(view).getWebViewClient().onPageFinished(view, url());
    }

    @SuppressWarnings("deprecation")
    public void failed(int errorCode, String description) {
        shadowOf(view).getWebViewClient().onReceivedError(view, errorCode, description, url());
    }

    /** Portal.notification(message, value) */
    public void notification(String message, String value) {
        ((IPortal) shadowOf(view).getJavascriptInterface("Portal")).notification(message, value);
    }

    /** IfApiBridge.call(method, arguments, uid), as the browser calls it: by reflection, on the annotated method. */
    public String call(String method, String arguments, String uid) {
        Object bridge = shadowOf(view).getJavascriptInterface("IfApiBridge");
        try {
            Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class);
            if (!call.isAnnotationPresent(JavascriptInterface.class))
                throw new AssertionError("call is not offered to the page");
            call.setAccessible(true);
            return (String) call.invoke(bridge, method, arguments, uid);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The last script the app ran in the page. */
    public String lastScript() {
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    /**
     * Ends the threads of the image request queues the shell app starts (one for each media group
     * it is given) and never stops, so they don't outlive the test.
     */
    public static void endImageQueues() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NetworkDispatcher)
                ((NetworkDispatcher) t).quit();
            else if (t instanceof CacheDispatcher)
                ((CacheDispatcher) t).quit();
        }
    }

    /**
     * Every script the app runs in any page, oldest first, for tests that want more than the last
     * one: add it to the test's shadows with {@code @Config(shadows = Page.Scripts.class)}.
     */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        public static final List<String> RUN = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            RUN.add(script);
            super.evaluateJavascript(script, callback);
        }
    }
}
