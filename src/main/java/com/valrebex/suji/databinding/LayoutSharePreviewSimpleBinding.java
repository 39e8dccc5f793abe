/*
 * Binds the simple-style share preview layout: it finds twelve required child views under a
 * ConstraintLayout root and keeps them in final fields. Either inflate overload inflates the
 * layout and hands the result to bind, which is also the entry point for a view that is already
 * inflated. Lookups run in declaration order and stop at the first missing id with a
 * NullPointerException, so a returned binding never holds a null view.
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

public final class LayoutSharePreviewSimpleBinding implements ViewBinding {
  /**
   * Private root, reachable only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final LinearLayout layoutDate;

  @NonNull
  public final LinearLayout layoutDateContainer;

  /**
   * Declared as a LinearLayout here, unlike the ConstraintLayout footer in the quote preview
   * binding, so code shared between the two must not assume one footer type.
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
  public final TextView tvDateLeft;

  @NonNull
  public final TextView tvDisclaimer;

  /**
   * Private, so the only way to get an instance is bind, which supplies all twelve views non-null.
   */
  private LayoutSharePreviewSimpleBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerBottom, @NonNull View dividerTop, @NonNull ImageView ivQrCode,
      @NonNull LinearLayout layoutContent, @NonNull LinearLayout layoutDate,
      @NonNull LinearLayout layoutDateContainer, @NonNull LinearLayout layoutFooter,
      @NonNull NestedScrollView scrollContent, @NonNull TextView tvAppName, @NonNull TextView tvDate,
      @NonNull TextView tvDateLeft, @NonNull TextView tvDisclaimer) {
    this.rootView = rootView;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.ivQrCode = ivQrCode;
    this.layoutContent = layoutContent;
    this.layoutDate = layoutDate;
    this.layoutDateContainer = layoutDateContainer;
    this.layoutFooter = layoutFooter;
    this.scrollContent = scrollContent;
    this.tvAppName = tvAppName;
    this.tvDate = tvDate;
    this.tvDateLeft = tvDateLeft;
    this.tvDisclaimer = tvDisclaimer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attachment, so the root's layout attributes from the XML are not
   * applied as layout params; whoever adds the view must supply them.
   */
  @NonNull
  public static LayoutSharePreviewSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attach is hard-coded to false in the inflater call so that the parent only resolves layout
   * params. When attachToParent is true the view is then added with parent.addView, which requires
   * parent to be non-null in that case.
   */
  @NonNull
  public static LayoutSharePreviewSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_share_preview_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The labeled block acts as a single exit for all failures: id is updated before each lookup, so
   * after a break it still holds the id that was not found. For example, if layoutDateContainer is
   * absent, the first five lookups succeed, the sixth breaks, and the message reports
   * layoutDateContainer's resource name.
   */
  @NonNull
  public static LayoutSharePreviewSimpleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dividerBottom;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.dividerTop;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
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
      LinearLayout layoutDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutDate == null) {
        break missingId;
      }

      id = R.id.layoutDateContainer;
      LinearLayout layoutDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutDateContainer == null) {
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

      id = R.id.tvDateLeft;
      TextView tvDateLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvDateLeft == null) {
        break missingId;
      }

      id = R.id.tvDisclaimer;
      TextView tvDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (tvDisclaimer == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; a different root type fails this cast with
      // ClassCastException even though all child lookups succeeded.
      return new LayoutSharePreviewSimpleBinding((ConstraintLayout) rootView, dividerBottom,
          dividerTop, ivQrCode, layoutContent, layoutDate, layoutDateContainer, layoutFooter,
          scrollContent, tvAppName, tvDate, tvDateLeft, tvDisclaimer);
    }
    // Only reached after a break. The id is turned into its resource name so the exception message
    // names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
