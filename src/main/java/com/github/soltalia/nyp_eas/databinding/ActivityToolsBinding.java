/*
 * Gives typed access to the tools screen layout: a RelativeLayout root holding two LinearLayouts,
 * a BottomNavigationView, a TextView and a RecyclerView. inflate builds the tree from
 * R.layout.activity_tools and routes it through bind, which resolves the five children by ID in
 * declaration order and only constructs the binding when all are present. Failure on any one
 * throws a NullPointerException naming that resource, so every public field of a returned binding
 * is non-null.
 */
package com.github.soltalia.nyp_eas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.soltalia.nyp_eas.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class ActivityToolsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final TextView placeholderText;

  @NonNull
  public final RecyclerView toolsRecyclerView;

  private ActivityToolsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomContainer, @NonNull BottomNavigationView bottomNavigation,
      @NonNull LinearLayout emptyView, @NonNull TextView placeholderText,
      @NonNull RecyclerView toolsRecyclerView) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.bottomNavigation = bottomNavigation;
    this.emptyView = emptyView;
    this.placeholderText = placeholderText;
    this.toolsRecyclerView = toolsRecyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityToolsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the inflated root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false makes inflate return the layout root; when attachToParent is true
    // the root is added to parent afterwards, and bind still receives the root.
    View root = inflater.inflate(R.layout.activity_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityToolsBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups run in the order bottomContainer, bottomNavigation, emptyView, placeholderText,
    // toolsRecyclerView; the first null breaks out to the throw, so later views are not checked.
    missingId: {
      id = R.id.bottomContainer;
      LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.placeholder_text;
      TextView placeholderText = ViewBindings.findChildViewById(rootView, id);
      if (placeholderText == null) {
        break missingId;
      }

      id = R.id.tools_recycler_view;
      RecyclerView toolsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (toolsRecyclerView == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a RelativeLayout.
      return new ActivityToolsBinding((RelativeLayout) rootView, bottomContainer, bottomNavigation,
          emptyView, placeholderText, toolsRecyclerView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(id)));
  }
}
