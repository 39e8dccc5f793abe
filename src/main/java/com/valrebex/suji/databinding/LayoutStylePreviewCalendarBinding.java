/*
 * Wraps the calendar style preview layout, whose FrameLayout root is the only view it keeps
 * because bind looks up no children. inflate delegates to bind, which rejects a null view and
 * casts the root to FrameLayout.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valrebex.suji.R;

public final class LayoutStylePreviewCalendarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private LayoutStylePreviewCalendarBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStylePreviewCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attach fixed to false, a given parent only supplies layout params; attachToParent true
   * adds the view by hand and needs a non-null parent.
   */
  @NonNull
  public static LayoutStylePreviewCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_style_preview_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * An explicit null check gives a NullPointerException with the message "rootView"; a
   * non-FrameLayout root fails the cast with ClassCastException.
   */
  @NonNull
  public static LayoutStylePreviewCalendarBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutStylePreviewCalendarBinding((FrameLayout) rootView);
  }
}
