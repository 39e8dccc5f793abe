/*
 * Binds the calendar-style diary header layout's nine required views, under a ConstraintLayout
 * root, to final fields. Either inflate overload creates the tree and passes its root to bind.
 * bind looks up each view in declared order and stops at the first one absent, throwing with that
 * id's resource name. A partly found set therefore never reaches the constructor, and callers get
 * every text and line view through the fields.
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

public final class LayoutDiaryHeaderCalendarBinding implements ViewBinding {
  /**
   * getRoot returns this; it is set from the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View diaryMonthLine;

  @NonNull
  public final View diaryYearLine;

  @NonNull
  public final LinearLayout layoutDate;

  @NonNull
  public final LinearLayout layoutMonthYear;

  @NonNull
  public final TextView tvDateNumber;

  @NonNull
  public final TextView tvDateShort;

  @NonNull
  public final TextView tvMonth;

  @NonNull
  public final TextView tvWeekday;

  @NonNull
  public final TextView tvYear;

  /**
   * Private, so instances come only from bind, which has already checked that no argument is null.
   */
  private LayoutDiaryHeaderCalendarBinding(@NonNull ConstraintLayout rootView,
      @NonNull View diaryMonthLine, @NonNull View diaryYearLine, @NonNull LinearLayout layoutDate,
      @NonNull LinearLayout layoutMonthYear, @NonNull TextView tvDateNumber,
      @NonNull TextView tvDateShort, @NonNull TextView tvMonth, @NonNull TextView tvWeekday,
      @NonNull TextView tvYear) {
    this.rootView = rootView;
    this.diaryMonthLine = diaryMonthLine;
    this.diaryYearLine = diaryYearLine;
    this.layoutDate = layoutDate;
    this.layoutMonthYear = layoutMonthYear;
    this.tvDateNumber = tvDateNumber;
    this.tvDateShort = tvDateShort;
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
  public static LayoutDiaryHeaderCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDiaryHeaderCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching happens separately below, so bind always
    // receives the inflated root.
    View root = inflater.inflate(R.layout.layout_diary_header_calendar, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDiaryHeaderCalendarBinding bind(@NonNull View rootView) {
    int id;
    // Break target for every failed lookup; the throw after the block uses the id last assigned.
    // For example, if tvMonth is missing and all views before it were found, the message names
    // tvMonth and tvWeekday and tvYear are never checked.
    missingId: {
      id = R.id.diaryMonthLine;
      View diaryMonthLine = ViewBindings.findChildViewById(rootView, id);
      if (diaryMonthLine == null) {
        break missingId;
      }

      id = R.id.diaryYearLine;
      View diaryYearLine = ViewBindings.findChildViewById(rootView, id);
      if (diaryYearLine == null) {
        break missingId;
      }

      id = R.id.layoutDate;
      LinearLayout layoutDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutDate == null) {
        break missingId;
      }

      id = R.id.layoutMonthYear;
      LinearLayout layoutMonthYear = ViewBindings.findChildViewById(rootView, id);
      if (layoutMonthYear == null) {
        break missingId;
      }

      id = R.id.tvDateNumber;
      TextView tvDateNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvDateNumber == null) {
        break missingId;
      }

      id = R.id.tvDateShort;
      TextView tvDateShort = ViewBindings.findChildViewById(rootView, id);
      if (tvDateShort == null) {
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

      // The cast throws ClassCastException for a root that is not a ConstraintLayout.
      return new LayoutDiaryHeaderCalendarBinding((ConstraintLayout) rootView, diaryMonthLine,
          diaryYearLine, layoutDate, layoutMonthYear, tvDateNumber, tvDateShort, tvMonth, tvWeekday,
          tvYear);
    }
    // Reached only by a break from the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
