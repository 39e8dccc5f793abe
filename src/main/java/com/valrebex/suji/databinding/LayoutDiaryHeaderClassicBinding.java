/*
 * Binds the classic diary header layout: an image view, a FrameLayout date container and a date
 * text view under a ConstraintLayout root. inflate creates the tree and can attach it, then bind
 * resolves the three views in order. It throws naming the first one that is absent.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class LayoutDiaryHeaderClassicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivComma;

  /**
   * Typed FrameLayout here, while the same field name in the other header bindings is a
   * LinearLayout, so code shared across headers cannot treat these fields as one type.
   */
  @NonNull
  public final FrameLayout layoutDate;

  @NonNull
  public final TextView tvDate;

  private LayoutDiaryHeaderClassicBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivComma, @NonNull FrameLayout layoutDate, @NonNull TextView tvDate) {
    this.rootView = rootView;
    this.ivComma = ivComma;
    this.layoutDate = layoutDate;
    this.tvDate = tvDate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDiaryHeaderClassicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDiaryHeaderClassicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_diary_header_classic, parent, false);
    // parent must be non-null when attachToParent is true, or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDiaryHeaderClassicBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id set to the view that was not found. For example, with ivComma and
    // layoutDate present but tvDate missing, the message carries tvDate's resource name.
    missingId: {
      id = R.id.ivComma;
      ImageView ivComma = ViewBindings.findChildViewById(rootView, id);
      if (ivComma == null) {
        break missingId;
      }

      id = R.id.layoutDate;
      FrameLayout layoutDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutDate == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      // ClassCastException if the root is not a ConstraintLayout.
      return new LayoutDiaryHeaderClassicBinding((ConstraintLayout) rootView, ivComma, layoutDate,
          tvDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
