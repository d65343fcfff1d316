package com.ixnedex.folo;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnedex.folo.apiClasses.LoginApi;
import com.ixnedex.folo.database.DbHelper;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.Preference;

import java.util.UUID;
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

    /** Signs a fresh user in through LoginApi and stores the standard categories, as the splash does. */
    public static void signInWithStandardCategories(Context app) throws Exception {
        start();
        Preference preference = new Preference(app);
        preference.saveString("userId", "categories-" + UUID.randomUUID());
        preference.saveInt("countUserComingFirstTime", 1);
        new LoginApi(app, "facebook", "device").callLoginApi(0);
        idleUntil(() -> !Preference.getString("loginToken", app).isEmpty());
        FoloConstant.getStandardCategories(app);
        idleUntil(() -> new DbHelper(app).getStandardCategoryCount() > 0);
    }

    /** The texts of a view and all its children, each followed by "|". */
    public static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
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
