/*
 * Binds the layout_share_export layout, whose root is a LinearLayout, to eight typed child views:
 * two LinearLayouts, two ImageViews, two ProgressBars and two TextViews, grouped under download
 * and share names. An instance comes either from inflate, which inflates the layout and can attach
 * it to a parent, or from bind applied to a view that is already inflated. bind checks every child
 * in a fixed order and fails on the first one that is missing. All fields are final, so the
 * references stay the same for the binding's lifetime.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class LayoutShareExportBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every public view field here, this is assigned once from bind's lookup of the matching
   * R.id and is non-null after construction.
   */
  @NonNull
  public final LinearLayout btnDownload;

  @NonNull
  public final LinearLayout btnShare;

  @NonNull
  public final ImageView ivDownload;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final ProgressBar progressDownload;

  @NonNull
  public final ProgressBar progressShare;

  @NonNull
  public final TextView tvDownload;

  @NonNull
  public final TextView tvShare;

  /**
   * Callers cannot invoke this directly; its argument order must match the single call at the end
   * of bind.
   */
  private LayoutShareExportBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnDownload, @NonNull LinearLayout btnShare,
      @NonNull ImageView ivDownload, @NonNull ImageView ivShare,
      @NonNull ProgressBar progressDownload, @NonNull ProgressBar progressShare,
      @NonNull TextView tvDownload, @NonNull TextView tvShare) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.btnShare = btnShare;
    this.ivDownload = ivDownload;
    this.ivShare = ivShare;
    this.progressDownload = progressDownload;
    this.progressShare = progressShare;
    this.tvDownload = tvDownload;
    this.tvShare = tvShare;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutShareExportBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no parent-derived layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutShareExportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind always receives the layout's own root rather than
    // the parent. Adding to parent happens only on request, and parent must then be non-null.
    View root = inflater.inflate(R.layout.layout_share_export, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutShareExportBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order shown, and id is overwritten before each one. For example, if both
    // ivShare and tvShare are absent, the error reports ivShare because it is checked first.
    missingId: {
      id = R.id.btnDownload;
      // findChildViewById returns a generic type, so a view with this id that is not a
      // LinearLayout would throw ClassCastException at this assignment rather than yield null.
      LinearLayout btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btnShare;
      LinearLayout btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.ivDownload;
      ImageView ivDownload = ViewBindings.findChildViewById(rootView, id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.ivShare;
      ImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.progressDownload;
      ProgressBar progressDownload = ViewBindings.findChildViewById(rootView, id);
      if (progressDownload == null) {
        break missingId;
      }

      id = R.id.progressShare;
      ProgressBar progressShare = ViewBindings.findChildViewById(rootView, id);
      if (progressShare == null) {
        break missingId;
      }

      id = R.id.tvDownload;
      TextView tvDownload = ViewBindings.findChildViewById(rootView, id);
      if (tvDownload == null) {
        break missingId;
      }

      id = R.id.tvShare;
      TextView tvShare = ViewBindings.findChildViewById(rootView, id);
      if (tvShare == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; any other root type throws ClassCastException
      // here.
      return new LayoutShareExportBinding((LinearLayout) rootView, btnDownload, btnShare,
          ivDownload, ivShare, progressDownload, progressShare, tvDownload, tvShare);
    }
    // Reached only through a break, with id naming the first missing child. getResourceName
    // supplies the package:id/entry text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
