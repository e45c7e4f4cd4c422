/*
 * Starts PhotoService on a loopback port, points IOPApplication.SERVICE_URL at it and drives the
 * app through Host. After launch and after each press it settles the app and prints a report: the
 * front screen, any dialog over it, the newest toast and the intents handed to other apps. Presses
 * act by resource id on the front dialog or screen, send back or menu, or change the simulated
 * network. The toasts and otherIntents counters remember what was already printed, so each report
 * shows only what is new.
 */
package com.mivinor.indiaorpakistan.bumin.indiaorpakistan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import photoservice.PhotoService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the photo service stand-in on loopback, then the app as Android would run
 * it, with the presses given in -Dpress (comma-separated): a view's id in the dialog or screen in
 * front, back, menu, offline, online, or restart (closes every screen and starts the app again).
 * Not a test: the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private Host host = new Host();
    /**
     * Number of toasts shown at the last report; a higher count means a new toast to print.
     */
    private int toasts;
    /**
     * Index in host.otherIntents of the first intent not yet printed.
     */
    private int otherIntents;
    private ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The network active at start is saved so that an online press can restore it after an offline
     * press set none.
     */
    private NetworkInfo network = connectivity.getActiveNetworkInfo();

    @Test
    public void start() throws Exception {
        PhotoService service = new PhotoService(new File("stubs/photos"));
        // PhotoService answers photos2.php whatever its query, so the _ts value only makes the URL
        // text differ from run to run.
        IOPApplication.SERVICE_URL = service.url() + "photos2.php?_ts=" + System.currentTimeMillis();
        System.out.println("photo service stand-in at " + service.url());
        try {
            host.launch();
            host.settle();
            report("start");
            // Splits on commas with any spaces around them; an unset property gives one empty
            // string, which isEmpty skips. For example, "indiaButton, back" gives indiaButton,
            // then back.
            for (String press : System.getProperty("press", "").trim().split("\\s*,\\s*")) {
                if (!press.isEmpty()) {
                    press(press);
                    host.settle();
                    report(press);
                }
            }
        } finally {
            // Stops the server even when a press throws, so its port is released.
            service.stop();
        }
    }

    private void press(String press) {
        Activity front = host.front();
        if (press.equals("offline") || press.equals("online")) {
            // offline makes getActiveNetworkInfo return null, which NetworkHelper reads as no
            // connection; online puts back the network saved at construction.
            shadowOf(connectivity).setActiveNetworkInfo(press.equals("online") ? network : null);
        } else if (press.equals("restart")) {
            // Finishing the front and settling brings up the one below, so the loop ends only when
            // Host's stack is empty.
            while (host.front() != null) {
                host.front().finish();
                host.settle();
            }
            host.launch();
        } else if (front == null) {
            System.out.println("no screen to press " + press + " on");
        } else if (press.equals("back")) {
            front.onBackPressed();
        } else if (press.equals("menu")) {
            // Calls onKeyDown directly with a menu key-down event, in place of a hardware menu
            // key.
            front.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        } else {
            Dialog dialog = dialogInFront();
            // Looks the name up among the app's ids first, then the android package's, so a name
            // such as button1 in an AlertDialog also works; getIdentifier gives 0 when neither has
            // it.
            int id = front.getResources().getIdentifier(press, "id", front.getPackageName());
            if (id == 0)
                id = front.getResources().getIdentifier(press, "id", "android");
            // A showing dialog over the front screen takes the press instead of the screen beneath
            // it.
            View view = (dialog != null ? dialog.getWindow() : front.getWindow()).getDecorView().findViewById(id);
            if (view == null)
                System.out.println("no view " + press + " in front");
            else
                view.performClick();
        }
    }

    private void report(String step) {
        System.out.println("== after " + step);
        Activity front = host.front();
        System.out.println("screen: " + (front == null ? "none, the app has closed" : front.getClass().getSimpleName()));
        if (front != null)
            describe(front.findViewById(android.R.id.content));
        Dialog dialog = dialogInFront();
        if (dialog != null) {
            // Only an AlertDialog has a message to print; other dialogs print an empty label, then
            // their views.
            System.out.println("dialog: " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : ""));
            describe(dialog.findViewById(android.R.id.content));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // If two intents arrived since the last report, the counter goes from, say, 1 to 3,
        // printing entries 1 and 2.
        for (; otherIntents < host.otherIntents.size(); otherIntents++) {
            Intent intent = host.otherIntents.get(otherIntents);
            // A chooser carries the intent it offers in EXTRA_INTENT; for it the type and extras
            // are printed, and for any other intent its URI.
            Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("handed to another app: " + intent.getAction() + (chosen == null ? " " + intent.toUri(0)
                    : " of " + chosen.getType() + " " + chosen.getExtras()));
        }
    }

    /** The latest dialog, while it shows over the screen in front. */
    private Dialog dialogInFront() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        Context context = dialog.getContext();
        // A dialog's context wraps its activity, so the base contexts are unwrapped until the
        // front activity turns up. A dialog belonging to a screen below, or to a closed one, gives
        // null.
        while (context instanceof ContextWrapper && context != host.front())
            context = ((ContextWrapper) context).getBaseContext();
        return context == host.front() ? dialog : null;
    }

    private void describe(View view) {
        // Prints only views that have an id and are shown; getId gives -1 for a view without one.
        if (view.getId() > 0 && view.isShown()) {
            String name = view.getResources().getResourceEntryName(view.getId());
            if (view instanceof ImageButton)
                System.out.println("  " + name + ": button" + (view.isClickable() ? "" : " (not clickable)"));
            else if (view instanceof ImageView)
                System.out.println("  " + name + ": " + picture(((ImageView) view).getDrawable()));
            else if (view instanceof TextView)
                System.out.println("  " + name + ": " + ((TextView) view).getText());
        }
        // Children are walked even when their parent printed nothing, so ids inside an unnamed
        // layout still appear.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                describe(((ViewGroup) view).getChildAt(i));
    }

    private static String picture(Drawable drawable) {
        if (drawable == null)
            return "empty";
        // Robolectric records the resource a drawable was loaded from; 0 means it came from
        // elsewhere, as with a downloaded photo.
        int resource = shadowOf(drawable).getCreatedFromResId();
        if (resource > 0)
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(resource);
        // A decoded bitmap prints as photo WIDTHxHEIGHT, and any other drawable that did not come
        // from a resource prints as picture.
        return drawable instanceof BitmapDrawable ? "photo " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight() : "picture";
    }
}
