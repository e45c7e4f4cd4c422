/*
 * Keeps a back stack of Robolectric activity controllers and drives them by polling. runUntil and
 * settle call step over and over, and each step idles the main looper, then acts on at most one
 * started intent or one finishing activity. launch must come first, and front, runUntil and settle
 * all read the same stack. Started intents are looked for in stack order, front first.
 */
package com.mivinor.indiaorpakistan.bumin.indiaorpakistan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part under Robolectric, and no more: starts the launcher activity, runs the main
 * looper, opens each activity that the app starts with its intent, and brings back the one below
 * when the front one finishes. Intents for other apps are kept in otherIntents.
 */
public class Host {
    /**
     * The head is the front activity; push and peek work on the head, so the LinkedList serves as
     * the back stack.
     */
    private final LinkedList<ActivityController<? extends Activity>> stack = new LinkedList<>();
    public final List<Intent> otherIntents = new ArrayList<>();

    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** The activity in front, or null once the app has closed. */
    public Activity front() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the app until done holds, for timeoutMillis at most; returns done. */
    public boolean runUntil(BooleanSupplier done, long timeoutMillis) {
        // The deadline is checked before each step, so a done that already holds returns true
        // without stepping. With 5000 the loop gives up with false once more than 5 s have passed.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            step();
        }
        return true;
    }

    /** Runs the app until nothing has changed for two seconds, or a minute has gone by. */
    public void settle() {
        // Each change resets quietSince, so a change at 1.5 s makes the run last until at least
        // 3.5 s; the 60 s cap ends the loop even if changes never stop.
        long end = System.currentTimeMillis() + 60000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 2000 && System.currentTimeMillis() < end) {
            if (step())
                quietSince = System.currentTimeMillis();
        }
    }

    /** One turn of the main looper; returns whether an activity was started or closed. */
    private boolean step() {
        // Runs the tasks already due on the main looper, so posted work and callbacks happen
        // before the stack is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // Iterates over a copy because start and remove change the stack; returning after the
        // first change keeps it to one change per step.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            Intent intent = shadowOf(controller.get()).getNextStartedActivity();
            if (intent != null) {
                // An intent with a component names an activity to build here; one without, such as
                // a chooser or a view intent, is only recorded.
                if (intent.getComponent() != null)
                    start(intent);
                else
                    otherIntents.add(intent);
                return true;
            }
            // Only the front activity was resumed, so only it is paused and stopped before
            // destroy, since one below was already stopped by start. The new head then gets
            // restart and resume, as when a user returns to it.
            if (controller.get().isFinishing()) {
                boolean wasFront = controller == stack.peek();
                stack.remove(controller);
                if (wasFront)
                    controller.pause().stop();
                controller.destroy();
                if (wasFront && !stack.isEmpty())
                    stack.peek().restart().resume();
                return true;
            }
        }
        try {
            // With nothing changed it sleeps 20 ms, giving background threads time to post their
            // results and keeping runUntil and settle from spinning.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return false;
    }

    private void start(Intent intent) {
        try {
            // An intent naming a class that is not an Activity makes asSubclass throw
            // ClassCastException; a missing class becomes IllegalStateException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> below = stack.peek();
            // The old front is paused before the new activity is set up and stopped after it, the
            // order Android uses when one activity starts another.
            if (below != null)
                below.pause();
            stack.push(Robolectric.buildActivity(type, intent).setup());
            if (below != null)
                below.stop();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
