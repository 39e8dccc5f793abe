/*
 * Holds typed references to the views of the import and export screen. inflate builds
 * R.layout.activity_import_export and passes its root to bind; bind can also be called directly on
 * an existing tree. bind looks up eight children in turn and throws with the ID of the first one
 * missing, so any binding it returns has every field non-null.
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
import com.valrebex.suji.ui.widget.BackButton;

/**
 * Only bind creates instances, through the private constructor, and the fields are final.
 */
public final class ActivityImportExportBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind supplies it by casting the view it was given.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BackButton btnBack;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final LinearLayout layoutExportDiary;

  @NonNull
  public final LinearLayout layoutImportDiary;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvExportDiary;

  @NonNull
  public final TextView tvImportDiary;

  @NonNull
  public final TextView tvTitle;

  /**
   * Reached only after all eight lookups succeed, so each argument is non-null.
   */
  private ActivityImportExportBinding(@NonNull ConstraintLayout rootView,
      @NonNull BackButton btnBack, @NonNull LinearLayout layoutContent,
      @NonNull LinearLayout layoutExportDiary, @NonNull LinearLayout layoutImportDiary,
      @NonNull TextView tvDescription, @NonNull TextView tvExportDiary,
      @NonNull TextView tvImportDiary, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.layoutContent = layoutContent;
    this.layoutExportDiary = layoutExportDiary;
    this.layoutImportDiary = layoutImportDiary;
    this.tvDescription = tvDescription;
    this.tvExportDiary = tvExportDiary;
    this.tvImportDiary = tvImportDiary;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImportExportBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so placing getRoot() into a hierarchy is up to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImportExportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the root is added to parent at most once, by the step below.
    View root = inflater.inflate(R.layout.activity_import_export, parent, false);
    // A true attachToParent with a null parent fails at addView, since parent is used without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImportExportBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    // Storing each ID before its lookup means a break leaves id naming the missing view. With
    // btnBack and tvTitle both absent, the message names btnBack, the first one checked.
    missingId: {
      id = R.id.btnBack;
      BackButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layoutExportDiary;
      LinearLayout layoutExportDiary = ViewBindings.findChildViewById(rootView, id);
      if (layoutExportDiary == null) {
        break missingId;
      }

      id = R.id.layoutImportDiary;
      LinearLayout layoutImportDiary = ViewBindings.findChildViewById(rootView, id);
      if (layoutImportDiary == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvExportDiary;
      TextView tvExportDiary = ViewBindings.findChildViewById(rootView, id);
      if (tvExportDiary == null) {
        break missingId;
      }

      id = R.id.tvImportDiary;
      TextView tvImportDiary = ViewBindings.findChildViewById(rootView, id);
      if (tvImportDiary == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a ConstraintLayout throws
      // ClassCastException here instead of the missing-view error.
      return new ActivityImportExportBinding((ConstraintLayout) rootView, btnBack, layoutContent,
          layoutExportDiary, layoutImportDiary, tvDescription, tvExportDiary, tvImportDiary,
          tvTitle);
    }
    // Reached only through a break; the numeric ID is turned into its resource name for a readable
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
