/*
 * Binds the item_more_font layout, whose ConstraintLayout root also serves as the layoutMoreFont
 * field and holds one required TextView. inflate builds the tree and passes the root to bind. bind
 * finds tvMoreFont by id and throws a NullPointerException with that id's resource name if it is
 * absent.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class ItemMoreFontBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same instance as rootView; bind assigns both from the root.
   */
  @NonNull
  public final ConstraintLayout layoutMoreFont;

  @NonNull
  public final TextView tvMoreFont;

  private ItemMoreFontBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutMoreFont, @NonNull TextView tvMoreFont) {
    this.rootView = rootView;
    this.layoutMoreFont = layoutMoreFont;
    this.tvMoreFont = tvMoreFont;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMoreFontBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMoreFontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind receives the item root rather than the parent; a true flag below
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_more_font, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMoreFontBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Taken by a cast before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException before tvMoreFont is even checked.
      ConstraintLayout layoutMoreFont = (ConstraintLayout) rootView;

      // tvMoreFont is the only lookup, so a break here always reports its id.
      id = R.id.tvMoreFont;
      TextView tvMoreFont = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreFont == null) {
        break missingId;
      }

      return new ItemMoreFontBinding((ConstraintLayout) rootView, layoutMoreFont, tvMoreFont);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
