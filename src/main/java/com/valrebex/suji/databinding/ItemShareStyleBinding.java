/*
 * Gives typed access to the item_share_style cell: a FrameLayout root with a selection image and a
 * background view. Both inflate overloads inflate R.layout.item_share_style and call bind. bind
 * finds the two children by id, throwing a NullPointerException that names whichever is missing
 * first. Callers can also bind a view inflated elsewhere, provided its root is a FrameLayout.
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

public final class ItemShareStyleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivSelected;

  /**
   * Declared as a plain View, so any kind of view carrying this id passes the lookup.
   */
  @NonNull
  public final View viewStyleBg;

  private ItemShareStyleBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivSelected,
      @NonNull View viewStyleBg) {
    this.rootView = rootView;
    this.ivSelected = ivSelected;
    this.viewStyleBg = viewStyleBg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShareStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the root is added with addView after inflation, so parent must not
   * be null in that case.
   */
  @NonNull
  public static ItemShareStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_share_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShareStyleBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on a miss, id names the missing view.
    int id;
    // ivSelected is checked first; if both children are missing, the message names ivSelected
    // only.
    missingId: {
      id = R.id.ivSelected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.viewStyleBg;
      View viewStyleBg = ViewBindings.findChildViewById(rootView, id);
      if (viewStyleBg == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a FrameLayout.
      return new ItemShareStyleBinding((FrameLayout) rootView, ivSelected, viewStyleBg);
    }
    // Reached only after a break, with id naming the child that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
