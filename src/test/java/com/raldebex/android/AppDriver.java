package com.raldebex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as Android would: starts the manifest's launcher activity, then every activity the
 * app starts, finishing and resuming them as the app asks, while the main looper runs in step with
 * the wall clock (so the app's HTTP threads and timers go on).
 */
public class AppDriver {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private String lastScreen = "";
    public boolean print;

    /** Starts the activity that the manifest names as MAIN/LAUNCHER. */
    public AppDriver launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(intent);
        return this;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the app for about the given time. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs the app until the condition holds; fails after the timeout. */
    public void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " on " + screen());
            }
            step();
        }
    }

    /** Runs the app until the current activity is of the given class. */
    public <T extends Activity> T waitForScreen(Class<T> type, long millis) {
        waitFor(type.getSimpleName(), millis, () -> type.isInstance(current()));
        return type.cast(current());
    }

    /** Runs the app until a fragment of the given class is shown in the current activity. */
    public <T extends Fragment> T waitForFragment(Class<T> type, long millis) {
        waitFor(type.getSimpleName(), millis, () -> fragment(type) != null);
        return fragment(type);
    }

    public <T extends Fragment> T fragment(Class<T> type) {
        if (!(current() instanceof FragmentActivity)) {
            return null;
        }
        for (Fragment f : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isHidden()) {
                return type.cast(f);
            }
        }
        return null;
    }

    public <T extends View> T view(int id) {
        T v = current().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + id + " on " + screen());
        }
        return v;
    }

    public void click(int id) {
        view(id).performClick();
        step();
    }

    public void type(int id, String text) {
        ((TextView) view(id)).setText(text);
        step();
    }

    /** One turn: the main looper runs what is due within the next 50 ms of app time. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        followActivities();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void followActivities() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            open(next);
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            done.pause().stop().destroy();
            if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
                stack.peek().restart().resume();
            }
        }
        report();
    }

    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            stack.push(Robolectric.buildActivity(type, intent).setup());
            report();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The current screen: the activity and its shown fragments. */
    public String screen() {
        Activity a = current();
        if (a == null) {
            return "(no screen)";
        }
        StringBuilder s = new StringBuilder(a.getClass().getSimpleName());
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f.isAdded() && !f.isHidden()) {
                    s.append(" > ").append(f.getClass().getSimpleName());
                }
            }
        }
        return s.toString();
    }

    private void report() {
        String s = screen();
        if (print && !s.equals(lastScreen)) {
            System.out.println("screen: " + s);
        }
        lastScreen = s;
    }
}
