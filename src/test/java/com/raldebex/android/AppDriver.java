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
import java.util.ArrayList;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs the app as Android would: starts the manifest's launcher activity, then every activity the
 * app starts, finishing and resuming them as the app asks, while the main looper runs in step with
 * the wall clock (so the app's HTTP threads and timers go on).
 */
public class AppDriver {
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final java.util.List<Class<?>> opened = new java.util.ArrayList<>();
    private String lastScreen = "";
    private ShadowActivity.IntentForResult outside;
    private Activity outsideFrom;
    private Activity last;
    public boolean print;

    /** Starts the activity that the manifest names as MAIN/LAUNCHER. */
    public AppDriver launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(intent, -1);
        return this;
    }

    /** How many times an activity of this class was opened. */
    public int launched(Class<? extends Activity> type) {
        return java.util.Collections.frequency(opened, type);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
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

    /** The view with this id, looked up first in the shown fragments, the last added first. */
    public <T extends View> T view(int id) {
        T v = null;
        if (current() instanceof FragmentActivity) {
            java.util.List<Fragment> fs = ((FragmentActivity) current()).getSupportFragmentManager().getFragments();
            for (int i = fs.size() - 1; i >= 0 && v == null; i--) {
                if (fs.get(i).isAdded() && !fs.get(i).isHidden() && fs.get(i).getView() != null) {
                    v = fs.get(i).getView().findViewById(id);
                }
            }
        }
        v = v != null ? v : current().<T>findViewById(id);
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

    /** On the guide: goes to its last page and presses its start button. */
    public void passGuide() {
        android.support.v4.view.ViewPager pager = view(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        step();
        click(R.id.iv_start_weibo);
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
        ShadowActivity.IntentForResult next;
        // the app may start a screen and finish the last one from a worker thread: read the started
        // screens through the last activity even when none is left
        while (last != null && (next = shadowOf(last).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() == null) { // another app's screen (camera, crop): the test answers it
                outside = next;
                outsideFrom = current();
                continue;
            }
            open(next.intent, next.requestCode);
        }
        // finished screens below the top go quietly; the top one hands its result back
        for (Screen s : new ArrayList<>(stack)) {
            if (s != stack.peek() && s.controller.get().isFinishing()) {
                stack.remove(s);
                s.controller.destroy();
            }
        }
        while (!stack.isEmpty() && current().isFinishing()) {
            Screen done = stack.pop();
            done.controller.pause().stop();
            Activity back = current();
            if (back != null && !back.isFinishing()) {
                // onActivityResult comes before onResume, as on a device; -1 marks a plain start
                if (done.requestCode >= 0) {
                    shadowOf(back).receiveResult(done.intent, shadowOf(done.controller.get()).getResultCode(),
                            shadowOf(done.controller.get()).getResultIntent());
                }
                stack.peek().controller.restart().resume();
            }
            done.controller.destroy();
        }
        report();
    }

    /** The last screen of another app that the app opened (a camera, a crop), or null once answered. */
    public Intent outside() {
        return outside == null ? null : outside.intent;
    }

    /** Answers that screen as its app would: the app's screen gets the result. */
    public void answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult asked = outside;
        outside = null;
        boolean back = current() == outsideFrom;
        if (back) { // the app's screen was away while the other app showed
            stack.peek().controller.pause().stop();
        }
        shadowOf(outsideFrom).receiveResult(asked.intent, resultCode, data);
        if (back) {
            stack.peek().controller.restart().resume();
        }
        step();
    }

    /** The view with this id in the topmost window that shows one (a dialog, a popup, the screen). */
    public <T extends View> T shown(int id) {
        java.util.List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            T v = windows.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("no view " + id + " shown on " + screen());
    }

    public void tap(int id) {
        shown(id).performClick();
        step();
    }

    private void open(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                stack.peek().controller.pause().stop();
            }
            opened.add(type);
            stack.push(new Screen(Robolectric.buildActivity(type, intent).setup(), intent, requestCode));
            last = current();
            report();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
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
