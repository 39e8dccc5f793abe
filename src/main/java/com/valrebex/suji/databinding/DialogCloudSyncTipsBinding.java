/*
 * Gives the cloud sync tips dialog one typed field for its image, found by id under a FrameLayout
 * root. inflate creates the view tree and passes it to bind. bind checks that the image is present
 * and either returns the binding or throws with the image's resource name.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

/**
 * Binding for dialog_cloud_sync_tips, a FrameLayout root holding the tips image.
 */
public final class DialogCloudSyncTipsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivTips;

  private DialogCloudSyncTipsBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivTips) {
    this.rootView = rootView;
    this.ivTips = ivTips;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCloudSyncTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCloudSyncTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind sees this layout's own root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_cloud_sync_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With one required view, the labelled block holds a single check. If ivTips is missing, id is
   * R.id.ivTips and the exception names it. The root is cast to FrameLayout, so a root of another
   * type throws ClassCastException.
   */
  @NonNull
  public static DialogCloudSyncTipsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivTips;
      ImageView ivTips = ViewBindings.findChildViewById(rootView, id);
      if (ivTips == null) {
        break missingId;
      }

      return new DialogCloudSyncTipsBinding((FrameLayout) rootView, ivTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
