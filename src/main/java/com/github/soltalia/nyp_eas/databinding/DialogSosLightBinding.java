/*
 * Gives typed access to the dialog_sos_light layout, a LinearLayout root holding one Button,
 * btnStopSos. inflate builds the tree and passes it to bind, which finds the button by ID and
 * builds the binding, or throws a NullPointerException naming the button's resource when it is
 * absent.
 */
package com.github.soltalia.nyp_eas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.soltalia.nyp_eas.R;

public final class DialogSosLightBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnStopSos;

  private DialogSosLightBinding(@NonNull LinearLayout rootView, @NonNull Button btnStopSos) {
    this.rootView = rootView;
    this.btnStopSos = btnStopSos;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSosLightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSosLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here makes inflate return the layout root, which bind expects; addView below
    // attaches it when asked.
    View root = inflater.inflate(R.layout.dialog_sos_light, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSosLightBinding bind(@NonNull View rootView) {
    // With a single required view no labelled block is needed: the null check throws directly.
    int id = R.id.btn_stop_sos;
    Button btnStopSos = ViewBindings.findChildViewById(rootView, id);
    if (btnStopSos == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
          rootView.getResources().getResourceName(id)));
    }

    return new DialogSosLightBinding((LinearLayout) rootView, btnStopSos);
  }
}
