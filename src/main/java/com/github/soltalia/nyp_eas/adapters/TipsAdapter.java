/*
 * Backs a list of tips, showing each tip's title and description. A read-more button appears only
 * when the tip reports a URL, and it opens that URL through an ACTION_VIEW intent. Rows are
 * inflated once, and their children are cached in a ViewHolder tag and reused as the list scrolls.
 */
package com.github.soltalia.nyp_eas.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.models.TipItem;

import java.util.List;

public class TipsAdapter extends BaseAdapter {
    private Context context;
    private List<TipItem> tipItems;
    private LayoutInflater inflater;

    public TipsAdapter(Context context, List<TipItem> tipItems) {
        this.context = context;
        this.tipItems = tipItems;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tipItems.size();
    }

    @Override
    public Object getItem(int position) {
        return tipItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is taken from the TipItem, so it does not shift when rows move.
        return tipItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tips_list_item, parent, false);
            holder = new ViewHolder();
            holder.titleTextView = convertView.findViewById(R.id.tip_title);
            holder.descriptionTextView = convertView.findViewById(R.id.tip_description);
            holder.readMoreButton = convertView.findViewById(R.id.tip_read_more);
            convertView.setTag(holder);
        } else {
            // Recycled rows were tagged when first inflated, so the cast gets back their cached
            // views.
            holder = (ViewHolder) convertView.getTag();
        }

        final TipItem tipItem = tipItems.get(position);
        holder.titleTextView.setText(tipItem.getTitle());
        holder.descriptionTextView.setText(tipItem.getDescription());

        // Visibility and bottom padding are rewritten in each branch so that state left on a
        // recycled row is cleared. A row with a link uses card_margin_small, and a row without one
        // uses card_margin_normal.
        if (tipItem.hasUrl()) {
            holder.readMoreButton.setVisibility(View.VISIBLE);
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), (int) context.getResources().getDimension(R.dimen.card_margin_small));
            // A fresh listener is set on each bind and bound to this position's tip, so the URL it
            // opens matches the row now shown.
            holder.readMoreButton.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(tipItem.getUrl()));
                context.startActivity(intent);
            });
        } else {
            // Hiding the button with GONE also removes its space, and the stale listener cannot
            // fire.
            holder.readMoreButton.setVisibility(View.GONE);
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), (int) context.getResources().getDimension(R.dimen.card_margin_normal));
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView titleTextView;
        TextView descriptionTextView;
        Button readMoreButton;
    }
}
