/*
 * Binds the share watermark options layout, a LinearLayout root with two option rows, each made of
 * a LinearLayout row, an ImageView check mark and a TextView label, for removing the date and
 * removing the watermark. Both inflate overloads end in bind, which finds the six child views by
 * id in a fixed order and throws a NullPointerException naming the first one that is missing. A
 * returned binding therefore holds all six views non-null.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class LayoutShareWatermarkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivDateCheck;

  @NonNull
  public final ImageView ivWatermarkCheck;

  @NonNull
  public final LinearLayout layoutRemoveDate;

  @NonNull
  public final LinearLayout layoutRemoveWatermark;

  @NonNull
  public final TextView tvRemoveDate;

  @NonNull
  public final TextView tvRemoveWatermark;

  /**
   * Private, so bind is the only source of instances and the non-null guarantee on every field
   * holds.
   */
  private LayoutShareWatermarkBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivDateCheck, @NonNull ImageView ivWatermarkCheck,
      @NonNull LinearLayout layoutRemoveDate, @NonNull LinearLayout layoutRemoveWatermark,
      @NonNull TextView tvRemoveDate, @NonNull TextView tvRemoveWatermark) {
    this.rootView = rootView;
    this.ivDateCheck = ivDateCheck;
    this.ivWatermarkCheck = ivWatermarkCheck;
    this.layoutRemoveDate = layoutRemoveDate;
    this.layoutRemoveWatermark = layoutRemoveWatermark;
    this.tvRemoveDate = tvRemoveDate;
    this.tvRemoveWatermark = tvRemoveWatermark;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout attributes do not become layout params until
   * the caller attaches it.
   */
  @NonNull
  public static LayoutShareWatermarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attach is always false in the inflater call, so a non-null parent only supplies layout params.
   * The view is added by hand when attachToParent is true, which means parent must not be null in
   * that case.
   */
  @NonNull
  public static LayoutShareWatermarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_share_watermark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is reassigned before each lookup, so the failure path after the labeled block reports
   * whichever id was being checked when the break happened. Example: with ivDateCheck and
   * ivWatermarkCheck present but layoutRemoveDate absent, the third check breaks and the message
   * names layoutRemoveDate.
   */
  @NonNull
  public static LayoutShareWatermarkBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivDateCheck;
      ImageView ivDateCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivDateCheck == null) {
        break missingId;
      }

      id = R.id.ivWatermarkCheck;
      ImageView ivWatermarkCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivWatermarkCheck == null) {
        break missingId;
      }

      id = R.id.layoutRemoveDate;
      LinearLayout layoutRemoveDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutRemoveDate == null) {
        break missingId;
      }

      id = R.id.layoutRemoveWatermark;
      LinearLayout layoutRemoveWatermark = ViewBindings.findChildViewById(rootView, id);
      if (layoutRemoveWatermark == null) {
        break missingId;
      }

      id = R.id.tvRemoveDate;
      TextView tvRemoveDate = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoveDate == null) {
        break missingId;
      }

      id = R.id.tvRemoveWatermark;
      TextView tvRemoveWatermark = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoveWatermark == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new LayoutShareWatermarkBinding((LinearLayout) rootView, ivDateCheck, ivWatermarkCheck,
          layoutRemoveDate, layoutRemoveWatermark, tvRemoveDate, tvRemoveWatermark);
    }
    // The numeric id is converted to its resource name so the exception message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
