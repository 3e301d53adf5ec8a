/*
 * Wraps a view tree whose CardView root contains a title, a description and a read-more button.
 * inflate builds it from the layout, optionally adds it to the given parent, then passes it to
 * bind; bind can also be called directly on an already inflated view. Either path returns a
 * binding only after all three children are found.
 */
package com.github.soltalia.nyp_eas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.soltalia.nyp_eas.R;

public final class TipsListItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView tipDescription;

  @NonNull
  public final Button tipReadMore;

  @NonNull
  public final TextView tipTitle;

  private TipsListItemBinding(@NonNull CardView rootView, @NonNull TextView tipDescription,
      @NonNull Button tipReadMore, @NonNull TextView tipTitle) {
    this.rootView = rootView;
    this.tipDescription = tipDescription;
    this.tipReadMore = tipReadMore;
    this.tipTitle = tipTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TipsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TipsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false keeps the parent's layout parameters on the root;
    // adding is left to the attachToParent flag, which needs a non-null parent.
    View root = inflater.inflate(R.layout.tips_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TipsListItemBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Children are checked description, read-more, title; the first null exits the block with id
    // still set to that child, and the exception names it.
    missingId: {
      id = R.id.tip_description;
      TextView tipDescription = ViewBindings.findChildViewById(rootView, id);
      if (tipDescription == null) {
        break missingId;
      }

      id = R.id.tip_read_more;
      Button tipReadMore = ViewBindings.findChildViewById(rootView, id);
      if (tipReadMore == null) {
        break missingId;
      }

      id = R.id.tip_title;
      TextView tipTitle = ViewBindings.findChildViewById(rootView, id);
      if (tipTitle == null) {
        break missingId;
      }

      return new TipsListItemBinding((CardView) rootView, tipDescription, tipReadMore, tipTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
