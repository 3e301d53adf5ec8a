/*
 * Robolectric tests for how the FAQ screen picks its data source: a cached copy in the
 * NYP_EAS_PREFS preferences, a local backend stub, bundled questions, or a fallback list when the
 * cache cannot be read. Each test first seeds the cache through cache(), and may also start a stub
 * backend or go offline. It then calls start(), which builds the activity and blocks until the
 * list adapter is set and the progress dialog has closed. The assertions then read the shown
 * questions, the latest toast and what the screen wrote back to the preferences.
 */
package com.github.soltalia.nyp_eas.activities;

import static com.github.soltalia.nyp_eas.activities.ScreensSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Dialog;
import android.content.*;
import android.widget.ListView;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.models.FaqItem;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {
    /**
     * Two entries: the first has a video url and the second has an empty one, which the
     * watch-video check in freshCacheIsShownWithoutFetching relies on.
     */
    private static final String FAQS = "[{'id':1,'question':'Video?','url':'https://x.example/v'},{'id':2,'question':'Plain?','url':''}]";
    /**
     * Stamped 49 hours before the class loads. staleCacheIsReplacedFromTheBackend shows that a
     * cache this old is fetched again, while one stamped now is shown as it is.
     */
    private static final long STALE = System.currentTimeMillis() - 49L * 3600 * 1000;
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("NYP_EAS_PREFS", 0);
    private FAQActivity activity;
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private void cache(String content, long updated) {
        // commit() writes synchronously, so both values are stored before start() creates the
        // activity that reads them.
        prefs.edit().putString("faq_content", content).putLong("faq_last_updated", updated).commit();
    }

    /** Starts the screen, waits until the FAQ is loaded, returns the questions. */
    private List<String> start() throws InterruptedException {
        activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // Taken as the latest dialog right after setup, so this assumes the progress dialog is the
        // last one shown while the screen starts.
        Dialog progress = ShadowDialog.getLatestDialog();
        ListView list = activity.findViewById(R.id.faq_list);
        // The load counts as done only when an adapter is bound and the progress dialog is
        // dismissed.
        await(() -> list.getAdapter() != null && !progress.isShowing());
        List<String> questions = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            questions.add(((FaqItem) list.getAdapter().getItem(i)).getQuestion());
        }
        return questions;
    }

    @Test
    public void freshCacheIsShownWithoutFetching() throws Exception {
        cache(FAQS, System.currentTimeMillis());
        assertEquals(asList("Video?", "Plain?"), start());
        // No toast means the screen reported neither a failed fetch nor a fallback.
        assertNull(getTextOfLatestToast());

        // Watch video: hidden without a url, opens the url otherwise.
        assertLinkOnlyInFirstRow(activity, activity.findViewById(R.id.faq_list), R.id.faq_watch_video,
                "https://x.example/v");
    }

    @Test
    public void staleCacheIsReplacedFromTheBackend() throws Exception {
        cache(FAQS, STALE);
        BackendStub server = backend();
        try {
            List<String> questions = start();
            assertEquals(3, questions.size());
            assertEquals("Where do these answers come from? (server copy)", questions.get(0));
        } finally {
            server.stop();
        }
        // The server response replaces the cached text, and the stored time moves past STALE.
        assertTrue(prefs.getString("faq_content", "").contains("(server copy)"));
        assertTrue(prefs.getLong("faq_last_updated", 0) > STALE);
    }

    @Test
    public void offlineWithoutCacheShowsBundledFaqAndCachesItAsStale() throws Exception {
        offline();
        List<String> questions = start();
        assertEquals(4, questions.size());
        assertEquals("What do the alert colours mean?", questions.get(0));
        assertTrue(prefs.getString("faq_content", "").contains("What do the alert colours mean?"));
        // The bundled set is stored with time 0, so it counts as stale on the next launch. The -1
        // default tells a stored 0 apart from a missing key.
        assertEquals(0, prefs.getLong("faq_last_updated", -1));
    }

    @Test
    public void badServerBodyIsNotCachedAndTheCacheIsShown() throws Exception {
        // The stub serves files from this folder, so this faqs.json holds an HTML error body
        // instead of JSON.
        Files.writeString(temp.getRoot().toPath().resolve("faqs.json"), "<html>Service Unavailable</html>");
        cache(FAQS, STALE);
        BackendStub server = backend(temp.getRoot().toPath());
        try {
            assertEquals(asList("Video?", "Plain?"), start());
        } finally {
            server.stop();
        }
        // Exact equality shows that the bad body was not written over the cache.
        assertEquals(FAQS, prefs.getString("faq_content", ""));
    }

    @Test
    public void badJsonInCacheShowsTheFiveFallbackQuestions() throws Exception {
        // Stamped now, so the cache is used as it is. Its unparsable text yields a fallback list
        // of five questions, which differs from the four bundled ones.
        cache("{not json", System.currentTimeMillis());
        List<String> questions = start();
        assertEquals(5, questions.size());
        assertEquals("What is NYPrepper Emergency Alert System?", questions.get(0));
    }

    @Test
    public void failedFetchFallsBackToBundledFaqThenToTheStaleCache() throws Exception {
        // A backend without faqs.json answers 404.
        BackendStub server = backend(temp.getRoot().toPath());
        try {
            assertEquals(4, start().size());
            assertEquals("Could not load FAQ data from server. Using default data.", getTextOfLatestToast());

            // Overwrites whatever the first start cached, giving a stale copy that the second
            // start must fall back to after the 404.
            cache(FAQS, STALE);
            assertEquals(asList("Video?", "Plain?"), start());
            assertEquals("Could not update FAQ data. Using cached data.", getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
