/*
 * Collects the views of the import conflict layout into typed fields, so one object gives access
 * to the whole screen. A caller gets an instance either from inflate or from bind. inflate builds
 * R.layout.activity_import_conflict, attaches it to a parent if asked, and delegates to bind; bind
 * can also run on a view tree the caller already has. bind checks fifteen children one after
 * another and throws at the first missing one, so every returned binding has all fields set.
 * Nothing here holds state beyond these references.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;
import com.valrebex.suji.ui.widget.BackButton;

/**
 * Constructed only by bind through the private constructor, and every field is final and never
 * reassigned.
 */
public final class ActivityImportConflictBinding implements ViewBinding {
  /**
   * The root view that getRoot returns; bind supplies it by casting the view it was given to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * BackButton comes from the app's ui.widget package, and bind only requires that the view with
   * this ID be of that class.
   */
  @NonNull
  public final BackButton btnBack;

  /**
   * Typed as TextView, so a TextView or any subclass carrying this ID satisfies bind.
   */
  @NonNull
  public final TextView btnNext;

  @NonNull
  public final CardView cardConflictList;

  @NonNull
  public final ImageView ivCheckCurrentDevice;

  @NonNull
  public final ImageView ivCheckImported;

  /**
   * Typed as plain View, so any view class carrying this ID is accepted; the same holds for
   * ivRadioImported.
   */
  @NonNull
  public final View ivRadioCurrentDevice;

  @NonNull
  public final View ivRadioImported;

  @NonNull
  public final LinearLayout layoutConflictDates;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final LinearLayout layoutCurrentDevice;

  @NonNull
  public final LinearLayout layoutImported;

  @NonNull
  public final TextView tvCurrentDevice;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvImported;

  @NonNull
  public final TextView tvTitle;

  private ActivityImportConflictBinding(@NonNull ConstraintLayout rootView,
      @NonNull BackButton btnBack, @NonNull TextView btnNext, @NonNull CardView cardConflictList,
      @NonNull ImageView ivCheckCurrentDevice, @NonNull ImageView ivCheckImported,
      @NonNull View ivRadioCurrentDevice, @NonNull View ivRadioImported,
      @NonNull LinearLayout layoutConflictDates, @NonNull LinearLayout layoutContent,
      @NonNull LinearLayout layoutCurrentDevice, @NonNull LinearLayout layoutImported,
      @NonNull TextView tvCurrentDevice, @NonNull TextView tvDescription,
      @NonNull TextView tvImported, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnNext = btnNext;
    this.cardConflictList = cardConflictList;
    this.ivCheckCurrentDevice = ivCheckCurrentDevice;
    this.ivCheckImported = ivCheckImported;
    this.ivRadioCurrentDevice = ivRadioCurrentDevice;
    this.ivRadioImported = ivRadioImported;
    this.layoutConflictDates = layoutConflictDates;
    this.layoutContent = layoutContent;
    this.layoutCurrentDevice = layoutCurrentDevice;
    this.layoutImported = layoutImported;
    this.tvCurrentDevice = tvCurrentDevice;
    this.tvDescription = tvDescription;
    this.tvImported = tvImported;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImportConflictBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, leaving the caller to place getRoot() in a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImportConflictBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so attaching happens once, below, while a given parent still shapes
    // the root's layout params.
    View root = inflater.inflate(R.layout.activity_import_conflict, parent, false);
    // A true attachToParent needs a non-null parent, as addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImportConflictBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    // id is updated before every lookup, so after a break it names the view that was not found.
    // Checks run in a fixed order: if both btnNext and tvTitle are absent, the message names
    // btnNext, the earlier check.
    missingId: {
      id = R.id.btnBack;
      // findChildViewById's return type is inferred from the variable, so a view with this ID but
      // of another class fails here with ClassCastException, not with the missing-view message.
      BackButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnNext;
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.cardConflictList;
      CardView cardConflictList = ViewBindings.findChildViewById(rootView, id);
      if (cardConflictList == null) {
        break missingId;
      }

      id = R.id.ivCheckCurrentDevice;
      ImageView ivCheckCurrentDevice = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckCurrentDevice == null) {
        break missingId;
      }

      id = R.id.ivCheckImported;
      ImageView ivCheckImported = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckImported == null) {
        break missingId;
      }

      id = R.id.ivRadioCurrentDevice;
      View ivRadioCurrentDevice = ViewBindings.findChildViewById(rootView, id);
      if (ivRadioCurrentDevice == null) {
        break missingId;
      }

      id = R.id.ivRadioImported;
      View ivRadioImported = ViewBindings.findChildViewById(rootView, id);
      if (ivRadioImported == null) {
        break missingId;
      }

      id = R.id.layoutConflictDates;
      LinearLayout layoutConflictDates = ViewBindings.findChildViewById(rootView, id);
      if (layoutConflictDates == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layoutCurrentDevice;
      LinearLayout layoutCurrentDevice = ViewBindings.findChildViewById(rootView, id);
      if (layoutCurrentDevice == null) {
        break missingId;
      }

      id = R.id.layoutImported;
      LinearLayout layoutImported = ViewBindings.findChildViewById(rootView, id);
      if (layoutImported == null) {
        break missingId;
      }

      id = R.id.tvCurrentDevice;
      TextView tvCurrentDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentDevice == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvImported;
      TextView tvImported = ViewBindings.findChildViewById(rootView, id);
      if (tvImported == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast without an instanceof check, so a root that is not a ConstraintLayout
      // ends in ClassCastException here, after all fifteen lookups have succeeded.
      return new ActivityImportConflictBinding((ConstraintLayout) rootView, btnBack, btnNext,
          cardConflictList, ivCheckCurrentDevice, ivCheckImported, ivRadioCurrentDevice,
          ivRadioImported, layoutConflictDates, layoutContent, layoutCurrentDevice, layoutImported,
          tvCurrentDevice, tvDescription, tvImported, tvTitle);
    }
    // Only the break path reaches here; getResourceName converts the numeric ID into a
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown exception carries that resource name, and because of it no null ever lands in a
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
