/*
 * Gives typed access to the prepping tips screen layout, whose root is a LinearLayout rather than
 * the RelativeLayout the other screen bindings here cast to. inflate builds the tree from
 * R.layout.activity_prepping_tips and passes it to bind, which finds the bottom navigation, the
 * category button container and the tips list by ID before calling the private constructor. Any
 * missing child ends binding with a NullPointerException naming it, so a returned binding always
 * holds three non-null views.
 */
package com.github.soltalia.nyp_eas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.soltalia.nyp_eas.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class ActivityPreppingTipsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final LinearLayout categoryButtonContainer;

  @NonNull
  public final ListView tipsList;

  private ActivityPreppingTipsBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation,
      @NonNull LinearLayout categoryButtonContainer, @NonNull ListView tipsList) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.categoryButtonContainer = categoryButtonContainer;
    this.tipsList = tipsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreppingTipsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, leaving the caller to place the root view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreppingTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root; the optional attach happens
    // afterwards with addView.
    View root = inflater.inflate(R.layout.activity_prepping_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreppingTipsBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each failed lookup jumps past the return to the throw, so lookups stop at the first absent
    // view.
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.category_button_container;
      LinearLayout categoryButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoryButtonContainer == null) {
        break missingId;
      }

      id = R.id.tips_list;
      ListView tipsList = ViewBindings.findChildViewById(rootView, id);
      if (tipsList == null) {
        break missingId;
      }

      return new ActivityPreppingTipsBinding((LinearLayout) rootView, bottomNavigation,
          categoryButtonContainer, tipsList);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(id)));
  }
}
