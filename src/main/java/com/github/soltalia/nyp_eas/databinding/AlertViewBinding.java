/*
 * Gives typed access to the alert_view layout: a RelativeLayout root with three TextViews and an
 * ImageView. inflate builds the tree from R.layout.alert_view and passes it to bind, which finds
 * alertDesc, alertTitle, image and time by ID and only then calls the private constructor. A
 * missing child ends bind with a NullPointerException naming that resource, so a returned binding
 * never holds a null view.
 */
package com.github.soltalia.nyp_eas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.soltalia.nyp_eas.R;

public final class AlertViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView alertDesc;

  @NonNull
  public final TextView alertTitle;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView time;

  private AlertViewBinding(@NonNull RelativeLayout rootView, @NonNull TextView alertDesc,
      @NonNull TextView alertTitle, @NonNull ImageView image, @NonNull TextView time) {
    this.rootView = rootView;
    this.alertDesc = alertDesc;
    this.alertTitle = alertTitle;
    this.image = image;
    this.time = time;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach so it returns this layout's root; passing parent still lets
    // the root's layout_* attributes take effect, and addView below does the optional attach.
    View root = inflater.inflate(R.layout.alert_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertViewBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A null lookup breaks out of this labelled block to the throw below, skipping the return, so
    // the views after the missing one are never looked up.
    missingId: {
      id = R.id.alertDesc;
      TextView alertDesc = ViewBindings.findChildViewById(rootView, id);
      if (alertDesc == null) {
        break missingId;
      }

      id = R.id.alertTitle;
      TextView alertTitle = ViewBindings.findChildViewById(rootView, id);
      if (alertTitle == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      return new AlertViewBinding((RelativeLayout) rootView, alertDesc, alertTitle, image, time);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(id)));
  }
}
