/*
 * Binds the layout_share_preview_calendar layout, whose root is a ConstraintLayout, to thirteen
 * typed children. These are one ImageView, three LinearLayouts, one nested ConstraintLayout, one
 * NestedScrollView and seven TextViews. Inflating goes through inflate, and wrapping an existing
 * view goes through bind, which is the only path to the private constructor. bind looks up the
 * thirteen ids one after another and stops at the first missing one, so a constructed binding
 * always has every reference non-null.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class LayoutSharePreviewCalendarBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivQrCode;

  /**
   * One of three LinearLayout fields here, along with layoutDate and layoutMonthYear. Each is
   * resolved by its own id, so they are distinct lookups.
   */
  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final LinearLayout layoutDate;

  /**
   * Unlike the three LinearLayout fields, this footer is a ConstraintLayout. A view under
   * R.id.layoutFooter of another type makes bind throw ClassCastException.
   */
  @NonNull
  public final ConstraintLayout layoutFooter;

  @NonNull
  public final LinearLayout layoutMonthYear;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final TextView tvAppName;

  /**
   * Like the other six TextView fields, this is found by its own id and set once in the
   * constructor.
   */
  @NonNull
  public final TextView tvDateNumber;

  @NonNull
  public final TextView tvDateShort;

  @NonNull
  public final TextView tvDisclaimer;

  @NonNull
  public final TextView tvMonth;

  @NonNull
  public final TextView tvWeekday;

  @NonNull
  public final TextView tvYear;

  /**
   * Fourteen parameters, the root followed by the thirteen children. bind passes them in this
   * exact order, and since most share a type, swapping two would compile without error.
   */
  private LayoutSharePreviewCalendarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivQrCode, @NonNull LinearLayout layoutContent,
      @NonNull LinearLayout layoutDate, @NonNull ConstraintLayout layoutFooter,
      @NonNull LinearLayout layoutMonthYear, @NonNull NestedScrollView scrollContent,
      @NonNull TextView tvAppName, @NonNull TextView tvDateNumber, @NonNull TextView tvDateShort,
      @NonNull TextView tvDisclaimer, @NonNull TextView tvMonth, @NonNull TextView tvWeekday,
      @NonNull TextView tvYear) {
    this.rootView = rootView;
    this.ivQrCode = ivQrCode;
    this.layoutContent = layoutContent;
    this.layoutDate = layoutDate;
    this.layoutFooter = layoutFooter;
    this.layoutMonthYear = layoutMonthYear;
    this.scrollContent = scrollContent;
    this.tvAppName = tvAppName;
    this.tvDateNumber = tvDateNumber;
    this.tvDateShort = tvDateShort;
    this.tvDisclaimer = tvDisclaimer;
    this.tvMonth = tvMonth;
    this.tvWeekday = tvWeekday;
    this.tvYear = tvYear;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSharePreviewCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSharePreviewCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the returned view is the layout root that bind casts. If
    // attachToParent is true, the root is added to parent afterwards, and a null parent there
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_share_preview_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSharePreviewCalendarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The checks run from ivQrCode through tvYear in the order listed, rewriting id before each
    // lookup. For example, if only tvMonth and tvWeekday are missing, the first ten lookups
    // succeed, the break happens at tvMonth, and the message names tvMonth.
    missingId: {
      id = R.id.ivQrCode;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layoutDate;
      LinearLayout layoutDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutDate == null) {
        break missingId;
      }

      id = R.id.layoutFooter;
      ConstraintLayout layoutFooter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFooter == null) {
        break missingId;
      }

      id = R.id.layoutMonthYear;
      LinearLayout layoutMonthYear = ViewBindings.findChildViewById(rootView, id);
      if (layoutMonthYear == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tvDateNumber;
      // A view with this id that is not a TextView throws ClassCastException at this assignment,
      // because findChildViewById infers its type from the target.
      TextView tvDateNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvDateNumber == null) {
        break missingId;
      }

      id = R.id.tvDateShort;
      TextView tvDateShort = ViewBindings.findChildViewById(rootView, id);
      if (tvDateShort == null) {
        break missingId;
      }

      id = R.id.tvDisclaimer;
      TextView tvDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (tvDisclaimer == null) {
        break missingId;
      }

      id = R.id.tvMonth;
      TextView tvMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvMonth == null) {
        break missingId;
      }

      id = R.id.tvWeekday;
      TextView tvWeekday = ViewBindings.findChildViewById(rootView, id);
      if (tvWeekday == null) {
        break missingId;
      }

      id = R.id.tvYear;
      TextView tvYear = ViewBindings.findChildViewById(rootView, id);
      if (tvYear == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all
      // thirteen lookups have already succeeded.
      return new LayoutSharePreviewCalendarBinding((ConstraintLayout) rootView, ivQrCode,
          layoutContent, layoutDate, layoutFooter, layoutMonthYear, scrollContent, tvAppName,
          tvDateNumber, tvDateShort, tvDisclaimer, tvMonth, tvWeekday, tvYear);
    }
    // Runs only after a break. It converts the remaining id into its package:id/entry resource
    // name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
