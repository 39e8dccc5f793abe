/*
 * Gives typed access to one album row's cover, name, photo count and selection views. Both inflate
 * overloads end in bind, which looks up the four required children in a fixed order and either
 * returns a binding or throws naming the first absent ID. The binding holds only final view
 * references set once in the private constructor.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

/**
 * Binding for item_album_picker, one album row with its cover, name, photo count and selection
 * mark.
 */
public final class ItemAlbumPickerBinding implements ViewBinding {
  /**
   * The row's LinearLayout root, returned by getRoot; it is the view passed to bind, not a child
   * found by ID.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final TextView tvAlbumName;

  @NonNull
  public final TextView tvPhotoCount;

  /**
   * Called only once all four lookups succeed, so no field is ever null.
   */
  private ItemAlbumPickerBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCover,
      @NonNull ImageView ivSelected, @NonNull TextView tvAlbumName,
      @NonNull TextView tvPhotoCount) {
    this.rootView = rootView;
    this.ivCover = ivCover;
    this.ivSelected = ivSelected;
    this.tvAlbumName = tvAlbumName;
    this.tvPhotoCount = tvPhotoCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root's own layout_width and layout_height from the XML are not
   * turned into LayoutParams.
   */
  @NonNull
  public static ItemAlbumPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent supplies LayoutParams for the row even when attachToParent is false, which
   * is the usual case for list rows whose container adds them later.
   */
  @NonNull
  public static ItemAlbumPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind sees this layout's own root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_album_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlbumPickerBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so the error after the block names the right view.
    int id;
    // Any null lookup breaks to the throw; success returns from inside the block, so the code
    // after it runs only on failure.
    missingId: {
      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.ivSelected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.tvAlbumName;
      TextView tvAlbumName = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbumName == null) {
        break missingId;
      }

      id = R.id.tvPhotoCount;
      TextView tvPhotoCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotoCount == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after all lookups pass, so a root of another type with
      // every child present fails with ClassCastException rather than the missing-ID error.
      return new ItemAlbumPickerBinding((LinearLayout) rootView, ivCover, ivSelected, tvAlbumName,
          tvPhotoCount);
    }
    // For example, a row without ivSelected produces a message ending in id/ivSelected.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
