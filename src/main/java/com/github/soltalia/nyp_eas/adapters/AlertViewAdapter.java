/*
 * Shows Alert objects as list rows, each with the threat type as title, the description, a
 * formatted time and an icon picked from the threat type. getView inflates alert_view only when no
 * recycled row is given, caches its children in a ViewHolder kept as the view's tag, and rebinds
 * that holder for each position. The list passed in is held by both the superclass and the alerts
 * field, so getCount and getItem read the same object.
 */
package com.github.soltalia.nyp_eas.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.mappers.ThreatTypeDrawableMapper;
import com.github.soltalia.nyp_eas.models.Alert;
import com.github.soltalia.nyp_eas.utils.DateUtils;

import java.util.List;

public class AlertViewAdapter extends ArrayAdapter<Alert> {

    List<Alert> alerts;
    Activity activity;

    public AlertViewAdapter(@NonNull Activity context, List<Alert> objects) {
        super(context, R.layout.alert_view, objects);
        Log.d("AlertViewAdapter", "Constructor called. Alerts size: " + objects.size());
        alerts = objects;
        activity = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView,  @NonNull ViewGroup parent) {
        ViewHolder viewHolder;

        // A null convertView means there is no recycled row, so one is built and its lookups are
        // cached. Otherwise the holder stored by setTag is read back, so every row this adapter
        // returns must carry one.
        if (convertView == null) {
            Log.d("AlertViewAdapter", "Creating new view for position: " + position);
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.alert_view, null);

            viewHolder = new ViewHolder();
            viewHolder.time = convertView.findViewById(R.id.time);
            viewHolder.title = convertView.findViewById(R.id.alertTitle);
            viewHolder.desc = convertView.findViewById(R.id.alertDesc);
            viewHolder.image = convertView.findViewById(R.id.image);

            convertView.setTag(viewHolder);
        } else {
            Log.d("AlertViewAdapter", "Reusing view for position: " + position);
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Data Binding
        Alert curAlert = alerts.get(position);

        if (curAlert != null) {
            Log.d("AlertViewAdapter", "Binding data for alert: " + curAlert.threatType);
            viewHolder.title.setText(curAlert.threatType);
            // Visibility is set again on every bind because the row may be recycled.
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.desc.setText(curAlert.description);
            // The cast applies to date before the multiply, so the product is a long number of
            // milliseconds. A value of 1700000000 becomes 1700000000000, which would not fit in an
            // int.
            viewHolder.time.setText(DateUtils.GetFormattedDateTime((long) curAlert.date * 1000));
            viewHolder.image.setImageResource(ThreatTypeDrawableMapper.ThreatTypeToDrawable(curAlert.threatType));
        } else {
            Log.e("AlertViewAdapter", "Alert is null for position: " + position);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        int count = alerts.size();
        Log.d("AlertViewAdapter", "getCount() called, returning: " + count);
        return count;
    }

    @Override
    public boolean isEmpty() {
        // ArrayAdapter's isEmpty is getCount() == 0, so this follows the overridden count.
        boolean empty = super.isEmpty();
        Log.d("AlertViewAdapter", "isEmpty() called, returning: " + empty);
        return empty;
    }

    /**
     * Ids below are row positions, which change whenever rows are inserted or removed before them,
     * so they are not stable.
     */
    @Override
    public boolean hasStableIds() {
        Log.d("AlertViewAdapter", "hasStableIds() called");
        return false;
    }

    @Override
    public long getItemId(int position) {
        Log.d("AlertViewAdapter", "getItemId() called for position: " + position);
        // The id is the position itself; the third row gets id 2.
        return position;
    }

    @Override
    public Alert getItem(int position) {
        Alert item = super.getItem(position);
        Log.d("AlertViewAdapter", "getItem() called for position: " + position + 
                ", alert: " + (item != null ? item.threatType : "null"));
        return item;
    }

    public static class ViewHolder {
        public TextView time;
        public TextView title;
        public TextView desc;
        public ImageView image;
    }
}
