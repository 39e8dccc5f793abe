/*
 * Binds one row of the item_month_row layout, which holds a left and a right MonthView along with
 * two FrameLayouts under a LinearLayout root. inflate creates the tree, and bind fetches the four
 * children by id in the order frameLeft, frameRight, monthViewLeft, monthViewRight, stopping at
 * the first one that is missing. Callers then reach both months of a row through the one binding
 * object.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;
import com.valrebex.suji.ui.widget.MonthView;

public final class ItemMonthRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frameLeft;

  @NonNull
  public final FrameLayout frameRight;

  /**
   * Looked up by its own id; bind does not check where this view sits relative to frameLeft.
   */
  @NonNull
  public final MonthView monthViewLeft;

  @NonNull
  public final MonthView monthViewRight;

  private ItemMonthRowBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout frameLeft,
      @NonNull FrameLayout frameRight, @NonNull MonthView monthViewLeft,
      @NonNull MonthView monthViewRight) {
    this.rootView = rootView;
    this.frameLeft = frameLeft;
    this.frameRight = frameRight;
    this.monthViewLeft = monthViewLeft;
    this.monthViewRight = monthViewRight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMonthRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMonthRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attach stays false so the returned view is the row
    // root that bind expects.
    View root = inflater.inflate(R.layout.item_month_row, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMonthRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order and the first break wins. For example, if frameLeft and
    // monthViewRight were both absent, the exception would name frameLeft.
    missingId: {
      id = R.id.frameLeft;
      FrameLayout frameLeft = ViewBindings.findChildViewById(rootView, id);
      if (frameLeft == null) {
        break missingId;
      }

      id = R.id.frameRight;
      FrameLayout frameRight = ViewBindings.findChildViewById(rootView, id);
      if (frameRight == null) {
        break missingId;
      }

      id = R.id.monthViewLeft;
      MonthView monthViewLeft = ViewBindings.findChildViewById(rootView, id);
      if (monthViewLeft == null) {
        break missingId;
      }

      id = R.id.monthViewRight;
      MonthView monthViewRight = ViewBindings.findChildViewById(rootView, id);
      if (monthViewRight == null) {
        break missingId;
      }

      // The LinearLayout cast of the root comes last, so a wrong root type surfaces as
      // ClassCastException only after all four children are found.
      return new ItemMonthRowBinding((LinearLayout) rootView, frameLeft, frameRight, monthViewLeft,
          monthViewRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
