/*
 * Gives typed access to the item_share_style_preview cell: a FrameLayout root with a preview image
 * and a label text view. The inflate overloads inflate R.layout.item_share_style_preview and
 * delegate to bind. bind looks both children up by id and throws a NullPointerException with the
 * resource name of the first one missing. bind also accepts a view inflated elsewhere, as long as
 * its root is a FrameLayout and both ids are present.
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

public final class ItemShareStylePreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivStylePreview;

  @NonNull
  public final TextView tvCurrentLabel;

  private ItemShareStylePreviewBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivStylePreview, @NonNull TextView tvCurrentLabel) {
    this.rootView = rootView;
    this.ivStylePreview = ivStylePreview;
    this.tvCurrentLabel = tvCurrentLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShareStylePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is never attached during inflation; addView attaches it when asked, which needs a
   * non-null parent.
   */
  @NonNull
  public static ItemShareStylePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_share_style_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order matters for the error: ivStylePreview is checked before tvCurrentLabel, so a layout
   * lacking both reports ivStylePreview.
   */
  @NonNull
  public static ItemShareStylePreviewBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on a miss, id names the missing view.
    int id;
    missingId: {
      id = R.id.ivStylePreview;
      ImageView ivStylePreview = ViewBindings.findChildViewById(rootView, id);
      if (ivStylePreview == null) {
        break missingId;
      }

      id = R.id.tvCurrentLabel;
      TextView tvCurrentLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentLabel == null) {
        break missingId;
      }

      // A root that is not a FrameLayout causes a ClassCastException here, after both lookups
      // succeeded.
      return new ItemShareStylePreviewBinding((FrameLayout) rootView, ivStylePreview,
          tvCurrentLabel);
    }
    // id still holds the failed lookup, since every break leaves right after id is set and
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
