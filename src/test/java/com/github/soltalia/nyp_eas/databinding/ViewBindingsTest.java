/*
 * Checks every generated view binding by inflating it through its static inflate method and
 * asserting that its root and each public view field are set. A themed inflater is used so the
 * layouts can resolve their theme attributes. A failing assertion names the binding class, and the
 * field when a view is missing.
 */
package com.github.soltalia.nyp_eas.databinding;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.viewbinding.ViewBinding;

import com.github.soltalia.nyp_eas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ViewBindingsTest {

    /** Each binding inflates its layout and finds its root and every view it names there. */
    @Test
    public void everyBindingInflatesAndBindsItsLayout() throws Exception {
        // The app theme is applied so layouts that use theme attributes can inflate outside an
        // activity.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.NypTheme));
        Class<?>[] bindings = {ActivityFaqBinding.class, ActivityMainBinding.class, ActivityPreppingTipsBinding.class,
                ActivityToolsBinding.class, AlertViewBinding.class, DialogCompassBinding.class,
                DialogSosLightBinding.class, DialogTitleWithSubtitleBinding.class, FaqListItemBinding.class,
                ListPreferenceWithPreferenceDescriptionBinding.class, LoadingMenuItemLayoutBinding.class,
                SettingsActivityBinding.class, TipsListItemBinding.class, ToolCardItemBinding.class};
        for (Class<?> type : bindings) {
            // The static inflate(LayoutInflater) is called reflectively, since the bindings share
            // no common static method.
            ViewBinding binding = (ViewBinding) type.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            assertNotNull(type.getSimpleName(), binding.getRoot());
            // The public fields are the binding's named views, so a null one means the view was
            // not found in its layout.
            for (Field view : type.getFields()) {
                assertNotNull(type.getSimpleName() + "." + view.getName(), view.get(binding));
            }
        }
    }
}
