/*
 * Gives typed access to the faq_list_item layout, whose root is a CardView holding two TextViews
 * and a Button. inflate builds the tree and passes it to bind, which finds faqAnswer, faqQuestion
 * and faqWatchVideo by ID and then calls the private constructor. A missing child makes bind throw
 * a NullPointerException naming it.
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

public final class FaqListItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView faqAnswer;

  /**
   * Holds the same CardView object as rootView; bind takes it from the root rather than from a
   * lookup.
   */
  @NonNull
  public final CardView faqCardView;

  @NonNull
  public final TextView faqQuestion;

  @NonNull
  public final Button faqWatchVideo;

  private FaqListItemBinding(@NonNull CardView rootView, @NonNull TextView faqAnswer,
      @NonNull CardView faqCardView, @NonNull TextView faqQuestion,
      @NonNull Button faqWatchVideo) {
    this.rootView = rootView;
    this.faqAnswer = faqAnswer;
    this.faqCardView = faqCardView;
    this.faqQuestion = faqQuestion;
    this.faqWatchVideo = faqWatchVideo;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FaqListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaqListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the CardView root that bind casts; addView below
    // attaches it only when asked.
    View root = inflater.inflate(R.layout.faq_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaqListItemBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.faq_answer;
      TextView faqAnswer = ViewBindings.findChildViewById(rootView, id);
      if (faqAnswer == null) {
        break missingId;
      }

      // No lookup or null check here: the root view itself is used, so this field cannot be
      // missing and id is left unchanged.
      CardView faqCardView = (CardView) rootView;

      id = R.id.faq_question;
      TextView faqQuestion = ViewBindings.findChildViewById(rootView, id);
      if (faqQuestion == null) {
        break missingId;
      }

      id = R.id.faq_watch_video;
      Button faqWatchVideo = ViewBindings.findChildViewById(rootView, id);
      if (faqWatchVideo == null) {
        break missingId;
      }

      // faqCardView and the first argument are the same CardView; a root of another type has
      // already failed at the earlier cast with ClassCastException.
      return new FaqListItemBinding((CardView) rootView, faqAnswer, faqCardView, faqQuestion,
          faqWatchVideo);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(id)));
  }
}
