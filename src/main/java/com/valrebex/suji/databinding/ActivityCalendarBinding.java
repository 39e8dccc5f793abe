/*
 * Binds the calendar screen's three child views, found by id under a ConstraintLayout root, into
 * final fields. inflate builds the layout and passes its root to bind. bind either returns a fully
 * populated binding or throws, naming the first id it could not find.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;
import com.valrebex.suji.ui.widget.BackButton;

/**
 * Binding for activity_calendar: the month list and the bottom bar that holds the back button.
 */
public final class ActivityCalendarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BackButton btnBack;

  /**
   * Only the RecyclerView itself is bound. This class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView recyclerViewMonths;

  @NonNull
  public final FrameLayout viewBottom;

  /**
   * Called only from bind, after all three views have been found.
   */
  private ActivityCalendarBinding(@NonNull ConstraintLayout rootView, @NonNull BackButton btnBack,
      @NonNull RecyclerView recyclerViewMonths, @NonNull FrameLayout viewBottom) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.recyclerViewMonths = recyclerViewMonths;
    this.viewBottom = viewBottom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind sees this layout's own root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up btnBack, recyclerViewMonths and viewBottom in that order. If, say, viewBottom is
   * absent, id still holds R.id.viewBottom at the break and the exception names it. The cast of
   * rootView throws ClassCastException if the root is not a ConstraintLayout.
   */
  @NonNull
  public static ActivityCalendarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnBack;
      BackButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.recyclerViewMonths;
      RecyclerView recyclerViewMonths = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewMonths == null) {
        break missingId;
      }

      id = R.id.viewBottom;
      FrameLayout viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      return new ActivityCalendarBinding((ConstraintLayout) rootView, btnBack, recyclerViewMonths,
          viewBottom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
