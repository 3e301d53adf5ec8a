/*
 * Robolectric tests for where the prepping tips screen gets its tips and how its category buttons
 * filter them. The sources are a cached copy under tips_content in NYP_EAS_PREFS, a local backend
 * stub, or bundled tips. start() builds the activity and waits until the list adapter is set and
 * the progress dialog has closed; titles() then reads what the list shows. After a button press,
 * tests call titles() again, since the filter changes the adapter's content. The list shows one
 * category at a time, so the shown titles are a subset of what is cached.
 */
package com.github.soltalia.nyp_eas.activities;

import static com.github.soltalia.nyp_eas.activities.ScreensSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Application;
import android.app.Dialog;
import android.content.*;
import android.view.View;
import android.widget.*;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.models.TipItem;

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
public class PreppingTipsActivityTest {
    /**
     * Four tips: two in water, one basic and one food. Only Boil has a link; Plan's url is empty,
     * and the last two have no url key.
     */
    private static final String TIPS = "[{'id':1,'title':'Boil','category':'water','url':'https://x.example/boil'},"
            + "{'id':2,'title':'Plan','category':'basic','url':''},{'id':3,'title':'Filter','category':'water'},"
            + "{'id':4,'title':'Cans','category':'food'}]";
    /**
     * The bundled tips shown first. The cached bundled set also holds tips outside this category,
     * such as "Stock food that keeps".
     */
    private static final List<String> BUNDLED = asList("Keep a go-bag ready", "Make a family plan", "Store water");
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("NYP_EAS_PREFS", 0);
    private PreppingTipsActivity activity;
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private void cache(String tips) {
        // commit() writes synchronously, so the cache is stored before start() creates the
        // activity.
        prefs.edit().putString("tips_content", tips).commit();
    }

    /** Starts the screen, waits until the tips are loaded, returns their titles. */
    private List<String> start() throws InterruptedException {
        activity = Robolectric.buildActivity(PreppingTipsActivity.class).setup().get();
        // Taken as the latest dialog right after setup, so this assumes the progress dialog is the
        // last one shown while the screen starts.
        Dialog progress = ShadowDialog.getLatestDialog();
        ListView list = activity.findViewById(R.id.tips_list);
        await(() -> list.getAdapter() != null && !progress.isShowing());
        return titles();
    }

    private List<String> titles() {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.tips_list)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) titles.add(((TipItem) adapter.getItem(i)).getTitle());
        return titles;
    }

    private Button button(String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case. The
        // first match is taken, and an empty result throws.
        activity.findViewById(R.id.category_button_container).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    private void assertActive(boolean active, Button button) {
        // An active button has white text on button_active, and an inactive one has colorPrimary
        // text on button_inactive. The background is checked by the resource it was created from.
        assertEquals(app.getColor(active ? android.R.color.white : R.color.colorPrimary), button.getCurrentTextColor());
        assertEquals(active ? R.drawable.button_active : R.drawable.button_inactive,
                shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void onlineShowsBackendTipsAndCachesThem() throws Exception {
        cache(TIPS);
        BackendStub server = backend();
        try {
            // Only two of the server's tips show, both from one category, while the cache receives
            // the whole response, including a third title.
            assertEquals(asList("Start with a 72-hour kit (from server)", "Write down a family meeting point (from server)"),
                    start());
        } finally {
            server.stop();
        }
        assertTrue(prefs.getString("tips_content", "").contains("Keep a power bank charged (from server)"));
    }

    @Test
    public void offlineWithoutCacheShowsBundledTipsAndCachesThem() throws Exception {
        offline();
        assertEquals(BUNDLED, start());
        assertTrue(prefs.getString("tips_content", "").contains("Stock food that keeps"));
    }

    @Test
    public void offlineShowsCachedTipsThatCategoryButtonsFilter() throws Exception {
        cache(TIPS);
        offline();
        // A basic tip exists, so Basic is the starting category and only Plan shows.
        assertEquals(asList("Plan"), start());
        assertActive(true, button("Basic"));

        // Water then shows its two tips in cached order and becomes the only active button.
        button("Water").performClick();

        assertEquals(asList("Boil", "Filter"), titles());
        assertActive(true, button("Water"));
        assertActive(false, button("Basic"));
        assertActive(false, button("Food"));

        // Read more: hidden without a link, opens the link otherwise.
        assertLinkOnlyInFirstRow(activity, activity.findViewById(R.id.tips_list), R.id.tip_read_more,
                "https://x.example/boil");
    }

    @Test
    public void tipsWithoutCategoryMatchNoButton() throws Exception {
        // Appends a fifth tip with no category; it appears under neither Basic nor Water.
        cache(TIPS.replace("]", ",{'id':5,'title':'Misc'}]"));
        offline();
        assertEquals(asList("Plan"), start());
        button("Water").performClick();
        assertEquals(asList("Boil", "Filter"), titles());
    }

    @Test
    public void badServerBodyIsNotCachedAndTheCacheIsShown() throws Exception {
        // Served from the temp folder, this blogs.json holds an HTML error body instead of JSON.
        Files.writeString(temp.getRoot().toPath().resolve("blogs.json"), "<html>Service Unavailable</html>");
        cache(TIPS);
        BackendStub server = backend(temp.getRoot().toPath());
        try {
            assertEquals(asList("Plan"), start());
        } finally {
            server.stop();
        }
        // The cache keeps its exact original text.
        assertEquals(TIPS, prefs.getString("tips_content", ""));
    }

    @Test
    public void withoutBasicTipsTheFirstTipsCategoryIsShown() throws Exception {
        // Turns Plan into a food tip, leaving the categories water, food, food. Water, the
        // category of the first tip in the data, is chosen, not Food, even though Food sorts
        // earlier by name.
        cache(TIPS.replace("basic", "food"));
        offline();
        assertEquals(asList("Boil", "Filter"), start());
        assertActive(true, button("Water"));
        assertActive(false, button("Food"));
    }

    @Test
    public void failedFetchFallsBackToBundledTipsThenToTheCache() throws Exception {
        // A backend without blogs.json answers 404.
        BackendStub server = backend(temp.getRoot().toPath());
        try {
            // With no cache, the 404 leads to the bundled tips and a default-data toast. Caching
            // TIPS then makes the second start fall back to the cache, with a different toast.
            assertEquals(BUNDLED, start());
            assertEquals("Could not load tips data from server. Using default data.", getTextOfLatestToast());

            cache(TIPS);
            assertEquals(asList("Plan"), start());
            assertEquals("Could not update tips data. Using cached data.", getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
