/*
 * Gives typed access to the dialog_compass layout: a LinearLayout root with a Button, two
 * TextViews and an ImageView. inflate builds the tree from R.layout.dialog_compass and hands its
 * root to bind, which finds btnCloseCompass, compassDegrees, compassDirection and compassImage by
 * ID, in that order, before calling the private constructor. If any is absent bind throws a
 * NullPointerException carrying that view's resource name, so every field of a returned binding is
 * non-null.
 */
package com.github.soltalia.nyp_eas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.soltalia.nyp_eas.R;

public final class DialogCompassBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCloseCompass;

  @NonNull
  public final TextView compassDegrees;

  @NonNull
  public final TextView compassDirection;

  @NonNull
  public final ImageView compassImage;

  private DialogCompassBinding(@NonNull LinearLayout rootView, @NonNull Button btnCloseCompass,
      @NonNull TextView compassDegrees, @NonNull TextView compassDirection,
      @NonNull ImageView compassImage) {
    this.rootView = rootView;
    this.btnCloseCompass = btnCloseCompass;
    this.compassDegrees = compassDegrees;
    this.compassDirection = compassDirection;
    this.compassImage = compassImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCompassBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach; the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCompassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns this layout's own root, which is what bind
    // casts; the attach, if requested, is done by addView next.
    View root = inflater.inflate(R.layout.dialog_compass, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCompassBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Every failed lookup breaks to the throw with id still set to that view, so the first absent
    // view in order is the one reported.
    missingId: {
      id = R.id.btn_close_compass;
      Button btnCloseCompass = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseCompass == null) {
        break missingId;
      }

      id = R.id.compass_degrees;
      TextView compassDegrees = ViewBindings.findChildViewById(rootView, id);
      if (compassDegrees == null) {
        break missingId;
      }

      id = R.id.compass_direction;
      TextView compassDirection = ViewBindings.findChildViewById(rootView, id);
      if (compassDirection == null) {
        break missingId;
      }

      id = R.id.compass_image;
      ImageView compassImage = ViewBindings.findChildViewById(rootView, id);
      if (compassImage == null) {
        break missingId;
      }

      return new DialogCompassBinding((LinearLayout) rootView, btnCloseCompass, compassDegrees,
          compassDirection, compassImage);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(id)));
  }
}
