/*
 * Binds the item_diary_horizontal_arabic layout: a SwipeMenuLayout root holding eight required
 * children. These are the same views ItemDiaryBinding uses, minus dividerImage, layoutTextContent
 * and tvImageIndicator. The inflate overloads hand the new root to bind, which finds each child by
 * id in order. bind builds the instance through the private constructor only when all are present;
 * otherwise it throws a NullPointerException naming the first absent id.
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

public final class ItemDiaryHorizontalArabicBinding implements ViewBinding {
  /**
   * Returned by getRoot; this is the outer swipe container, a separate view from the inner
   * layoutContent.
   */
  @NonNull
  private final SwipeMenuLayout rootView;

  @NonNull
  public final FrameLayout btnDelete;

  @NonNull
  public final FrameLayout btnShare;

  @NonNull
  public final View dividerVertical;

  @NonNull
  public final ConstraintLayout layoutContent;

  @NonNull
  public final LinearLayout layoutDate;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvDayNumber;

  @NonNull
  public final TextView tvWeekday;

  private ItemDiaryHorizontalArabicBinding(@NonNull SwipeMenuLayout rootView,
      @NonNull FrameLayout btnDelete, @NonNull FrameLayout btnShare,
      @NonNull View dividerVertical, @NonNull ConstraintLayout layoutContent,
      @NonNull LinearLayout layoutDate, @NonNull TextView tvContent,
      @NonNull TextView tvDayNumber, @NonNull TextView tvWeekday) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnShare = btnShare;
    this.dividerVertical = dividerVertical;
    this.layoutContent = layoutContent;
    this.layoutDate = layoutDate;
    this.tvContent = tvContent;
    this.tvDayNumber = tvDayNumber;
    this.tvWeekday = tvWeekday;
  }

  @Override
  @NonNull
  public SwipeMenuLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiaryHorizontalArabicBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiaryHorizontalArabicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, even when attachToParent is true, because inflating with attach
    // true would return the parent instead of the item root that bind must receive.
    View root = inflater.inflate(R.layout.item_diary_horizontal_arabic, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; a null parent throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiaryHorizontalArabicBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break from this block leaves id on the view that was not found, and control drops to the
    // throw below; a full pass returns inside the block.
    missingId: {
      // The lookup order decides what is reported: with btnDelete present and both dividerVertical
      // and tvDayNumber missing, the message names dividerVertical.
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

      id = R.id.tvWeekday;
      TextView tvWeekday = ViewBindings.findChildViewById(rootView, id);
      if (tvWeekday == null) {
        break missingId;
      }

      // A root that is not a SwipeMenuLayout passes every lookup but fails here with
      // ClassCastException.
      return new ItemDiaryHorizontalArabicBinding((SwipeMenuLayout) rootView, btnDelete, btnShare,
          dividerVertical, layoutContent, layoutDate, tvContent, tvDayNumber, tvWeekday);
    }
    // The message carries the resource name, not the raw int, e.g. "com.valrebex.suji:id/tvWeekday".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
