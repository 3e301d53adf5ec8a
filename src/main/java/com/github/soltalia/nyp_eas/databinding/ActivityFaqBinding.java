/*
 * Gives typed access to the views of the FAQ screen layout. inflate builds the tree from
 * R.layout.activity_faq and passes its root to bind, which looks up the bottom container, bottom
 * navigation and list by ID and hands them to the private constructor. Because bind is the only
 * path to an instance, every public field is non-null once a binding exists; a missing child makes
 * bind throw a NullPointerException naming the resource instead.
 */
package com.github.soltalia.nyp_eas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.soltalia.nyp_eas.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class ActivityFaqBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ListView faqList;

  private ActivityFaqBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomContainer, @NonNull BottomNavigationView bottomNavigation,
      @NonNull ListView faqList) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.bottomNavigation = bottomNavigation;
    this.faqList = faqList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaqBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's own layout_* attributes are not turned into layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so inflate returns the layout root itself, not the parent;
    // attaching is done by addView below, so bind always receives the root it expects.
    View root = inflater.inflate(R.layout.activity_faq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaqBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups run in field order and a failed one leaves the labelled block early, so only the
    // first missing view is reported.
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

      id = R.id.faq_list;
      ListView faqList = ViewBindings.findChildViewById(rootView, id);
      if (faqList == null) {
        break missingId;
      }

      return new ActivityFaqBinding((RelativeLayout) rootView, bottomContainer, bottomNavigation,
          faqList);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(id)));
  }
}
