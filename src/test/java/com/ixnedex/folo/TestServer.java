package com.ixnedex.folo;

import android.os.Looper;

import java.util.concurrent.Callable;

import server.FoloServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server in-process, points the app at it, and idles the main looper until an answer is handled. */
public final class TestServer {

    private static FoloServer server;

    private TestServer() {
    }

    public static FoloServer start() {
        if (server == null)
            server = FoloServer.start(0);
        System.setProperty("folo.server", server.getUrl());
        return server;
    }

    /** Runs the main looper until {@code done} holds; fails after ten seconds. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the answer was not handled in time");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
