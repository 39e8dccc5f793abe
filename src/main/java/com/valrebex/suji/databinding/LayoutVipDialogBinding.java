/*
 * Wraps the inflated dialog layout and gives callers typed references to its seven text views plus
 * the FrameLayout root. Both inflate overloads funnel into bind, which looks up each required id
 * under the root in a fixed order and then either builds the holder through the private
 * constructor or throws. The fields are final and set once, so a binding keeps pointing at the
 * view tree it was bound to; binding another tree means calling bind again.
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

public final class LayoutVipDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnVipPurchase;

  @NonNull
  public final TextView tvCurrencySymbol;

  @NonNull
  public final TextView tvOriginalPrice;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvVipBenefits;

  @NonNull
  public final TextView tvVipHint;

  @NonNull
  public final TextView tvVipTitle;

  /**
   * Private, so bind is the only way in, and bind calls it only after every lookup returned
   * non-null.
   */
  private LayoutVipDialogBinding(@NonNull FrameLayout rootView, @NonNull TextView btnVipPurchase,
      @NonNull TextView tvCurrencySymbol, @NonNull TextView tvOriginalPrice,
      @NonNull TextView tvPrice, @NonNull TextView tvVipBenefits, @NonNull TextView tvVipHint,
      @NonNull TextView tvVipTitle) {
    this.rootView = rootView;
    this.btnVipPurchase = btnVipPurchase;
    this.tvCurrencySymbol = tvCurrencySymbol;
    this.tvOriginalPrice = tvOriginalPrice;
    this.tvPrice = tvPrice;
    this.tvVipBenefits = tvVipBenefits;
    this.tvVipHint = tvVipHint;
    this.tvVipTitle = tvVipTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVipDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is created without a parent's layout parameters and is
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVipDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only supplies layout parameters here; attaching is done
    // separately below, so a true attachToParent requires a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.layout_vip_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVipDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its id in id, so breaking out leaves id naming the first missing
    // view; for example, with btnVipPurchase found and tvCurrencySymbol absent, the block stops at
    // the second check and the later views are never searched.
    missingId: {
      id = R.id.btnVipPurchase;
      TextView btnVipPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnVipPurchase == null) {
        break missingId;
      }

      id = R.id.tvCurrencySymbol;
      TextView tvCurrencySymbol = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrencySymbol == null) {
        break missingId;
      }

      id = R.id.tvOriginalPrice;
      TextView tvOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalPrice == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvVipBenefits;
      TextView tvVipBenefits = ViewBindings.findChildViewById(rootView, id);
      if (tvVipBenefits == null) {
        break missingId;
      }

      id = R.id.tvVipHint;
      TextView tvVipHint = ViewBindings.findChildViewById(rootView, id);
      if (tvVipHint == null) {
        break missingId;
      }

      id = R.id.tvVipTitle;
      TextView tvVipTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVipTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a FrameLayout; any other root type fails here
      // with ClassCastException.
      return new LayoutVipDialogBinding((FrameLayout) rootView, btnVipPurchase, tvCurrencySymbol,
          tvOriginalPrice, tvPrice, tvVipBenefits, tvVipHint, tvVipTitle);
    }
    // getResourceName turns the int id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
