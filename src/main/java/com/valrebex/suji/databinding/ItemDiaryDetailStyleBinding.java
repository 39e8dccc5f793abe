/*
 * inflate and bind are the only ways to get an instance. bind checks the ids in declaration order
 * and builds an instance only when every lookup succeeds, so no public field is ever null. A miss
 * ends bind with a NullPointerException naming the first absent id, and a root of another type
 * fails the cast.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

/**
 * Binds R.layout.item_diary_detail_style: a ConstraintLayout root with three required children,
 * ivPreview, tvStyleLabel and tvCurrent.
 */
public final class ItemDiaryDetailStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final TextView tvStyleLabel;

  @NonNull
  public final TextView tvCurrent;

  private ItemDiaryDetailStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivPreview, @NonNull TextView tvStyleLabel, @NonNull TextView tvCurrent) {
    this.rootView = rootView;
    this.ivPreview = ivPreview;
    this.tvStyleLabel = tvStyleLabel;
    this.tvCurrent = tvCurrent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiaryDetailStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is inflated without parent layout params and left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiaryDetailStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below so that bind receives the inflated root, not the parent that
    // the inflater would return with attach true.
    View root = inflater.inflate(R.layout.item_diary_detail_style, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiaryDetailStyleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.ivPreview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.tvStyleLabel;
      TextView tvStyleLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvStyleLabel == null) {
        break missingId;
      }

      id = R.id.tvCurrent;
      TextView tvCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrent == null) {
        break missingId;
      }

      return new ItemDiaryDetailStyleBinding((ConstraintLayout) rootView, ivPreview, tvStyleLabel, tvCurrent);
    }
    // Reached only after a break. id holds the first missing view, for example tvStyleLabel when
    // ivPreview exists but tvStyleLabel does not, and getResourceName turns it into the full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
