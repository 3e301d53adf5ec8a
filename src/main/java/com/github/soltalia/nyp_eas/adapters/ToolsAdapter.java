/*
 * Feeds a RecyclerView with cards for ToolItem entries, each showing an icon, title and
 * description. A tap on a card is passed to the listener given at construction. RecyclerView calls
 * onCreateViewHolder to inflate a card and cache its views in a ToolViewHolder, then calls
 * onBindViewHolder to fill that card for a position.
 */
package com.github.soltalia.nyp_eas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.models.ToolItem;

import java.util.List;

public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ToolViewHolder> {
    
    private Context context;
    private List<ToolItem> toolItems;
    private OnToolClickListener listener;
    
    /**
     * Implemented by the caller to receive the ToolItem of the tapped card.
     */
    public interface OnToolClickListener {
        void onToolClick(ToolItem toolItem);
    }
    
    public ToolsAdapter(Context context, List<ToolItem> toolItems, OnToolClickListener listener) {
        this.context = context;
        this.toolItems = toolItems;
        this.listener = listener;
    }
    
    @NonNull
    @Override
    public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.tool_card_item, parent, false);
        return new ToolViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
        ToolItem toolItem = toolItems.get(position);
        
        // Set tool icon
        holder.toolIcon.setImageResource(toolItem.getIconResourceId());
        
        // Set tool title
        holder.toolTitle.setText(toolItem.getTitle());
        
        // Set tool description
        holder.toolDescription.setText(toolItem.getDescription());
        
        // Set click listener
        holder.cardView.setOnClickListener(v -> {
            // With a null listener, taps do nothing. The lambda holds the item bound at this
            // position, and rebinding replaces it.
            if (listener != null) {
                listener.onToolClick(toolItem);
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return toolItems.size();
    }
    
    /**
     * Looks up the card's four views once, at creation, so each bind only sets content.
     */
    static class ToolViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView toolIcon;
        TextView toolTitle;
        TextView toolDescription;
        
        public ToolViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.tool_card_view);
            toolIcon = itemView.findViewById(R.id.tool_icon);
            toolTitle = itemView.findViewById(R.id.tool_title);
            toolDescription = itemView.findViewById(R.id.tool_description);
        }
    }
}
