/*
 * Binds the simple diary header layout: top and bottom dividers, two LinearLayouts and two date
 * text views under a ConstraintLayout root. The inflate overloads create the tree and can attach
 * it before handing it to bind. bind resolves all six views in order and throws naming the first
 * missing one, so a returned binding always has every field set.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class LayoutDiaryHeaderSimpleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final LinearLayout layoutDate;

  /**
   * Looked up by its own id independently of layoutDate; either one missing makes bind throw.
   */
  @NonNull
  public final LinearLayout layoutDateContainer;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDateLeft;

  /**
   * Private, so every instance comes from bind with all six views already found.
   */
  private LayoutDiaryHeaderSimpleBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerBottom, @NonNull View dividerTop, @NonNull LinearLayout layoutDate,
      @NonNull LinearLayout layoutDateContainer, @NonNull TextView tvDate,
      @NonNull TextView tvDateLeft) {
    this.rootView = rootView;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.layoutDate = layoutDate;
    this.layoutDateContainer = layoutDateContainer;
    this.tvDate = tvDate;
    this.tvDateLeft = tvDateLeft;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDiaryHeaderSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDiaryHeaderSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. Attach false keeps the inflated root as the
    // return value, and the next step adds it when asked.
    View root = inflater.inflate(R.layout.layout_diary_header_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDiaryHeaderSimpleBinding bind(@NonNull View rootView) {
    int id;
    // The first null lookup ends the search. For example, if dividerBottom is missing, id stays
    // R.id.dividerBottom and none of the later five views is searched.
    missingId: {
      id = R.id.dividerBottom;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.dividerTop;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.layoutDate;
      LinearLayout layoutDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutDate == null) {
        break missingId;
      }

      id = R.id.layoutDateContainer;
      LinearLayout layoutDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutDateContainer == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDateLeft;
      TextView tvDateLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvDateLeft == null) {
        break missingId;
      }

      // The cast fails with ClassCastException for roots that are not a ConstraintLayout.
      return new LayoutDiaryHeaderSimpleBinding((ConstraintLayout) rootView, dividerBottom,
          dividerTop, layoutDate, layoutDateContainer, tvDate, tvDateLeft);
    }
    // Only reached through a break out of the labeled block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
