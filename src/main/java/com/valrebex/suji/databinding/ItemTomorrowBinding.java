/*
 * Wraps the item_tomorrow layout, whose root is a single TextView that is exposed both through
 * getRoot and as tvTomorrow. bind does no child lookup and only casts the root, so it needs a
 * non-null TextView.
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

public final class ItemTomorrowBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvTomorrow;

  private ItemTomorrowBinding(@NonNull TextView rootView, @NonNull TextView tvTomorrow) {
    this.rootView = rootView;
    this.tvTomorrow = tvTomorrow;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTomorrowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTomorrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_tomorrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTomorrowBinding bind(@NonNull View rootView) {
    // The annotation is not enforced at runtime, so a null root is stopped here with the message
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup: tvTomorrow is the root itself, so a root that is not a TextView throws
    // ClassCastException here.
    TextView tvTomorrow = (TextView) rootView;

    // Both fields end up referring to one TextView.
    return new ItemTomorrowBinding((TextView) rootView, tvTomorrow);
  }
}
