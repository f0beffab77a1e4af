/*
 * Stand-in for the device: starts the app under Robolectric the way Android does, from the launcher
 * activity the manifest names, with the carrier web-services, aircraft event-server and media-manager
 * stand-ins running and the app pointed at them, and the media-manager's media known to the device's
 * decoder. It follows the screens the app opens until they settle, then prints the texts of the
 * screen it ends on (its dialogs and toast too) and writes a picture of it to target/screen.png.
 *
 * Start:  mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Dwifi.ssid=NAME]
 * where NAME is the Wi-Fi network the device is connected to.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aero.panasonic.inflight.services.utils.IFEService;

import carrier.CarrierServer;

import events.EventServer;

import media.MediaManagerServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        CarrierServer carrier = CarrierServer.start(0);
        System.setProperty("carrier.services.url", carrier.url());
        EventServer events = EventServer.start(0);
        System.setProperty("ife.events.host", events.host());
        System.setProperty("ife.events.port", String.valueOf(events.port()));
        MediaManagerServer media = MediaManagerServer.startForSdk();
        try {
            MediaDecoder.register(media.fileUrls());
            bindInFlightService();
            Activity screen = run(System.getProperty("wifi.ssid"));
            report(screen);
            System.out.println("Event server: " + events.connections() + " connection(s)");
        } finally {
            media.stop();
            events.stop();
            carrier.stop();
        }
    }

    /**
     * Does what Android does when the SDK binds its service: creates the app's IFEService and hands
     * the binder it returns to every bindService. Destroy the controller to end the service.
     */
    public static ServiceController<IFEService> bindInFlightService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<IFEService> service = Robolectric.buildService(IFEService.class).create();
        IBinder binder = service.get().onBind(new Intent("aero.panasonic.inflight.services.mediaplayer.MediaPlayerListManager"));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IFEService.class), binder);
        // As on Android, unbinding does not report a disconnection to the one who unbinds.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return service;
    }

    /** Connects the device to the Wi-Fi network of that name, as its Wi-Fi manager reports it. */
    public static void connectToWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Launches the app, optionally on a Wi-Fi network, and returns the screen it settles on. */
    public static Activity run(String ssid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (ssid != null && !ssid.isEmpty()) {
            connectToWifi(ssid);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);

        // Follow the screens the app opens until none opens for five seconds, the clock kept in
        // step with the background work.
        long quiet = 0;
        for (int i = 0; i < 600 && quiet < 5000; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                screen = open(next);
                quiet = 0;
            } else {
                quiet += 100;
            }
        }
        return screen;
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void report(Activity screen) throws Exception {
        System.out.println("Screen: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : ""));
        System.out.println("Title: " + screen.getTitle());
        View decor = screen.getWindow().getDecorView();
        printTexts(decor, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getLatestToast() != null)
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(decor, canvas, width, height, false);
        if (dialog != null && dialog.isShowing()) {
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            draw(dialog.getWindow().getDecorView(), canvas, width * 9 / 10, height, true);
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /** Lays a window out at the given size (a dialog at its own height, centred) and draws it. */
    private static void draw(View root, Canvas canvas, int width, int height, boolean centred) {
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, centred ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        canvas.save();
        if (centred)
            canvas.translate((canvas.getWidth() - root.getMeasuredWidth()) / 2f, (canvas.getHeight() - root.getMeasuredHeight()) / 2f);
        root.draw(canvas);
        canvas.restore();
    }

    private static void printTexts(View view, String indent) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i), indent);
    }
}
