/*
 * Gives typed access to the item_setting_stats row: a LinearLayout root holding an arrow image and
 * two text views. Either inflate overload inflates R.layout.item_setting_stats and delegates to
 * bind. bind finds the three children by id and throws a NullPointerException naming the first one
 * absent. The root is cast to LinearLayout, so this binding only fits layouts whose top view is of
 * that type.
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

public final class ItemSettingStatsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final TextView tvStatsContent;

  @NonNull
  public final TextView tvStatsTitle;

  private ItemSettingStatsBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivArrow,
      @NonNull TextView tvStatsContent, @NonNull TextView tvStatsTitle) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.tvStatsContent = tvStatsContent;
    this.tvStatsTitle = tvStatsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingStatsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches; when attachToParent is true, addView does it, and a null parent then
   * throws NullPointerException.
   */
  @NonNull
  public static ItemSettingStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_setting_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run ivArrow, tvStatsContent, tvStatsTitle; a layout without tvStatsContent stops at
   * the second check, reports that id, and leaves tvStatsTitle unchecked.
   */
  @NonNull
  public static ItemSettingStatsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on a miss, id names the missing view.
    int id;
    missingId: {
      id = R.id.ivArrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.tvStatsContent;
      TextView tvStatsContent = ViewBindings.findChildViewById(rootView, id);
      if (tvStatsContent == null) {
        break missingId;
      }

      id = R.id.tvStatsTitle;
      TextView tvStatsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStatsTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even after all three children
      // were found.
      return new ItemSettingStatsBinding((LinearLayout) rootView, ivArrow, tvStatsContent,
          tvStatsTitle);
    }
    // Only reachable by a break, so id is the lookup that returned null; its resource name goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
