/*
 * Starts the AppServer and rewrites the scheme-and-host part of every public static String field
 * of ConstantUtils to point at it; paths are kept. start always stops an earlier server first, so
 * at most one runs, and a second start re-targets the fields it rewrote before. awaitMain polls
 * the paused Robolectric main looper while replies arrive on other threads.
 */
package com.talralor.tianjinpro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talralor.tianjinpro.utils.ConstantUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** Starts the back-end stand-in and points ConstantUtils' public URL fields at it (scheme, host, port). */
public final class Backend {
    private static AppServer server;

    public static AppServer start() throws Exception {
        // Null version, update text and apk; what AppServer does with them is its own concern.
        return start(null, null, null);
    }

    public static AppServer start(String versionNum, String updateText, File apk) throws Exception {
        // The fields already point at the old server, but the pattern matches any scheme and host,
        // so they move to the new one.
        stop();
        server = new AppServer(versionNum, updateText, apk);
        for (Field field : ConstantUtils.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                field.set(null, ((String) field.get(null)).replaceFirst("^https?://[^/]+", server.base()));
            }
        }
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            // Cleared so a second stop does nothing.
            server = null;
        }
    }

    /** Runs the main looper until the condition holds (OkHttp answers on its own threads first). */
    public static void awaitMain(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds with a 20 ms pause each, about ten seconds plus idle time, before
        // AssertionError.
        for (int i = 0; i < 500; i++) {
            // Idles before checking so callbacks posted since the last round run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
