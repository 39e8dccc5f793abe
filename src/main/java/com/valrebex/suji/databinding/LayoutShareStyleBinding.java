/*
 * Binds the share style picker layout: a LinearLayout root holding a horizontal scroll view and
 * the LinearLayout that contains the style items. inflate delegates to bind, which requires both
 * child ids and throws a NullPointerException naming the first one it cannot find.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class LayoutShareStyleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutStyleItems;

  @NonNull
  public final HorizontalScrollView scrollViewStyles;

  /**
   * Private; bind is the only caller, and it passes both children non-null.
   */
  private LayoutShareStyleBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutStyleItems, @NonNull HorizontalScrollView scrollViewStyles) {
    this.rootView = rootView;
    this.layoutStyleItems = layoutStyleItems;
    this.scrollViewStyles = scrollViewStyles;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so layout attributes on the root are not resolved into layout
   * params.
   */
  @NonNull
  public static LayoutShareStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, if given, only supplies layout params because attach is false in the inflater
   * call. attachToParent true then adds the view itself and needs a non-null parent.
   */
  @NonNull
  public static LayoutShareStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_share_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * layoutStyleItems is checked before scrollViewStyles, so if both are missing the message names
   * layoutStyleItems. The root cast requires a LinearLayout root.
   */
  @NonNull
  public static LayoutShareStyleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layoutStyleItems;
      LinearLayout layoutStyleItems = ViewBindings.findChildViewById(rootView, id);
      if (layoutStyleItems == null) {
        break missingId;
      }

      id = R.id.scrollViewStyles;
      HorizontalScrollView scrollViewStyles = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewStyles == null) {
        break missingId;
      }

      return new LayoutShareStyleBinding((LinearLayout) rootView, layoutStyleItems,
          scrollViewStyles);
    }
    // Reached only via break, with id still set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
