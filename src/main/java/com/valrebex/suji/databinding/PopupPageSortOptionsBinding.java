/*
 * Binds a popup layout with a LinearLayout root, a fixed header container, a scroll view and an
 * options container, exposing each as a typed field. Inflation and binding both end in bind, which
 * requires all three child ids before creating the holder.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class PopupPageSortOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout fixedHeaderContainer;

  @NonNull
  public final LinearLayout optionsContainer;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Private; bind passes the cast root plus the three views it found, none of them null.
   */
  private PopupPageSortOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout fixedHeaderContainer, @NonNull LinearLayout optionsContainer,
      @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.fixedHeaderContainer = fixedHeaderContainer;
    this.optionsContainer = optionsContainer;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupPageSortOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree with no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupPageSortOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to addView below so that bind receives the inflated root itself rather
    // than the parent; a null parent with attachToParent true would throw there.
    View root = inflater.inflate(R.layout.popup_page_sort_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupPageSortOptionsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The order of checks is fixed: a missing fixedHeaderContainer is reported even when the other
    // two are also absent, because id is reassigned only just before each lookup.
    missingId: {
      id = R.id.fixedHeaderContainer;
      LinearLayout fixedHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (fixedHeaderContainer == null) {
        break missingId;
      }

      id = R.id.optionsContainer;
      LinearLayout optionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionsContainer == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Requires the top-level view to be a LinearLayout.
      return new PopupPageSortOptionsBinding((LinearLayout) rootView, fixedHeaderContainer,
          optionsContainer, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
