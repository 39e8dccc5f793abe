/*
 * Binds the item_image_picker_camera layout. inflate builds the view tree, and bind finds the
 * camera icon and its container by id, checking ivCamera before layoutCamera. It then wraps both
 * with the FrameLayout root in one immutable object. If a view is missing, bind throws a
 * NullPointerException naming the first id it could not find.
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

public final class ItemImagePickerCameraBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivCamera;

  @NonNull
  public final FrameLayout layoutCamera;

  /**
   * Same object as rootView; bind assigns both from the root.
   */
  @NonNull
  public final FrameLayout rootLayout;

  private ItemImagePickerCameraBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivCamera,
      @NonNull FrameLayout layoutCamera, @NonNull FrameLayout rootLayout) {
    this.rootView = rootView;
    this.ivCamera = ivCamera;
    this.layoutCamera = layoutCamera;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImagePickerCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImagePickerCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach left false gives the root fitting layout params while still
    // returning the item root for bind.
    View root = inflater.inflate(R.layout.item_image_picker_camera, parent, false);
    // A true flag needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImagePickerCameraBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so after a break it names the view that was missing. With
    // ivCamera absent, layoutCamera is never searched for.
    missingId: {
      id = R.id.ivCamera;
      ImageView ivCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivCamera == null) {
        break missingId;
      }

      id = R.id.layoutCamera;
      FrameLayout layoutCamera = ViewBindings.findChildViewById(rootView, id);
      if (layoutCamera == null) {
        break missingId;
      }

      // Cast rather than looked up, so it cannot reach the error path. A root of another type
      // throws ClassCastException.
      FrameLayout rootLayout = (FrameLayout) rootView;

      return new ItemImagePickerCameraBinding((FrameLayout) rootView, ivCamera, layoutCamera,
          rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
