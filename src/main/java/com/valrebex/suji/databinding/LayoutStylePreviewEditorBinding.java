/*
 * Wraps the editor style preview layout with a binding that holds only its FrameLayout root, as
 * bind finds no child views by id. inflate hands the inflated view to bind, which checks for null
 * and casts.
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

public final class LayoutStylePreviewEditorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private LayoutStylePreviewEditorBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStylePreviewEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent is used only for layout params since attach is false; attachToParent true
   * then calls parent.addView and needs parent non-null.
   */
  @NonNull
  public static LayoutStylePreviewEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_style_preview_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException with the message "rootView" on null input, and ClassCastException
   * if the root is not a FrameLayout.
   */
  @NonNull
  public static LayoutStylePreviewEditorBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutStylePreviewEditorBinding((FrameLayout) rootView);
  }
}
