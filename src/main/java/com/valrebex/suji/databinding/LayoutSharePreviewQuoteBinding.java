/*
 * Holds typed references to the eleven views of the quote-style share preview layout, plus its
 * ConstraintLayout root, so callers reach them without repeated id lookups. Both inflate overloads
 * end in bind, and a view that is already inflated can be passed to bind directly. bind checks
 * each required id in a fixed order and fails on the first one that is absent, so every field of a
 * returned instance is set.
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

public final class LayoutSharePreviewQuoteBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dividerTop1;

  @NonNull
  public final View dividerTop2;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final LinearLayout layoutDate;

  @NonNull
  public final ConstraintLayout layoutFooter;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDateLarge;

  @NonNull
  public final TextView tvDisclaimer;

  /**
   * Private, so instances come only from bind, after every view has been found non-null.
   */
  private LayoutSharePreviewQuoteBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerTop1, @NonNull View dividerTop2, @NonNull ImageView ivQrCode,
      @NonNull LinearLayout layoutContent, @NonNull LinearLayout layoutDate,
      @NonNull ConstraintLayout layoutFooter, @NonNull NestedScrollView scrollContent,
      @NonNull TextView tvAppName, @NonNull TextView tvDate, @NonNull TextView tvDateLarge,
      @NonNull TextView tvDisclaimer) {
    this.rootView = rootView;
    this.dividerTop1 = dividerTop1;
    this.dividerTop2 = dividerTop2;
    this.ivQrCode = ivQrCode;
    this.layoutContent = layoutContent;
    this.layoutDate = layoutDate;
    this.layoutFooter = layoutFooter;
    this.scrollContent = scrollContent;
    this.tvAppName = tvAppName;
    this.tvDate = tvDate;
    this.tvDateLarge = tvDateLarge;
    this.tvDisclaimer = tvDisclaimer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes from the XML are not turned into
   * layout params for any container; the caller must size or attach the view itself.
   */
  @NonNull
  public static LayoutSharePreviewQuoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater but attach is always false, so the parent only supplies
   * layout params and the view is added separately. attachToParent true calls parent.addView, so
   * it needs a non-null parent.
   */
  @NonNull
  public static LayoutSharePreviewQuoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_share_preview_quote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id always holds the id whose lookup is in progress, so a break out of the labeled block leaves
   * it naming the first view not found. For example, if the layout has no tvDate, the checks from
   * dividerTop1 through tvAppName pass, id is R.id.tvDate at the break, and the thrown message
   * names that resource.
   */
  @NonNull
  public static LayoutSharePreviewQuoteBinding bind(@NonNull View rootView) {
    int id;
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

      id = R.id.layoutFooter;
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

      id = R.id.tvDisclaimer;
      TextView tvDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (tvDisclaimer == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, after all lookups have passed.
      return new LayoutSharePreviewQuoteBinding((ConstraintLayout) rootView, dividerTop1,
          dividerTop2, ivQrCode, layoutContent, layoutDate, layoutFooter, scrollContent, tvAppName,
          tvDate, tvDateLarge, tvDisclaimer);
    }
    // Reached only through a break. The resource name, not the raw integer, goes into the message
    // so the absent view can be identified.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
