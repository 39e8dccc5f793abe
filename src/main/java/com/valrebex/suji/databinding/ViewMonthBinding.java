/*
 * Binds a month layout: a FrameLayout root holding a background view, a title text view and a
 * GridLayout named gridDays, reached through typed final fields. Both inflate overloads hand the
 * created root to bind, which checks the three ids in order.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class ViewMonthBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final GridLayout gridDays;

  @NonNull
  public final TextView tvMonthTitle;

  /**
   * Typed as plain View, so the layout may use any view class for this id.
   */
  @NonNull
  public final View viewBackground;

  private ViewMonthBinding(@NonNull FrameLayout rootView, @NonNull GridLayout gridDays,
      @NonNull TextView tvMonthTitle, @NonNull View viewBackground) {
    this.rootView = rootView;
    this.gridDays = gridDays;
    this.tvMonthTitle = tvMonthTitle;
    this.viewBackground = viewBackground;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMonthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMonthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent, if given, only supplies layout parameters; attaching happens below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.view_month, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMonthBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The first null lookup ends the block with id still set to that view's id; for example, a
    // layout lacking tvMonthTitle throws with that name even if viewBackground is missing too.
    missingId: {
      id = R.id.gridDays;
      GridLayout gridDays = ViewBindings.findChildViewById(rootView, id);
      if (gridDays == null) {
        break missingId;
      }

      id = R.id.tvMonthTitle;
      TextView tvMonthTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthTitle == null) {
        break missingId;
      }

      id = R.id.viewBackground;
      View viewBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewBackground == null) {
        break missingId;
      }

      // The root must be a FrameLayout or the cast throws.
      return new ViewMonthBinding((FrameLayout) rootView, gridDays, tvMonthTitle, viewBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
