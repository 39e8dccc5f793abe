/*
 * Wraps the item_setting_spacer layout, whose only exposed field, spacer, is the root view itself.
 * Inflation follows the same path as the other item bindings, and bind does no child lookup.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valrebex.suji.R;

public final class ItemSettingSpacerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View spacer;

  private ItemSettingSpacerBinding(@NonNull View rootView, @NonNull View spacer) {
    this.rootView = rootView;
    this.spacer = spacer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingSpacerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingSpacerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_setting_spacer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingSpacerBinding bind(@NonNull View rootView) {
    // @NonNull is not checked at runtime, so a null root is rejected here by hand.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No id search happens: spacer is the same object as the root, so spacer and getRoot() always
    // return one view.
    View spacer = rootView;

    return new ItemSettingSpacerBinding(rootView, spacer);
  }
}
