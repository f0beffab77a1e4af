package com.QuareZa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import aero.panasonic.inflight.services.shellapp.IPortal;

import java.lang.reflect.Method;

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
    public String call(String method, String arguments, String uid) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("IfApiBridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class);
        if (!call.isAnnotationPresent(JavascriptInterface.class))
            throw new AssertionError("call is not offered to the page");
        call.setAccessible(true);
        return (String) call.invoke(bridge, method, arguments, uid);
    }

    /** The last script the app ran in the page. */
    public String lastScript() {
        return shadowOf(view).getLastEvaluatedJavascript();
    }
}
