/*
 * Binds the activity_font_setting layout, holding its header, divider, font list, preview texts,
 * size option labels and gradient view as public final fields that are resolved once. Both inflate
 * overloads end in bind, which looks up each of the eighteen child ids in field order and passes
 * them with the root to the private constructor. The first id not found stops the search and is
 * reported through a NullPointerException. A root that is not a ConstraintLayout fails with
 * ClassCastException, so no partly filled binding ever exists.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class ActivityFontSettingBinding implements ViewBinding {
  /**
   * Root of the tree bind was given, kept private and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout btnBack;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout layoutDate;

  @NonNull
  public final ConstraintLayout layoutPreview;

  @NonNull
  public final ConstraintLayout layoutSizeOptions;

  /**
   * Holds the list view only; this class sets no adapter or layout manager on it, so the caller
   * must attach them before items appear.
   */
  @NonNull
  public final RecyclerView recyclerViewFonts;

  @NonNull
  public final TextView tvPreviewContent;

  @NonNull
  public final TextView tvPreviewDate;

  @NonNull
  public final TextView tvPreviewWeekday;

  @NonNull
  public final TextView tvSizeLabel;

  @NonNull
  public final TextView tvSizeLarge;

  @NonNull
  public final TextView tvSizeMediumLarge;

  @NonNull
  public final TextView tvSizeMediumSmall;

  @NonNull
  public final TextView tvSizeNormal;

  @NonNull
  public final TextView tvSizeSmall;

  @NonNull
  public final TextView tvStyleLabel;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewBottomGradient;

  private ActivityFontSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout btnBack, @NonNull View divider, @NonNull LinearLayout layoutDate,
      @NonNull ConstraintLayout layoutPreview, @NonNull ConstraintLayout layoutSizeOptions,
      @NonNull RecyclerView recyclerViewFonts, @NonNull TextView tvPreviewContent,
      @NonNull TextView tvPreviewDate, @NonNull TextView tvPreviewWeekday,
      @NonNull TextView tvSizeLabel, @NonNull TextView tvSizeLarge,
      @NonNull TextView tvSizeMediumLarge, @NonNull TextView tvSizeMediumSmall,
      @NonNull TextView tvSizeNormal, @NonNull TextView tvSizeSmall, @NonNull TextView tvStyleLabel,
      @NonNull TextView tvTitle, @NonNull View viewBottomGradient) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.divider = divider;
    this.layoutDate = layoutDate;
    this.layoutPreview = layoutPreview;
    this.layoutSizeOptions = layoutSizeOptions;
    this.recyclerViewFonts = recyclerViewFonts;
    this.tvPreviewContent = tvPreviewContent;
    this.tvPreviewDate = tvPreviewDate;
    this.tvPreviewWeekday = tvPreviewWeekday;
    this.tvSizeLabel = tvSizeLabel;
    this.tvSizeLarge = tvSizeLarge;
    this.tvSizeMediumLarge = tvSizeMediumLarge;
    this.tvSizeMediumSmall = tvSizeMediumSmall;
    this.tvSizeNormal = tvSizeNormal;
    this.tvSizeSmall = tvSizeSmall;
    this.tvStyleLabel = tvStyleLabel;
    this.tvTitle = tvTitle;
    this.viewBottomGradient = viewBottomGradient;
  }

  /**
   * Returns the root stored at bind time, narrowed to ConstraintLayout from ViewBinding's View.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): no parent supplies layout params and nothing is
   * attached.
   */
  @NonNull
  public static ActivityFontSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFontSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so the returned view is the layout root, not the parent; the
    // parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.activity_font_setting, parent, false);
    // A true flag with a null parent fails with NullPointerException on addView, so callers that
    // pass a null parent must pass false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on an existing view tree too; findChildViewById searches below rootView and returns null
   * when rootView is not a ViewGroup, which makes the first lookup fail and names btnBack.
   */
  @NonNull
  public static ActivityFontSettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // id is assigned before each lookup so that, after a break, it names the view that failed;
      // if only tvSizeSmall is absent, the fourteen views before it are found and tvSizeSmall is
      // reported.
      id = R.id.btnBack;
      // Declared as FrameLayout, so a view of another class under this id throws
      // ClassCastException on assignment.
      FrameLayout btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.layoutDate;
      LinearLayout layoutDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutDate == null) {
        break missingId;
      }

      id = R.id.layoutPreview;
      ConstraintLayout layoutPreview = ViewBindings.findChildViewById(rootView, id);
      if (layoutPreview == null) {
        break missingId;
      }

      id = R.id.layoutSizeOptions;
      ConstraintLayout layoutSizeOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutSizeOptions == null) {
        break missingId;
      }

      id = R.id.recyclerViewFonts;
      RecyclerView recyclerViewFonts = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewFonts == null) {
        break missingId;
      }

      id = R.id.tvPreviewContent;
      TextView tvPreviewContent = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewContent == null) {
        break missingId;
      }

      id = R.id.tvPreviewDate;
      TextView tvPreviewDate = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewDate == null) {
        break missingId;
      }

      id = R.id.tvPreviewWeekday;
      TextView tvPreviewWeekday = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewWeekday == null) {
        break missingId;
      }

      id = R.id.tvSizeLabel;
      TextView tvSizeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeLabel == null) {
        break missingId;
      }

      id = R.id.tvSizeLarge;
      TextView tvSizeLarge = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeLarge == null) {
        break missingId;
      }

      id = R.id.tvSizeMediumLarge;
      TextView tvSizeMediumLarge = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeMediumLarge == null) {
        break missingId;
      }

      id = R.id.tvSizeMediumSmall;
      TextView tvSizeMediumSmall = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeMediumSmall == null) {
        break missingId;
      }

      id = R.id.tvSizeNormal;
      TextView tvSizeNormal = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeNormal == null) {
        break missingId;
      }

      id = R.id.tvSizeSmall;
      TextView tvSizeSmall = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeSmall == null) {
        break missingId;
      }

      id = R.id.tvStyleLabel;
      TextView tvStyleLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvStyleLabel == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Declared as plain View, so only presence is checked, not the view's class.
      id = R.id.viewBottomGradient;
      View viewBottomGradient = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomGradient == null) {
        break missingId;
      }

      // Runs only after all eighteen checks pass; the ConstraintLayout cast is the last
      // requirement on rootView.
      return new ActivityFontSettingBinding((ConstraintLayout) rootView, btnBack, divider,
          layoutDate, layoutPreview, layoutSizeOptions, recyclerViewFonts, tvPreviewContent,
          tvPreviewDate, tvPreviewWeekday, tvSizeLabel, tvSizeLarge, tvSizeMediumLarge,
          tvSizeMediumSmall, tvSizeNormal, tvSizeSmall, tvStyleLabel, tvTitle, viewBottomGradient);
    }
    // Converts the numeric id of the failed lookup to its resource name, e.g.
    // com.valrebex.suji:id/divider, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps the @NonNull return promise: bind never returns null or a partial
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
