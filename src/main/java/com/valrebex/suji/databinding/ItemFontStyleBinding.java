/*
 * Gives typed access to one font row's content frame, name text, preview image, download icon,
 * progress text and selection frame. Both inflate overloads end in bind, which resolves the six
 * required children in a fixed order and either builds the binding or throws naming the first
 * absent ID. Both tvFontName and ivFontPreviewImage are required, so a layout must contain both
 * even if a row shows only one. The binding holds only final view references set once by the
 * private constructor.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

/**
 * Binding for item_font_style. A row shows either tvFontName or ivFontPreviewImage inside
 * layoutFontContent, plus the download and selection marks.
 */
public final class ItemFontStyleBinding implements ViewBinding {
  /**
   * The row's FrameLayout root, returned by getRoot; layoutFontContent and layoutSelected are
   * separate child frames.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivDownload;

  @NonNull
  public final ImageView ivFontPreviewImage;

  @NonNull
  public final FrameLayout layoutFontContent;

  @NonNull
  public final FrameLayout layoutSelected;

  @NonNull
  public final TextView tvDownloadProgress;

  @NonNull
  public final TextView tvFontName;

  /**
   * Reached only from bind after all six lookups have found their views, so none of these fields
   * is null.
   */
  private ItemFontStyleBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivDownload,
      @NonNull ImageView ivFontPreviewImage, @NonNull FrameLayout layoutFontContent,
      @NonNull FrameLayout layoutSelected, @NonNull TextView tvDownloadProgress,
      @NonNull TextView tvFontName) {
    this.rootView = rootView;
    this.ivDownload = ivDownload;
    this.ivFontPreviewImage = ivFontPreviewImage;
    this.layoutFontContent = layoutFontContent;
    this.layoutSelected = layoutSelected;
    this.tvDownloadProgress = tvDownloadProgress;
    this.tvFontName = tvFontName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's XML layout_width and layout_height produce no LayoutParams.
   */
  @NonNull
  public static ItemFontStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A parent lets LayoutInflater build the row's LayoutParams even when attachToParent is false,
   * the usual case for list rows whose container adds them itself.
   */
  @NonNull
  public static ItemFontStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind sees this layout's own root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_font_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFontStyleBinding bind(@NonNull View rootView) {
    // Updated before each lookup so the error names the view whose search failed.
    int id;
    // A null result breaks to the throw; the lookup order decides which ID is reported, so a
    // layout missing both ivDownload and tvFontName reports ivDownload.
    missingId: {
      id = R.id.ivDownload;
      ImageView ivDownload = ViewBindings.findChildViewById(rootView, id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.ivFontPreviewImage;
      ImageView ivFontPreviewImage = ViewBindings.findChildViewById(rootView, id);
      if (ivFontPreviewImage == null) {
        break missingId;
      }

      id = R.id.layoutFontContent;
      FrameLayout layoutFontContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutFontContent == null) {
        break missingId;
      }

      id = R.id.layoutSelected;
      FrameLayout layoutSelected = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelected == null) {
        break missingId;
      }

      id = R.id.tvDownloadProgress;
      TextView tvDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadProgress == null) {
        break missingId;
      }

      id = R.id.tvFontName;
      TextView tvFontName = ViewBindings.findChildViewById(rootView, id);
      if (tvFontName == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after all six lookups pass, so a root of another type with
      // every child present fails with ClassCastException instead of the missing-ID error.
      return new ItemFontStyleBinding((FrameLayout) rootView, ivDownload, ivFontPreviewImage,
          layoutFontContent, layoutSelected, tvDownloadProgress, tvFontName);
    }
    // For example, a row without tvDownloadProgress yields a message ending in
    // id/tvDownloadProgress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
