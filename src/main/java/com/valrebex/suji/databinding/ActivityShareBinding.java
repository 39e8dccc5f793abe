/*
 * Wraps the view tree of the share screen layout in typed, final references: the back button, the
 * preview area, the tab strip and three included tab panels. Callers either call inflate, which
 * inflates the layout and passes its root to bind, or call bind directly on a root that is already
 * inflated. bind looks up each required view by id in a fixed order and builds the instance only
 * after every lookup succeeds. The first view that is absent ends the lookup with a
 * NullPointerException naming that id. An instance holds nothing but these references, and they
 * never change after construction.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

/**
 * Implements ViewBinding, so code typed against that interface can reach the root through getRoot
 * without knowing the concrete layout.
 */
public final class ActivityShareBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout btnBack;

  @NonNull
  public final FrameLayout framePreview;

  @NonNull
  public final FrameLayout framePreviewDisplay;

  @NonNull
  public final ImageView ivPreviewDisplay;

  @NonNull
  public final ConstraintLayout layoutBottomPanel;

  /**
   * Nested binding for the export panel's included layout, not a raw view, so the panel's own
   * child views are reached through this object.
   */
  @NonNull
  public final LayoutShareExportBinding layoutExportContent;

  /**
   * Nested binding for the style panel. It is built the same way as the export panel, from the
   * included root found under layoutStyleContent.
   */
  @NonNull
  public final LayoutShareStyleBinding layoutStyleContent;

  @NonNull
  public final FrameLayout layoutTabContent;

  @NonNull
  public final LinearLayout layoutTabs;

  /**
   * Nested binding for the watermark panel. It is built from the included root found under
   * layoutWatermarkContent.
   */
  @NonNull
  public final LayoutShareWatermarkBinding layoutWatermarkContent;

  @NonNull
  public final NestedScrollView scrollPreview;

  @NonNull
  public final TextView tvTabExport;

  @NonNull
  public final TextView tvTabStyle;

  @NonNull
  public final TextView tvTabWatermark;

  @NonNull
  public final View viewTabDivider;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found and is non-null.
   */
  private ActivityShareBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout btnBack,
      @NonNull FrameLayout framePreview, @NonNull FrameLayout framePreviewDisplay,
      @NonNull ImageView ivPreviewDisplay, @NonNull ConstraintLayout layoutBottomPanel,
      @NonNull LayoutShareExportBinding layoutExportContent,
      @NonNull LayoutShareStyleBinding layoutStyleContent, @NonNull FrameLayout layoutTabContent,
      @NonNull LinearLayout layoutTabs, @NonNull LayoutShareWatermarkBinding layoutWatermarkContent,
      @NonNull NestedScrollView scrollPreview, @NonNull TextView tvTabExport,
      @NonNull TextView tvTabStyle, @NonNull TextView tvTabWatermark,
      @NonNull View viewTabDivider) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.framePreview = framePreview;
    this.framePreviewDisplay = framePreviewDisplay;
    this.ivPreviewDisplay = ivPreviewDisplay;
    this.layoutBottomPanel = layoutBottomPanel;
    this.layoutExportContent = layoutExportContent;
    this.layoutStyleContent = layoutStyleContent;
    this.layoutTabContent = layoutTabContent;
    this.layoutTabs = layoutTabs;
    this.layoutWatermarkContent = layoutWatermarkContent;
    this.scrollPreview = scrollPreview;
    this.tvTabExport = tvTabExport;
    this.tvTabStyle = tvTabStyle;
    this.tvTabWatermark = tvTabWatermark;
    this.viewTabDivider = viewTabDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays
   * detached.
   */
  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot set to false lets the inflater build layout params that
    // suit parent while leaving the root detached. addView below attaches it only when asked.
    // Passing true for attachToParent needs a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the fresh root, so a layout that lacks a required id fails here, at inflate
    // time.
    return bind(root);
  }

  @NonNull
  public static ActivityShareBinding bind(@NonNull View rootView) {
    // Breaks out with id holding the first view that was not found.
    int id;
    // Labeled block: each lookup that returns null breaks out with id still set to the view that
    // failed, which skips the constructor. Example: if both btnBack and tvTabStyle are absent, the
    // break happens at btnBack, so the message names btnBack. The order of the lookups decides
    // which id is reported.
    missingId: {
      id = R.id.btnBack;
      FrameLayout btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.framePreview;
      FrameLayout framePreview = ViewBindings.findChildViewById(rootView, id);
      if (framePreview == null) {
        break missingId;
      }

      id = R.id.framePreviewDisplay;
      FrameLayout framePreviewDisplay = ViewBindings.findChildViewById(rootView, id);
      if (framePreviewDisplay == null) {
        break missingId;
      }

      id = R.id.ivPreviewDisplay;
      ImageView ivPreviewDisplay = ViewBindings.findChildViewById(rootView, id);
      if (ivPreviewDisplay == null) {
        break missingId;
      }

      id = R.id.layoutBottomPanel;
      ConstraintLayout layoutBottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomPanel == null) {
        break missingId;
      }

      id = R.id.layoutExportContent;
      View layoutExportContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutExportContent == null) {
        break missingId;
      }
      // Bound only after the null check, so the nested bind always receives a non-null included
      // root.
      LayoutShareExportBinding binding_layoutExportContent = LayoutShareExportBinding.bind(layoutExportContent);

      id = R.id.layoutStyleContent;
      View layoutStyleContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutStyleContent == null) {
        break missingId;
      }
      LayoutShareStyleBinding binding_layoutStyleContent = LayoutShareStyleBinding.bind(layoutStyleContent);

      id = R.id.layoutTabContent;
      FrameLayout layoutTabContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutTabContent == null) {
        break missingId;
      }

      id = R.id.layoutTabs;
      LinearLayout layoutTabs = ViewBindings.findChildViewById(rootView, id);
      if (layoutTabs == null) {
        break missingId;
      }

      id = R.id.layoutWatermarkContent;
      View layoutWatermarkContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutWatermarkContent == null) {
        break missingId;
      }
      LayoutShareWatermarkBinding binding_layoutWatermarkContent = LayoutShareWatermarkBinding.bind(layoutWatermarkContent);

      id = R.id.scrollPreview;
      NestedScrollView scrollPreview = ViewBindings.findChildViewById(rootView, id);
      if (scrollPreview == null) {
        break missingId;
      }

      id = R.id.tvTabExport;
      TextView tvTabExport = ViewBindings.findChildViewById(rootView, id);
      if (tvTabExport == null) {
        break missingId;
      }

      id = R.id.tvTabStyle;
      TextView tvTabStyle = ViewBindings.findChildViewById(rootView, id);
      if (tvTabStyle == null) {
        break missingId;
      }

      id = R.id.tvTabWatermark;
      TextView tvTabWatermark = ViewBindings.findChildViewById(rootView, id);
      if (tvTabWatermark == null) {
        break missingId;
      }

      id = R.id.viewTabDivider;
      View viewTabDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewTabDivider == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed. The argument order must match the
      // constructor's parameter order, because several parameters share a type and a swap would
      // still compile.
      return new ActivityShareBinding((ConstraintLayout) rootView, btnBack, framePreview,
          framePreviewDisplay, ivPreviewDisplay, layoutBottomPanel, binding_layoutExportContent,
          binding_layoutStyleContent, layoutTabContent, layoutTabs, binding_layoutWatermarkContent,
          scrollPreview, tvTabExport, tvTabStyle, tvTabWatermark, viewTabDivider);
    }
    // Turns the numeric id into its resource name, in package:type/entry form, so the exception
    // names the missing view instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
