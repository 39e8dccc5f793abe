/*
 * Binds the layout_share_preview_editor layout, whose root is a ConstraintLayout, to eight typed
 * children. These are an ImageView, two LinearLayouts, a nested ConstraintLayout, a
 * NestedScrollView and three TextViews. Instances come from inflate, which inflates
 * R.layout.layout_share_preview_editor and can attach it, or from bind on an existing view. bind
 * checks every child in a fixed order and throws on the first missing id, so any binding it
 * returns holds only non-null references.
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

public final class LayoutSharePreviewEditorBinding implements ViewBinding {
  /**
   * Exposed through getRoot with the ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final LinearLayout layoutContent;

  /**
   * A LinearLayout here, so the view under R.id.layoutDate must be a LinearLayout or bind throws
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout layoutDate;

  /**
   * A nested ConstraintLayout here. A view under R.id.layoutFooter of any other type causes
   * ClassCastException in bind.
   */
  @NonNull
  public final ConstraintLayout layoutFooter;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDisclaimer;

  /**
   * Only bind calls this, passing the eight children in this parameter order once all have been
   * found.
   */
  private LayoutSharePreviewEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivQrCode, @NonNull LinearLayout layoutContent,
      @NonNull LinearLayout layoutDate, @NonNull ConstraintLayout layoutFooter,
      @NonNull NestedScrollView scrollContent, @NonNull TextView tvAppName,
      @NonNull TextView tvDate, @NonNull TextView tvDisclaimer) {
    this.rootView = rootView;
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
  public static LayoutSharePreviewEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root comes back detached and without parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSharePreviewEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so bind gets the layout root and not the parent. If
    // attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.layout_share_preview_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSharePreviewEditorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup records its id first, so a break leaves id at the earliest missing view. For
    // example, if scrollContent is missing, the four lookups before it pass, the three after it
    // are skipped, and the message names scrollContent.
    missingId: {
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

      id = R.id.tvDisclaimer;
      TextView tvDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (tvDisclaimer == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root of the supplied view is a ConstraintLayout.
      return new LayoutSharePreviewEditorBinding((ConstraintLayout) rootView, ivQrCode, layoutContent,
          layoutDate, layoutFooter, scrollContent, tvAppName, tvDate, tvDisclaimer);
    }
    // Converts the id left by the break into its package:id/entry resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
