/*
 * Holds direct references to the views of the item_image_picker layout, so callers do not have to
 * look them up again. Either inflate overload builds the view tree and hands its root to bind.
 * bind finds each required child by id in a fixed order and packs them into one immutable holder,
 * and it can also wrap a tree inflated elsewhere. A missing child makes bind throw a
 * NullPointerException naming the first absent id, and a root that is not a FrameLayout fails with
 * a ClassCastException.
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

public final class ItemImagePickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final FrameLayout layoutCheck;

  @NonNull
  public final FrameLayout layoutCheckSelected;

  @NonNull
  public final FrameLayout layoutImage;

  /**
   * Points at the same FrameLayout as rootView, since bind fills both from the root itself.
   */
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final View viewCheckNormal;

  @NonNull
  public final View viewSelectedMask;

  /**
   * Private, so an instance only comes from bind, after every required view has been found.
   */
  private ItemImagePickerBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivImage,
      @NonNull FrameLayout layoutCheck, @NonNull FrameLayout layoutCheckSelected,
      @NonNull FrameLayout layoutImage, @NonNull FrameLayout rootLayout,
      @NonNull TextView tvDuration, @NonNull View viewCheckNormal, @NonNull View viewSelectedMask) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.layoutCheck = layoutCheck;
    this.layoutCheckSelected = layoutCheckSelected;
    this.layoutImage = layoutImage;
    this.rootLayout = rootLayout;
    this.tvDuration = tvDuration;
    this.viewCheckNormal = viewCheckNormal;
    this.viewSelectedMask = viewSelectedMask;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater builds no layout params for the root, so the layout's own
   * layout_* attributes on its root are not applied here.
   */
  @NonNull
  public static ItemImagePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImagePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params that fit it. Attaching is left
    // false so the inflater returns the item root rather than the parent, and that root is what
    // bind needs.
    View root = inflater.inflate(R.layout.item_image_picker, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImagePickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this block to the shared error path below, with id still
    // holding the id that was not found. For example, if ivImage is found but layoutCheck is not,
    // id equals R.id.layoutCheck when the exception is built.
    missingId: {
      id = R.id.ivImage;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.layoutCheck;
      FrameLayout layoutCheck = ViewBindings.findChildViewById(rootView, id);
      if (layoutCheck == null) {
        break missingId;
      }

      id = R.id.layoutCheckSelected;
      FrameLayout layoutCheckSelected = ViewBindings.findChildViewById(rootView, id);
      if (layoutCheckSelected == null) {
        break missingId;
      }

      id = R.id.layoutImage;
      FrameLayout layoutImage = ViewBindings.findChildViewById(rootView, id);
      if (layoutImage == null) {
        break missingId;
      }

      // The root is taken by a cast rather than a lookup, so this step never breaks out. A root of
      // another type throws ClassCastException here.
      FrameLayout rootLayout = (FrameLayout) rootView;

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.viewCheckNormal;
      View viewCheckNormal = ViewBindings.findChildViewById(rootView, id);
      if (viewCheckNormal == null) {
        break missingId;
      }

      id = R.id.viewSelectedMask;
      View viewSelectedMask = ViewBindings.findChildViewById(rootView, id);
      if (viewSelectedMask == null) {
        break missingId;
      }

      // Reached only when all seven lookups have returned non-null views.
      return new ItemImagePickerBinding((FrameLayout) rootView, ivImage, layoutCheck,
          layoutCheckSelected, layoutImage, rootLayout, tvDuration, viewCheckNormal,
          viewSelectedMask);
    }
    // Turns the numeric id into its resource name, such as "com.valrebex.suji:id/tvDuration", so the
    // exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
