/*
 * Backs a list of FAQ entries, showing each question and answer. When an entry has a non-empty URL
 * it also shows a watch-video button that opens that URL with an ACTION_VIEW intent. Each row view
 * is inflated once, and its children are cached in a ViewHolder kept as its tag and rebound for
 * each position.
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
import com.github.soltalia.nyp_eas.models.FaqItem;

import java.util.List;

public class FaqAdapter extends BaseAdapter {
    private Context context;
    private List<FaqItem> faqItems;
    private LayoutInflater inflater;

    public FaqAdapter(Context context, List<FaqItem> faqItems) {
        this.context = context;
        this.faqItems = faqItems;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return faqItems.size();
    }

    @Override
    public Object getItem(int position) {
        return faqItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the item's own id, not its position.
        return faqItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // while leaving it to the list to attach the row.
            convertView = inflater.inflate(R.layout.faq_list_item, parent, false);
            holder = new ViewHolder();
            holder.questionTextView = convertView.findViewById(R.id.faq_question);
            holder.answerTextView = convertView.findViewById(R.id.faq_answer);
            holder.watchVideoButton = convertView.findViewById(R.id.faq_watch_video);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FaqItem faqItem = faqItems.get(position);
        holder.questionTextView.setText(faqItem.getQuestion());
        holder.answerTextView.setText(faqItem.getAnswer());

        // Both branches set the button's visibility and the bottom padding, because a recycled row
        // may still hold the other state. Rows with a URL get the small card margin below, and
        // rows without one get the normal margin.
        if (faqItem.getUrl() != null && !faqItem.getUrl().isEmpty()) {
            holder.watchVideoButton.setVisibility(View.VISIBLE);
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), (int) context.getResources().getDimension(R.dimen.card_margin_small));
            // The listener is replaced on every bind and captures this row's item, so a reused row
            // never opens an earlier item's URL.
            holder.watchVideoButton.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(faqItem.getUrl()));
                context.startActivity(intent);
            });
        } else {
            // Any earlier listener stays attached, but a GONE button cannot be clicked.
            holder.watchVideoButton.setVisibility(View.GONE);
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), (int) context.getResources().getDimension(R.dimen.card_margin_normal));
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView questionTextView;
        TextView answerTextView;
        Button watchVideoButton;
    }
}
