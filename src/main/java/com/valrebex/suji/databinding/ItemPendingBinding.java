/*
 * Binds the item_pending layout, whose root is a single TextView. bind does no id lookups: it
 * casts the root and stores it twice, so rootView and tvPending are the same TextView.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valrebex.suji.R;

public final class ItemPendingBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvPending;

  private ItemPendingBinding(@NonNull TextView rootView, @NonNull TextView tvPending) {
    this.rootView = rootView;
    this.tvPending = tvPending;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPendingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPendingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_pending, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPendingBinding bind(@NonNull View rootView) {
    // Needed because no lookup runs first. Casting null succeeds, so without this check a null
    // root would be stored in both @NonNull fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    TextView tvPending = (TextView) rootView;

    return new ItemPendingBinding((TextView) rootView, tvPending);
  }
}
