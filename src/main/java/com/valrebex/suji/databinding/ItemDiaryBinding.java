/*
 * Wraps one inflated item_diary view tree, whose root is a SwipeMenuLayout, and exposes eleven
 * required child views as final public fields. Both inflate overloads lead into bind. bind looks
 * up every child by id in a fixed order and calls the private constructor only after all of them
 * are found, so a built instance never holds a null field. A layout missing any listed id fails in
 * bind with a NullPointerException naming the first missing id. A root of another type fails the
 * final cast instead.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

public final class ItemDiaryBinding implements ViewBinding {
  /**
   * getRoot returns this outer SwipeMenuLayout, not layoutContent, so whoever attaches the item
   * attaches the whole swipe container.
   */
  @NonNull
  private final SwipeMenuLayout rootView;

  @NonNull
  public final FrameLayout btnDelete;

  @NonNull
  public final FrameLayout btnShare;

  @NonNull
  public final View dividerImage;

  @NonNull
  public final View dividerVertical;

  @NonNull
  public final ConstraintLayout layoutContent;

  @NonNull
  public final LinearLayout layoutDate;

  @NonNull
  public final LinearLayout layoutTextContent;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvDayNumber;

  @NonNull
  public final TextView tvImageIndicator;

  @NonNull
  public final TextView tvWeekday;

  /**
   * Private, so bind is the only way in; it runs only after all eleven lookups have returned
   * non-null views.
   */
  private ItemDiaryBinding(@NonNull SwipeMenuLayout rootView, @NonNull FrameLayout btnDelete,
      @NonNull FrameLayout btnShare, @NonNull View dividerImage, @NonNull View dividerVertical,
      @NonNull ConstraintLayout layoutContent, @NonNull LinearLayout layoutDate,
      @NonNull LinearLayout layoutTextContent, @NonNull TextView tvContent,
      @NonNull TextView tvDayNumber, @NonNull TextView tvImageIndicator,
      @NonNull TextView tvWeekday) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnShare = btnShare;
    this.dividerImage = dividerImage;
    this.dividerVertical = dividerVertical;
    this.layoutContent = layoutContent;
    this.layoutDate = layoutDate;
    this.layoutTextContent = layoutTextContent;
    this.tvContent = tvContent;
    this.tvDayNumber = tvDayNumber;
    this.tvImageIndicator = tvImageIndicator;
    this.tvWeekday = tvWeekday;
  }

  @Override
  @NonNull
  public SwipeMenuLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiaryBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the inflater has no parent to build layout params for
    // the root; callers that need those params should use the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent for layout params but always with attach false, so the returned
    // view is the item root rather than the parent, which bind needs; attaching happens below.
    View root = inflater.inflate(R.layout.item_diary, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiaryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this block with id still set to the view it was looking
    // for, so the code after the block knows which one to report.
    missingId: {
      // Lookups run in this order and stop at the first miss: if both btnShare and tvWeekday are
      // absent, only btnShare is reported.
      id = R.id.btnDelete;
      FrameLayout btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnShare;
      FrameLayout btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.dividerImage;
      View dividerImage = ViewBindings.findChildViewById(rootView, id);
      if (dividerImage == null) {
        break missingId;
      }

      id = R.id.dividerVertical;
      View dividerVertical = ViewBindings.findChildViewById(rootView, id);
      if (dividerVertical == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      ConstraintLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layoutDate;
      LinearLayout layoutDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutDate == null) {
        break missingId;
      }

      id = R.id.layoutTextContent;
      LinearLayout layoutTextContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutTextContent == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvDayNumber;
      TextView tvDayNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvDayNumber == null) {
        break missingId;
      }

      id = R.id.tvImageIndicator;
      TextView tvImageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tvImageIndicator == null) {
        break missingId;
      }

      id = R.id.tvWeekday;
      TextView tvWeekday = ViewBindings.findChildViewById(rootView, id);
      if (tvWeekday == null) {
        break missingId;
      }

      // Reached only when all eleven children exist; the cast throws ClassCastException if the
      // root is not a SwipeMenuLayout.
      return new ItemDiaryBinding((SwipeMenuLayout) rootView, btnDelete, btnShare, dividerImage,
          dividerVertical, layoutContent, layoutDate, layoutTextContent, tvContent, tvDayNumber,
          tvImageIndicator, tvWeekday);
    }
    // Builds the message from the full resource name, such as "com.valrebex.suji:id/btnShare".
    String missingId = rootView.getResources().getResourceName(id);
    // The failure shows up in bind as an unchecked NullPointerException rather than as a null
    // field later on.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
