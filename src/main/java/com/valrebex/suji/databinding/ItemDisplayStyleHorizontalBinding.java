/*
 * Gives typed access to one horizontal style sample card: its selection frame plus date and
 * weekday text. Both inflate overloads end in bind, which looks up the three required children in
 * a fixed order and either returns a binding or throws naming the first absent ID. The binding
 * keeps no state beyond final view references set once in the private constructor.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

/**
 * Binding for item_display_style_horizontal, the sample card of the horizontal style with a Chinese
 * date. layoutSelected marks the chosen card.
 */
public final class ItemDisplayStyleHorizontalBinding implements ViewBinding {
  /**
   * The FrameLayout root passed to bind and returned by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout layoutSelected;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvWeekday;

  /**
   * Only bind calls this, and only after all three views are found, so every field is non-null.
   */
  private ItemDisplayStyleHorizontalBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout layoutSelected, @NonNull TextView tvDate, @NonNull TextView tvWeekday) {
    this.rootView = rootView;
    this.layoutSelected = layoutSelected;
    this.tvDate = tvDate;
    this.tvWeekday = tvWeekday;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, root-level layout_width and layout_height from the XML are ignored.
   */
  @NonNull
  public static ItemDisplayStyleHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A parent lets LayoutInflater build the root's LayoutParams even when the card is attached
   * later.
   */
  @NonNull
  public static ItemDisplayStyleHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind sees this layout's own root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_display_style_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDisplayStyleHorizontalBinding bind(@NonNull View rootView) {
    // Keeps the ID of the current lookup so the failure message names it.
    int id;
    // Each null lookup jumps out of this block; only a complete set of views reaches the return
    // inside it.
    missingId: {
      id = R.id.layoutSelected;
      FrameLayout layoutSelected = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelected == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvWeekday;
      TextView tvWeekday = ViewBindings.findChildViewById(rootView, id);
      if (tvWeekday == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException after the lookups
      // have passed.
      return new ItemDisplayStyleHorizontalBinding((FrameLayout) rootView, layoutSelected, tvDate,
          tvWeekday);
    }
    // For example, a card without tvDate gives a message ending in id/tvDate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
