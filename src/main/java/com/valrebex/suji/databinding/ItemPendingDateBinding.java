/*
 * Binds the item_pending_date layout, whose LinearLayout root is itself the layoutPendingDates
 * field. bind skips id lookups entirely: it rejects a null root, casts it, and stores the same
 * object in both fields.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valrebex.suji.R;

public final class ItemPendingDateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutPendingDates;

  private ItemPendingDateBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutPendingDates) {
    this.rootView = rootView;
    this.layoutPendingDates = layoutPendingDates;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPendingDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPendingDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_pending_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPendingDateBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast, since casting null succeeds, and end up
    // in both @NonNull fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the container itself, and no child inside it is bound here. A root of another
    // type throws ClassCastException.
    LinearLayout layoutPendingDates = (LinearLayout) rootView;

    return new ItemPendingDateBinding((LinearLayout) rootView, layoutPendingDates);
  }
}
