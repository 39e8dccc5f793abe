/*
 * Gives typed access to the item_setting row: a LinearLayout root with five image views, a
 * SwitchCompat and three text views. Both inflate overloads build the root from
 * R.layout.item_setting and pass it to bind. bind resolves every child by id and fails with a
 * NullPointerException naming the first id it cannot find. Callers either inflate a new row or
 * bind a view that already exists, then place the row through getRoot and fill it through the
 * public fields.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

/**
 * 基础设置项
 */
public final class ItemSettingBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivSettingIcon;

  @NonNull
  public final ImageView ivTips;

  /**
   * VIP标签图标
   */
  @NonNull
  public final ImageView ivVipBadge;

  /**
   * 开关按钮
   */
  @NonNull
  public final SwitchCompat switchToggle;

  /**
   * 副标题
   */
  @NonNull
  public final TextView tvSubtitle;

  /**
   * 标签文字
   */
  @NonNull
  public final TextView tvTag;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind, after each argument has been found.
   */
  private ItemSettingBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivArrow,
      @NonNull ImageView ivIcon, @NonNull ImageView ivSettingIcon, @NonNull ImageView ivTips,
      @NonNull ImageView ivVipBadge, @NonNull SwitchCompat switchToggle,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTag, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.ivIcon = ivIcon;
    this.ivSettingIcon = ivSettingIcon;
    this.ivTips = ivTips;
    this.ivVipBadge = ivVipBadge;
    this.switchToggle = switchToggle;
    this.tvSubtitle = tvSubtitle;
    this.tvTag = tvTag;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root gets no layout params from a container until someone adds it.
   */
  @NonNull
  public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params during inflation, because nothing is attached there;
   * addView does the attaching, so parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run in field order, so a layout that has ivArrow but lacks ivIcon leaves with id still
   * set to R.id.ivIcon, the message names ivIcon, and the other seven lookups never run.
   */
  @NonNull
  public static ItemSettingBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on a miss, id names the missing view.
    int id;
    missingId: {
      id = R.id.ivArrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.ivSettingIcon;
      ImageView ivSettingIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSettingIcon == null) {
        break missingId;
      }

      id = R.id.ivTips;
      ImageView ivTips = ViewBindings.findChildViewById(rootView, id);
      if (ivTips == null) {
        break missingId;
      }

      id = R.id.ivVipBadge;
      ImageView ivVipBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivVipBadge == null) {
        break missingId;
      }

      id = R.id.switchToggle;
      SwitchCompat switchToggle = ViewBindings.findChildViewById(rootView, id);
      if (switchToggle == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTag;
      TextView tvTag = ViewBindings.findChildViewById(rootView, id);
      if (tvTag == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Even when every child is found, the cast throws ClassCastException if the root is not a
      // LinearLayout.
      return new ItemSettingBinding((LinearLayout) rootView, ivArrow, ivIcon, ivSettingIcon, ivTips,
          ivVipBadge, switchToggle, tvSubtitle, tvTag, tvTitle);
    }
    // Reached only through a break, so id holds the lookup that failed; its resource name makes
    // the error readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
