package com.github.soltalia.nyp_eas.activities.components;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.ListPreference;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.mappers.ThreatTypeDrawableMapper;

/**
 * ListPreference whose dialog shows a subtitle and an optional icon under each entry. Subtitles
 * and icons are matched to entries by index.
 */
public class ListPreferenceWithDescription extends ListPreference {

    private CharSequence[] subtitles;
    private int[] iconResIds;

    public ListPreferenceWithDescription(Context context) {
        super(context);
    }

    public ListPreferenceWithDescription(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the list of descriptions to display under each entry of the list.
     * @param subtitles array of descriptions
     */
    public void setSubtitles(CharSequence[] subtitles) {
        // Must be set before the preference is clicked. While it is null, clicking opens no
        // dialog.
        this.subtitles = subtitles;
    }


    //Setter for icons
    public void setEntryIcons(int[] iconResIds) {
        // Optional. When this is null, or for entries past the end of this array, the icon is
        // hidden.
        this.iconResIds = iconResIds;
    }

    @Override
    protected void onClick() {
        // Get the entries and values
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();

        // No dialog opens if any array is missing. Entries and entryValues come from the
        // preference, and subtitles come only from setSubtitles.
        if (entries == null || subtitles == null || entryValues == null) {
            return; // Safety check
        }

        // Create an adapter for the dialog
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                getContext(),
                R.layout.list_preference_with_preference_description,
                android.R.id.text1,
                entries) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                // Get the subtitle text view
                TextView subtitle = view.findViewById(android.R.id.text2);
                // A shorter subtitles array leaves later rows blank instead of throwing.
                if (subtitle != null) {
                    // Make sure we don't go out of bounds
                    subtitle.setText(position < subtitles.length ? subtitles[position] : "");
                }

                // Set icon if available
                ImageView iconView = view.findViewById(R.id.icon);
                if (iconView != null && iconResIds != null && position < iconResIds.length) {
                    iconView.setImageResource(iconResIds[position]);
                    iconView.setVisibility(View.VISIBLE);
                } else if (iconView != null) {
                    iconView.setVisibility(View.GONE);
                }

                return view;
            }
        };

        // Create and show the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setAdapter(adapter, (dialog, which) -> {
                    // which is the tapped row index. The bounds check covers entries longer than
                    // entryValues.
                    if (which >= 0 && which < entryValues.length) {
                        String newValue = entryValues[which].toString();
                        if (callChangeListener(newValue)) {
                            // Only call setValue if the change is allowed
                            setValue(newValue);
                        }
                        // Summary and icon are refreshed from getValue even when the change
                        // listener rejected the new value, so they then show the previous
                        // selection.
                        dialog.dismiss();

                        // Update the summary to show the selected value
                        setSummary(getValue());
                        setIcon(ThreatTypeDrawableMapper.ThreatTypeToDrawable(getValue()));
                    }
                });

        builder.create().show();
    }
}
