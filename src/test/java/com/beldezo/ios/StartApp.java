/*
 * Runs the whole app inside Robolectric against local HTTP servers and prints its screens to
 * standard output. start() brings up the promotion, weather and maker servers, then drives the
 * settings screen, the lock service and a screen off/on cycle. It then runs the weather request
 * the lock screen started and prints every RootLayout window; its finally block stops all three
 * servers when any step throws. print() walks a view tree depth first, adding two spaces of indent
 * per level and skipping hidden branches.
 */
package com.beldezo.ios;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.beldezo.ios.main.ui.service.ViewService;
import com.beldezo.ios.main.ui.settings.SettingsActivity;
import com.beldezo.ios.main.ui.view.RootLayout;
import com.caldano.owm.service.WeatherService;
import com.example.standin.MakerServer;
import com.example.standin.PromoServer;
import com.example.standin.WeatherServer;
import com.sun.net.httpserver.HttpServer;
import com.vera.iphone.lockscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;

/**
 * The README's start command, not a test (mvn test leaves it out): the app started as a phone
 * starts it, in its host Robolectric, with the stand-in servers running; prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Each server is given port 80 and stub files under stubs/; all three stay up for the
        // whole run.
        HttpServer promo = PromoServer.start(new File("stubs/promo"), 80);
        HttpServer weather = WeatherServer.start(new File("stubs/owm/cities.json"), 80);
        MakerServer maker = new MakerServer(80);
        try {
            // the manifest's Application has started; an installed app is signed
            Application app = RuntimeEnvironment.getApplication();
            // Gives the app's package info exactly one signature before SettingsActivity is built,
            // so whatever reads the package's signatures during setup finds one.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("00")};
            // setup() takes the activity through create, start, resume and visible, so its views
            // are laid out before they are printed.
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            print("Settings screen", settings.getWindow().getDecorView(), "");
            // Clicking the row flips the lock-screen switch; afterwards only that row is printed,
            // so the output shows its new state.
            settings.findViewById(R.id.settings_lockscreen_active_layout).performClick();
            print("Settings screen, lock screen turned on", settings.findViewById(R.id.settings_lockscreen_active_layout), "");

            // the device: its battery and network, the lock service that the settings screen started,
            // the screen turned off and on again, and the weather request the lock screen sent
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
            // The operator name and the sticky battery broadcast are in place before the screen
            // events, so the lock screen can read them when it is shown.
            shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Example Mobile");
            // The service is only created, never given a start command; the screen broadcasts that
            // follow are what make it add the lock screen window.
            ViewService service = Robolectric.buildService(ViewService.class).create().get();
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            // One second of main-looper time runs any delayed work between screen off and screen
            // on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            // Robolectric records started services without running them, so the loop finds the
            // intent aimed at WeatherService and runs it by hand with start id 1.
            for (Intent started : shadowOf(app).getAllStartedServices()) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(WeatherService.class.getName())) {
                    Robolectric.buildService(WeatherService.class, started).create().startCommand(0, 1);
                }
            }
            // A hundred rounds of a 20 ms real sleep plus 20 ms of looper time give about two
            // seconds of each, so the weather answer can arrive on a background thread and its
            // main-thread work can run.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            // Reads every window added through the service's window manager and prints only
            // RootLayout instances.
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
                if (window instanceof RootLayout) {
                    print("Lock screen", window, "");
                }
            }
        } finally {
            promo.stop(0);
            weather.stop(0);
            maker.stop();
        }
    }

    /** The shown texts, and the switches' states, of the view and its shown children. */
    private static void print(String title, View view, String indent) {
        // Recursive calls pass an empty title, so only the top call prints a header.
        if (!title.isEmpty()) {
            System.out.println("== " + title);
        }
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CompoundButton is tested first because it is also a TextView; a checked switch labelled
        // "Lock" prints "Lock [on]". A TextView with empty text and no children prints nothing.
        if (view instanceof CompoundButton) {
            System.out.println(indent + ((TextView) view).getText() + (((CompoundButton) view).isChecked() ? " [on]" : " [off]"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Each child goes one level deeper with two more spaces of indent and no header.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print("", ((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
