/*
 * Binds the quote diary header layout: two divider views, a LinearLayout date container and two
 * date text views under a ConstraintLayout root. The inflate overloads delegate to bind, which
 * checks the five views in declared order and throws naming the first missing one. The private
 * constructor only stores what bind found.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class LayoutDiaryHeaderQuoteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dividerTop1;

  @NonNull
  public final View dividerTop2;

  @NonNull
  public final LinearLayout layoutDate;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDateLarge;

  private LayoutDiaryHeaderQuoteBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerTop1, @NonNull View dividerTop2, @NonNull LinearLayout layoutDate,
      @NonNull TextView tvDate, @NonNull TextView tvDateLarge) {
    this.rootView = rootView;
    this.dividerTop1 = dividerTop1;
    this.dividerTop2 = dividerTop2;
    this.layoutDate = layoutDate;
    this.tvDate = tvDate;
    this.tvDateLarge = tvDateLarge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDiaryHeaderQuoteBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root stays detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDiaryHeaderQuoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params. Attach is false so the inflater returns the
    // inflated view itself rather than the parent.
    View root = inflater.inflate(R.layout.layout_diary_header_quote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDiaryHeaderQuoteBinding bind(@NonNull View rootView) {
    int id;
    // Any break jumps to the throw below with id unchanged. For example, if dividerTop2 is
    // missing, id is R.id.dividerTop2 and layoutDate, tvDate and tvDateLarge are never looked up.
    missingId: {
      id = R.id.dividerTop1;
      View dividerTop1 = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop1 == null) {
        break missingId;
      }

      id = R.id.dividerTop2;
      View dividerTop2 = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop2 == null) {
        break missingId;
      }

      id = R.id.layoutDate;
      LinearLayout layoutDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutDate == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDateLarge;
      TextView tvDateLarge = ViewBindings.findChildViewById(rootView, id);
      if (tvDateLarge == null) {
        break missingId;
      }

      // ClassCastException if the root is not a ConstraintLayout.
      return new LayoutDiaryHeaderQuoteBinding((ConstraintLayout) rootView, dividerTop1,
          dividerTop2, layoutDate, tvDate, tvDateLarge);
    }
    // Reached only after a break; getResourceName gives the readable name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
