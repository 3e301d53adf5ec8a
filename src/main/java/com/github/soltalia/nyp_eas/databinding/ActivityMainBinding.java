/*
 * Gives typed access to the six named child views of the main screen layout plus its
 * RelativeLayout root. inflate builds the view tree from R.layout.activity_main and always routes
 * it through bind, which resolves each child by ID in turn and only then calls the private
 * constructor, so a binding never holds a null field. The first child that cannot be found stops
 * the lookups and becomes the subject of a NullPointerException whose message carries that view's
 * resource name.
 */
package com.github.soltalia.nyp_eas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.soltalia.nyp_eas.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView alerts;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final Button donateButton;

  @NonNull
  public final Button goToLivestream;

  @NonNull
  public final LinearLayout noAlerts;

  private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull ListView alerts,
      @NonNull LinearLayout bottomContainer, @NonNull BottomNavigationView bottomNavigation,
      @NonNull Button donateButton, @NonNull Button goToLivestream,
      @NonNull LinearLayout noAlerts) {
    this.rootView = rootView;
    this.alerts = alerts;
    this.bottomContainer = bottomContainer;
    this.bottomNavigation = bottomNavigation;
    this.donateButton = donateButton;
    this.goToLivestream = goToLivestream;
    this.noAlerts = noAlerts;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attach; the returned root is not attached to
    // any view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; the root is attached by hand below
    // so that bind gets the layout root rather than the parent that inflate would return if
    // attaching.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.alerts;
      ListView alerts = ViewBindings.findChildViewById(rootView, id);
      if (alerts == null) {
        break missingId;
      }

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

      id = R.id.donate_button;
      Button donateButton = ViewBindings.findChildViewById(rootView, id);
      if (donateButton == null) {
        break missingId;
      }

      id = R.id.go_to_livestream;
      Button goToLivestream = ViewBindings.findChildViewById(rootView, id);
      if (goToLivestream == null) {
        break missingId;
      }

      id = R.id.noAlerts;
      LinearLayout noAlerts = ViewBindings.findChildViewById(rootView, id);
      if (noAlerts == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a layout whose top element is another type fails
      // here with ClassCastException.
      return new ActivityMainBinding((RelativeLayout) rootView, alerts, bottomContainer,
          bottomNavigation, donateButton, goToLivestream, noAlerts);
    }
    // getResourceName gives the name in package:type/entry form, so a missing alerts list is
    // reported with the entry name alerts under the id type.
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(id)));
  }
}
