/*
 * Wraps a layout whose LinearLayout root has no child views referenced by ID, so the binding holds
 * only the root. inflate builds the view, optionally adds it to the parent, then hands it to bind,
 * which only checks for null and casts.
 */
package com.github.soltalia.nyp_eas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.github.soltalia.nyp_eas.R;

public final class LoadingMenuItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LoadingMenuItemLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingMenuItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingMenuItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.loading_menu_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingMenuItemLayoutBinding bind(@NonNull View rootView) {
    // No child lookup can fail here, so a null root is the only input rejected by name; a root
    // that is not a LinearLayout fails at the cast instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LoadingMenuItemLayoutBinding((LinearLayout) rootView);
  }
}
