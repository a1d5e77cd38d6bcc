package com.raldebex.android;

import com.raldebex.android.modules.launcher.controllers.GuideActivity;

import org.junit.Test;

/**
 * The program's start (not a test; the README's start command runs it): brings up the stub
 * server, runs the app from the manifest's launcher activity, presses the guide's start button on
 * a first run, and prints each screen it reaches.
 * -Dstart.seconds=N sets how long it runs (default 20).
 */
public class AppStart extends AppTestCase {
    @Test
    public void start() {
        app.print = true;
        app.launch();
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
        while (System.currentTimeMillis() < end) {
            app.step();
            if (app.current() instanceof GuideActivity) {
                app.passGuide();
            }
        }
        System.out.println("screen at the end: " + app.screen());
    }
}
