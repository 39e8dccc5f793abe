/*
 * Binds the layout_share_preview layout, whose root is a ConstraintLayout, to eight typed
 * children: an ImageView, a LinearLayout, a nested ConstraintLayout, a NestedScrollView and four
 * TextViews. The inflate overloads create the view hierarchy, and bind resolves every child by id
 * in a fixed order. bind either returns a fully populated binding or throws NullPointerException
 * naming the first id it did not find. The references are final and set only by the private
 * constructor.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class LayoutSharePreviewBinding implements ViewBinding {
  /**
   * Returned by getRoot with the narrower ConstraintLayout type, so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout layoutDate;

  /**
   * A second ConstraintLayout nested under the root, separate from rootView itself.
   */
  @NonNull
  public final ConstraintLayout layoutFooter;

  /**
   * Holds the NestedScrollView found under R.id.scrollContent. Like the other children, it is
   * guaranteed non-null once construction succeeds.
   */
  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDisclaimer;

  /**
   * Reachable only from bind after all eight lookups have succeeded.
   */
  private LayoutSharePreviewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivLogo,
      @NonNull LinearLayout layoutDate, @NonNull ConstraintLayout layoutFooter,
      @NonNull NestedScrollView scrollContent, @NonNull TextView tvAppName,
      @NonNull TextView tvContent, @NonNull TextView tvDate, @NonNull TextView tvDisclaimer) {
    this.rootView = rootView;
    this.ivLogo = ivLogo;
    this.layoutDate = layoutDate;
    this.layoutFooter = layoutFooter;
    this.scrollContent = scrollContent;
    this.tvAppName = tvAppName;
    this.tvContent = tvContent;
    this.tvDate = tvDate;
    this.tvDisclaimer = tvDisclaimer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSharePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, leaving the returned root detached for the caller to
    // place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSharePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the layout root, which bind expects.
    // The parent, if given, only contributes layout params until addView runs below.
    View root = inflater.inflate(R.layout.layout_share_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSharePreviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step records its id before looking it up, so a break leaves id pointing at the first
    // missing view. For example, if tvContent is absent, the four lookups after it never run and
    // the message names tvContent.
    missingId: {
      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.layoutDate;
      LinearLayout layoutDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutDate == null) {
        break missingId;
      }

      id = R.id.layoutFooter;
      // The generic return of findChildViewById means a view with this id of some other type
      // throws ClassCastException here instead of reaching the null check.
      ConstraintLayout layoutFooter = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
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
      return new LayoutSharePreviewBinding((ConstraintLayout) rootView, ivLogo, layoutDate,
          layoutFooter, scrollContent, tvAppName, tvContent, tvDate, tvDisclaimer);
    }
    // Builds the message from the resource name of the id left by the break, in package:id/entry
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
