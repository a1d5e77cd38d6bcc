package com.raldebex.android;

import org.junit.Test;

/**
 * The program's start (not a test; the README's start command runs it): brings up the stub
 * server, runs the app from the manifest's launcher activity and prints each screen it reaches.
 * -Dstart.seconds=N sets how long it runs (default 20).
 */
public class AppStart extends AppTestCase {
    @Test
    public void start() {
        app.print = true;
        app.launch();
        app.run(Long.getLong("start.seconds", 20) * 1000);
        System.out.println("screen at the end: " + app.screen());
    }
}
