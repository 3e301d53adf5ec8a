/*
 * Checks the slide animations and intent flags that navigateWithAnimation applies, given the
 * positions getPositionForActivity returns for the screens on either side. Each go call builds a
 * fresh plain Activity, navigates from it, and returns its shadow, which records the pending
 * transition and the started intent.
 */
package com.github.soltalia.nyp_eas.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.activities.FAQActivity;
import com.github.soltalia.nyp_eas.activities.MainActivity;
import com.github.soltalia.nyp_eas.activities.PreppingTipsActivity;
import com.github.soltalia.nyp_eas.activities.ToolsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NavigationUtilsTest {

    /** Navigates from a fresh screen of class from to to; returns that screen's shadow. */
    private static ShadowActivity go(Class<?> from, Class<?> to) {
        // A plain Activity starts the navigation, and only the positions passed say which page it
        // plays.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationUtils.navigateWithAnimation(a, to, NavigationUtils.getPositionForActivity(from),
                NavigationUtils.getPositionForActivity(to));
        return shadowOf(a);
    }

    @Test
    public void slideDirectionFollowsBottomBarOrder() {
        ShadowActivity forward = go(PreppingTipsActivity.class, ToolsActivity.class);
        // Tools sits after Prepping Tips in the bar, so the new page enters from the right and the
        // old one leaves to the left.
        assertEquals(R.anim.slide_in_right, forward.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_left, forward.getPendingTransitionExitAnimationResourceId());
        Intent i = forward.getNextStartedActivity();
        assertEquals(ToolsActivity.class.getName(), i.getComponent().getClassName());
        // Going to this page adds no CLEAR_TOP; the unknown-page case below shows the flag is set
        // for MainActivity.
        assertEquals(0, i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ShadowActivity back = go(ToolsActivity.class, FAQActivity.class);
        assertEquals(R.anim.slide_in_left, back.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_right, back.getPendingTransitionExitAnimationResourceId());

        // Same page: the default transition is kept.
        assertEquals(-1, go(FAQActivity.class, FAQActivity.class).getPendingTransitionEnterAnimationResourceId());

        // A page outside the bar counts as before Home, so leaving it slides forward.
        ShadowActivity unknown = go(Activity.class, MainActivity.class);
        assertEquals(R.anim.slide_in_right, unknown.getPendingTransitionEnterAnimationResourceId());
        // The flags are exactly CLEAR_TOP, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, unknown.getNextStartedActivity().getFlags());
    }
}
