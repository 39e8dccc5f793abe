/*
 * Binds the views of the image picker layout into one object, so callers reach them through typed
 * fields instead of repeated lookups. Callers either call inflate, which builds
 * R.layout.activity_image_picker and hands its root to bind, or call bind directly on a view tree
 * that already exists. bind looks up every required child in a fixed order and either returns a
 * fully populated instance or throws, so a returned binding never holds a null field. The instance
 * keeps no other state and adds no behaviour beyond exposing the views.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

/**
 * Instances come only from bind, since the constructor is private, and each public field is final
 * and set once from the lookups.
 */
public final class ActivityImagePickerBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; it is the same object as rootLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout btnDone;

  @NonNull
  public final ImageView ivAlbumArrow;

  @NonNull
  public final LinearLayout layoutAlbumSelector;

  /**
   * Typed as plain View, so bind accepts any view class carrying this ID; the same holds for
   * viewBottomGradient.
   */
  @NonNull
  public final View layoutBottom;

  @NonNull
  public final FrameLayout layoutHeader;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RecyclerView recyclerViewAlbum;

  /**
   * Not looked up by ID; bind fills it by casting the root view itself.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView tvAlbumName;

  @NonNull
  public final TextView tvDone;

  @NonNull
  public final View viewBottomGradient;

  /**
   * Only bind calls this, after every lookup has succeeded, so no argument is null here.
   */
  private ActivityImagePickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout btnDone, @NonNull ImageView ivAlbumArrow,
      @NonNull LinearLayout layoutAlbumSelector, @NonNull View layoutBottom,
      @NonNull FrameLayout layoutHeader, @NonNull RecyclerView recyclerView,
      @NonNull RecyclerView recyclerViewAlbum, @NonNull ConstraintLayout rootLayout,
      @NonNull TextView tvAlbumName, @NonNull TextView tvDone, @NonNull View viewBottomGradient) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.ivAlbumArrow = ivAlbumArrow;
    this.layoutAlbumSelector = layoutAlbumSelector;
    this.layoutBottom = layoutBottom;
    this.layoutHeader = layoutHeader;
    this.recyclerView = recyclerView;
    this.recyclerViewAlbum = recyclerViewAlbum;
    this.rootLayout = rootLayout;
    this.tvAlbumName = tvAlbumName;
    this.tvDone = tvDone;
    this.viewBottomGradient = viewBottomGradient;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImagePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller must add getRoot() to a view
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImagePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the root by hand below keeps the inflater from attaching,
    // while a non-null parent still gives the root layout params that fit it.
    View root = inflater.inflate(R.layout.activity_image_picker, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImagePickerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    // Each step stores the ID before the lookup, so when a lookup returns null, id already holds
    // the ID of the missing view. Lookups run in a fixed order, so if both btnDone and tvDone are
    // absent, the error names btnDone, the first one checked.
    missingId: {
      id = R.id.btnDone;
      FrameLayout btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.ivAlbumArrow;
      ImageView ivAlbumArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivAlbumArrow == null) {
        break missingId;
      }

      id = R.id.layoutAlbumSelector;
      LinearLayout layoutAlbumSelector = ViewBindings.findChildViewById(rootView, id);
      if (layoutAlbumSelector == null) {
        break missingId;
      }

      id = R.id.layoutBottom;
      View layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.layoutHeader;
      FrameLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.recyclerViewAlbum;
      RecyclerView recyclerViewAlbum = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewAlbum == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a ConstraintLayout fails
      // here with ClassCastException instead of the missing-view error.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.tvAlbumName;
      TextView tvAlbumName = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbumName == null) {
        break missingId;
      }

      id = R.id.tvDone;
      TextView tvDone = ViewBindings.findChildViewById(rootView, id);
      if (tvDone == null) {
        break missingId;
      }

      id = R.id.viewBottomGradient;
      View viewBottomGradient = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomGradient == null) {
        break missingId;
      }

      // The root is cast again for the private rootView field, so rootView and rootLayout end up
      // as the same object.
      return new ActivityImagePickerBinding((ConstraintLayout) rootView, btnDone, ivAlbumArrow,
          layoutAlbumSelector, layoutBottom, layoutHeader, recyclerView, recyclerViewAlbum,
          rootLayout, tvAlbumName, tvDone, viewBottomGradient);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the non-null contract of every field, and the message carries the resource
    // name rather than the raw number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
