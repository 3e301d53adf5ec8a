/*
 * Wraps a view tree whose CardView root holds an icon, a title and a description. inflate builds
 * it from the layout and delegates to bind, which treats the root itself as the card and looks up
 * the other three views by ID. A binding is returned only when every lookup succeeds; otherwise a
 * NullPointerException names the first missing view.
 */
package com.github.soltalia.nyp_eas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.soltalia.nyp_eas.R;

public final class ToolCardItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView toolCardView;

  @NonNull
  public final TextView toolDescription;

  @NonNull
  public final ImageView toolIcon;

  @NonNull
  public final TextView toolTitle;

  private ToolCardItemBinding(@NonNull CardView rootView, @NonNull CardView toolCardView,
      @NonNull TextView toolDescription, @NonNull ImageView toolIcon,
      @NonNull TextView toolTitle) {
    this.rootView = rootView;
    this.toolCardView = toolCardView;
    this.toolDescription = toolDescription;
    this.toolIcon = toolIcon;
    this.toolTitle = toolTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolCardItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolCardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tool_card_item, parent, false);
    // With attachToParent true a null parent throws here, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolCardItemBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      // toolCardView is the root cast directly rather than found by ID, so it and rootView always
      // reference the same CardView, and no missing-view check applies to it.
      CardView toolCardView = (CardView) rootView;

      // id is set before each lookup so that, for example, a present description but missing icon
      // leaves id at tool_icon and the message names it.
      id = R.id.tool_description;
      TextView toolDescription = ViewBindings.findChildViewById(rootView, id);
      if (toolDescription == null) {
        break missingId;
      }

      id = R.id.tool_icon;
      ImageView toolIcon = ViewBindings.findChildViewById(rootView, id);
      if (toolIcon == null) {
        break missingId;
      }

      id = R.id.tool_title;
      TextView toolTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolTitle == null) {
        break missingId;
      }

      return new ToolCardItemBinding((CardView) rootView, toolCardView, toolDescription, toolIcon,
          toolTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
