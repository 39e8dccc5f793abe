/*
 * Turns the activity_export layout into one object whose public final fields hold its buttons,
 * labels, check and radio views and containers, so callers reach them without their own lookups.
 * Either inflate overload leads to bind, which finds every required id under the root in a fixed
 * order and then calls the private constructor with the results. If any id is absent, bind throws
 * NullPointerException naming the first one it failed on. As a result, a binding either holds all
 * eighteen child views or is never created.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;
import com.valrebex.suji.ui.widget.BackButton;

public final class ActivityExportBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, kept private so callers reach it only through getRoot, the
   * method ViewBinding requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BackButton btnBack;

  @NonNull
  public final TextView btnExportPdf;

  @NonNull
  public final TextView btnExportZip;

  @NonNull
  public final ImageView ivCheckAll;

  @NonNull
  public final ImageView ivCheckByTime;

  @NonNull
  public final View ivRadioAll;

  @NonNull
  public final View ivRadioByTime;

  @NonNull
  public final TextView labelEndTime;

  @NonNull
  public final TextView labelStartTime;

  @NonNull
  public final LinearLayout layoutExportAll;

  @NonNull
  public final LinearLayout layoutExportButtons;

  @NonNull
  public final LinearLayout layoutExportByTime;

  @NonNull
  public final LinearLayout layoutTimeRange;

  @NonNull
  public final TextView tvEndTime;

  @NonNull
  public final TextView tvExportAll;

  @NonNull
  public final TextView tvExportByTime;

  @NonNull
  public final TextView tvStartTime;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, after every argument has been found, so no field is ever null; the
   * references are fixed for the binding's lifetime and point into the one tree passed to bind.
   */
  private ActivityExportBinding(@NonNull ConstraintLayout rootView, @NonNull BackButton btnBack,
      @NonNull TextView btnExportPdf, @NonNull TextView btnExportZip, @NonNull ImageView ivCheckAll,
      @NonNull ImageView ivCheckByTime, @NonNull View ivRadioAll, @NonNull View ivRadioByTime,
      @NonNull TextView labelEndTime, @NonNull TextView labelStartTime,
      @NonNull LinearLayout layoutExportAll, @NonNull LinearLayout layoutExportButtons,
      @NonNull LinearLayout layoutExportByTime, @NonNull LinearLayout layoutTimeRange,
      @NonNull TextView tvEndTime, @NonNull TextView tvExportAll, @NonNull TextView tvExportByTime,
      @NonNull TextView tvStartTime, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnExportPdf = btnExportPdf;
    this.btnExportZip = btnExportZip;
    this.ivCheckAll = ivCheckAll;
    this.ivCheckByTime = ivCheckByTime;
    this.ivRadioAll = ivRadioAll;
    this.ivRadioByTime = ivRadioByTime;
    this.labelEndTime = labelEndTime;
    this.labelStartTime = labelStartTime;
    this.layoutExportAll = layoutExportAll;
    this.layoutExportButtons = layoutExportButtons;
    this.layoutExportByTime = layoutExportByTime;
    this.layoutTimeRange = layoutTimeRange;
    this.tvEndTime = tvEndTime;
    this.tvExportAll = tvExportAll;
    this.tvExportByTime = tvExportByTime;
    this.tvStartTime = tvStartTime;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the ConstraintLayout that bind received; declaring the subclass as return type narrows
   * ViewBinding's View so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attaching, so the inflated root gets no layout params derived
   * from a parent.
   */
  @NonNull
  public static ActivityExportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true, so the parent is used
    // only to build layout params and inflate returns the layout root itself rather than the
    // parent, which bind needs as its starting point.
    View root = inflater.inflate(R.layout.activity_export, parent, false);
    // Attaching is done by hand here; parent must then be non-null, since a null parent with
    // attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds the required ids; each lookup runs through
   * ViewBindings.findChildViewById, which searches the children of rootView, not rootView itself.
   */
  @NonNull
  public static ActivityExportBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups run in the same order as the fields, and that order decides which id is reported
      // when several are missing; with both btnBack and tvTitle absent, the error names btnBack.
      id = R.id.btnBack;
      // The result is cast to the declared type on assignment, so an id bound to a view of another
      // class throws ClassCastException here rather than the missing-view error.
      BackButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnExportPdf;
      TextView btnExportPdf = ViewBindings.findChildViewById(rootView, id);
      if (btnExportPdf == null) {
        break missingId;
      }

      id = R.id.btnExportZip;
      TextView btnExportZip = ViewBindings.findChildViewById(rootView, id);
      if (btnExportZip == null) {
        break missingId;
      }

      id = R.id.ivCheckAll;
      ImageView ivCheckAll = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckAll == null) {
        break missingId;
      }

      id = R.id.ivCheckByTime;
      ImageView ivCheckByTime = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckByTime == null) {
        break missingId;
      }

      id = R.id.ivRadioAll;
      // Typed as plain View, so any view class with this id is accepted and only its presence is
      // checked.
      View ivRadioAll = ViewBindings.findChildViewById(rootView, id);
      if (ivRadioAll == null) {
        break missingId;
      }

      id = R.id.ivRadioByTime;
      View ivRadioByTime = ViewBindings.findChildViewById(rootView, id);
      if (ivRadioByTime == null) {
        break missingId;
      }

      id = R.id.labelEndTime;
      TextView labelEndTime = ViewBindings.findChildViewById(rootView, id);
      if (labelEndTime == null) {
        break missingId;
      }

      id = R.id.labelStartTime;
      TextView labelStartTime = ViewBindings.findChildViewById(rootView, id);
      if (labelStartTime == null) {
        break missingId;
      }

      id = R.id.layoutExportAll;
      LinearLayout layoutExportAll = ViewBindings.findChildViewById(rootView, id);
      if (layoutExportAll == null) {
        break missingId;
      }

      id = R.id.layoutExportButtons;
      LinearLayout layoutExportButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutExportButtons == null) {
        break missingId;
      }

      id = R.id.layoutExportByTime;
      LinearLayout layoutExportByTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutExportByTime == null) {
        break missingId;
      }

      id = R.id.layoutTimeRange;
      LinearLayout layoutTimeRange = ViewBindings.findChildViewById(rootView, id);
      if (layoutTimeRange == null) {
        break missingId;
      }

      id = R.id.tvEndTime;
      TextView tvEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEndTime == null) {
        break missingId;
      }

      id = R.id.tvExportAll;
      TextView tvExportAll = ViewBindings.findChildViewById(rootView, id);
      if (tvExportAll == null) {
        break missingId;
      }

      id = R.id.tvExportByTime;
      TextView tvExportByTime = ViewBindings.findChildViewById(rootView, id);
      if (tvExportByTime == null) {
        break missingId;
      }

      id = R.id.tvStartTime;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded; the cast still throws ClassCastException
      // if rootView is not a ConstraintLayout, even though every child was found.
      return new ActivityExportBinding((ConstraintLayout) rootView, btnBack, btnExportPdf,
          btnExportZip, ivCheckAll, ivCheckByTime, ivRadioAll, ivRadioByTime, labelEndTime,
          labelStartTime, layoutExportAll, layoutExportButtons, layoutExportByTime, layoutTimeRange,
          tvEndTime, tvExportAll, tvExportByTime, tvStartTime, tvTitle);
    }
    // id still holds the value set just before the failed lookup; getResourceName turns it into
    // package:type/entry form, e.g. com.valrebex.suji:id/tvTitle, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
