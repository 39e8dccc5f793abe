/*
 * Binds an expanded vertical style sample card whose only looked-up view is its selection frame.
 * Both inflate overloads end in bind, which finds that one child and returns the binding, or
 * throws naming its ID when the layout lacks it.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

/**
 * Binding for item_display_style_vertical_full_expanded, a sample card whose only required view is
 * layoutSelected, the mark of the chosen card.
 */
public final class ItemDisplayStyleVerticalFullExpandedBinding implements ViewBinding {
  /**
   * The card's FrameLayout root, returned by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found by ID among the root's children; it is not the root itself.
   */
  @NonNull
  public final FrameLayout layoutSelected;

  /**
   * Reached only after bind has found layoutSelected.
   */
  private ItemDisplayStyleVerticalFullExpandedBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout layoutSelected) {
    this.rootView = rootView;
    this.layoutSelected = layoutSelected;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent means the root's XML width and height produce no LayoutParams.
   */
  @NonNull
  public static ItemDisplayStyleVerticalFullExpandedBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Supplying a parent keeps the root's LayoutParams from the XML, whether or not the card is
   * attached here.
   */
  @NonNull
  public static ItemDisplayStyleVerticalFullExpandedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind sees this layout's own root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_display_style_vertical_full_expanded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDisplayStyleVerticalFullExpandedBinding bind(@NonNull View rootView) {
    // Only one ID is ever checked, so a failure always names layoutSelected.
    int id;
    missingId: {
      id = R.id.layoutSelected;
      FrameLayout layoutSelected = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelected == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException for a root of another type, after the
      // lookup has already passed.
      return new ItemDisplayStyleVerticalFullExpandedBinding((FrameLayout) rootView,
          layoutSelected);
    }
    // Produces a package:type/entry name ending in id/layoutSelected for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
