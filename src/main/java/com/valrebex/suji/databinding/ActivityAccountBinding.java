/*
 * Turns the account layout into one object whose twelve public fields point at its child views,
 * each found once by id. inflate builds the layout and passes the root to bind, and bind can also
 * be called on a root built elsewhere from the same layout. Either every field is set and non-null
 * or bind throws, so callers can use any field without a null check. The fields are final, so a
 * binding stays tied to the one view tree it was made from.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;
import com.valrebex.suji.ui.widget.BackButton;

/**
 * Binding for activity_account. Each login method has a row, a name or number text and an action
 * text; bind throws if any of them is missing.
 */
public final class ActivityAccountBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, whose covariant return type lets callers use it
   * as a ConstraintLayout without a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BackButton btnBack;

  /**
   * btnDelete and btnLogout are typed as TextView, not Button, so click handling is set on plain
   * text views.
   */
  @NonNull
  public final TextView btnDelete;

  @NonNull
  public final TextView btnLogout;

  @NonNull
  public final LinearLayout layoutPhone;

  @NonNull
  public final LinearLayout layoutQQ;

  @NonNull
  public final LinearLayout layoutWechat;

  @NonNull
  public final TextView tvPhoneAction;

  @NonNull
  public final TextView tvPhoneNumber;

  @NonNull
  public final TextView tvQQAction;

  @NonNull
  public final TextView tvQQName;

  @NonNull
  public final TextView tvWechatAction;

  @NonNull
  public final TextView tvWechatName;

  /**
   * Private so that instances come only from bind, which has already checked every view. The
   * arguments follow the same order as the lookups.
   */
  private ActivityAccountBinding(@NonNull ConstraintLayout rootView, @NonNull BackButton btnBack,
      @NonNull TextView btnDelete, @NonNull TextView btnLogout, @NonNull LinearLayout layoutPhone,
      @NonNull LinearLayout layoutQQ, @NonNull LinearLayout layoutWechat,
      @NonNull TextView tvPhoneAction, @NonNull TextView tvPhoneNumber,
      @NonNull TextView tvQQAction, @NonNull TextView tvQQName, @NonNull TextView tvWechatAction,
      @NonNull TextView tvWechatName) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnDelete = btnDelete;
    this.btnLogout = btnLogout;
    this.layoutPhone = layoutPhone;
    this.layoutQQ = layoutQQ;
    this.layoutWechat = layoutWechat;
    this.tvPhoneAction = tvPhoneAction;
    this.tvPhoneNumber = tvPhoneNumber;
    this.tvQQAction = tvQQAction;
    this.tvQQName = tvQQName;
    this.tvWechatAction = tvWechatAction;
    this.tvWechatName = tvWechatName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If parent is given but attachToParent is false, the inflater still uses parent to build the
   * root's layout params. The root can then be added later with the sizes the layout asks for.
   */
  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind sees this layout's own root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the twelve ids in a fixed order and reassigns id before each lookup, so at any break it
   * names the view just found missing. For example, if the layout lacks layoutQQ, the first four
   * lookups succeed, id holds R.id.layoutQQ when the break runs, and the exception names that
   * resource. Only the first missing view is reported.
   */
  @NonNull
  public static ActivityAccountBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnBack;
      BackButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      TextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      TextView btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.layoutPhone;
      LinearLayout layoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhone == null) {
        break missingId;
      }

      id = R.id.layoutQQ;
      LinearLayout layoutQQ = ViewBindings.findChildViewById(rootView, id);
      if (layoutQQ == null) {
        break missingId;
      }

      id = R.id.layoutWechat;
      LinearLayout layoutWechat = ViewBindings.findChildViewById(rootView, id);
      if (layoutWechat == null) {
        break missingId;
      }

      id = R.id.tvPhoneAction;
      TextView tvPhoneAction = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneAction == null) {
        break missingId;
      }

      id = R.id.tvPhoneNumber;
      TextView tvPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneNumber == null) {
        break missingId;
      }

      id = R.id.tvQQAction;
      TextView tvQQAction = ViewBindings.findChildViewById(rootView, id);
      if (tvQQAction == null) {
        break missingId;
      }

      id = R.id.tvQQName;
      TextView tvQQName = ViewBindings.findChildViewById(rootView, id);
      if (tvQQName == null) {
        break missingId;
      }

      id = R.id.tvWechatAction;
      TextView tvWechatAction = ViewBindings.findChildViewById(rootView, id);
      if (tvWechatAction == null) {
        break missingId;
      }

      id = R.id.tvWechatName;
      TextView tvWechatName = ViewBindings.findChildViewById(rootView, id);
      if (tvWechatName == null) {
        break missingId;
      }

      return new ActivityAccountBinding((ConstraintLayout) rootView, btnBack, btnDelete, btnLogout,
          layoutPhone, layoutQQ, layoutWechat, tvPhoneAction, tvPhoneNumber, tvQQAction, tvQQName,
          tvWechatAction, tvWechatName);
    }
    // getResourceName returns the full package:type/entry name, so the message identifies the view
    // even though id is only an int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
