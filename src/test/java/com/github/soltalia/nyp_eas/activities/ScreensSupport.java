package com.github.soltalia.nyp_eas.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendStub;

/** Shared by the screen tests: the backend stand-in, going offline, bounded waits, list rows, row links, started links. */
final class ScreensSupport {
    static BackendStub backend(Path data) throws Exception {
        return BackendStub.start(30777, Paths.get(System.getProperty("backend.keystore")), data);
    }

    static BackendStub backend() throws Exception {
        return backend(Paths.get(System.getProperty("backend.data")));
    }

    static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The view with this id in the list's row at this position. */
    static View inRow(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /** The list's link button is hidden in row 1 and, in row 0, shown and opening the url. */
    static void assertLinkOnlyInFirstRow(Activity activity, ListView list, int id, String url) {
        assertEquals(View.GONE, inRow(list, 1, id).getVisibility());
        View link = inRow(list, 0, id);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        assertStarted(activity, Intent.ACTION_VIEW, url);
    }

    static void assertStarted(Activity activity, String action, String data) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }
}
