/*
 * Binds the layout_share_preview_classic layout, whose root is a ConstraintLayout, to nine typed
 * children. These are two ImageViews, a LinearLayout content area, a FrameLayout date area, a
 * LinearLayout footer, a NestedScrollView and three TextViews. The inflate overloads inflate the
 * layout, and bind resolves each child by id in a fixed order. bind either builds the binding or
 * throws NullPointerException naming the first id it could not find.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class LayoutSharePreviewClassicBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivComma;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final LinearLayout layoutContent;

  /**
   * Here the date container is a FrameLayout, so bind requires the view under R.id.layoutDate to
   * be a FrameLayout or it throws ClassCastException.
   */
  @NonNull
  public final FrameLayout layoutDate;

  /**
   * Here the footer is a LinearLayout, so the view under R.id.layoutFooter must be of that type.
   */
  @NonNull
  public final LinearLayout layoutFooter;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDisclaimer;

  /**
   * Private; bind supplies the nine children in this parameter order after checking each one.
   */
  private LayoutSharePreviewClassicBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivComma, @NonNull ImageView ivQrCode, @NonNull LinearLayout layoutContent,
      @NonNull FrameLayout layoutDate, @NonNull LinearLayout layoutFooter,
      @NonNull NestedScrollView scrollContent, @NonNull TextView tvAppName,
      @NonNull TextView tvDate, @NonNull TextView tvDisclaimer) {
    this.rootView = rootView;
    this.ivComma = ivComma;
    this.ivQrCode = ivQrCode;
    this.layoutContent = layoutContent;
    this.layoutDate = layoutDate;
    this.layoutFooter = layoutFooter;
    this.scrollContent = scrollContent;
    this.tvAppName = tvAppName;
    this.tvDate = tvDate;
    this.tvDisclaimer = tvDisclaimer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSharePreviewClassicBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSharePreviewClassicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind receives the layout root itself. Attaching happens below
    // only when requested, and only with a non-null parent.
    View root = inflater.inflate(R.layout.layout_share_preview_classic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSharePreviewClassicBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup, so whichever lookup fails first decides the error. For
    // example, if layoutDate is missing, ivComma, ivQrCode and layoutContent pass, the block exits
    // at layoutDate, and the message names layoutDate.
    missingId: {
      id = R.id.ivComma;
      ImageView ivComma = ViewBindings.findChildViewById(rootView, id);
      if (ivComma == null) {
        break missingId;
      }

      id = R.id.ivQrCode;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layoutDate;
      // The target type drives findChildViewById's generic result, so a non-FrameLayout view with
      // this id throws ClassCastException here.
      FrameLayout layoutDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutDate == null) {
        break missingId;
      }

      id = R.id.layoutFooter;
      LinearLayout layoutFooter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFooter == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDisclaimer;
      TextView tvDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (tvDisclaimer == null) {
        break missingId;
      }

      // Throws ClassCastException if the root of the supplied view is not a ConstraintLayout.
      return new LayoutSharePreviewClassicBinding((ConstraintLayout) rootView, ivComma, ivQrCode,
          layoutContent, layoutDate, layoutFooter, scrollContent, tvAppName, tvDate, tvDisclaimer);
    }
    // Uses the id left over from the break to produce a package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
