/*
 * Wraps the views of the activity_login layout in one object, so callers get typed references
 * instead of calling findViewById one view at a time. Either inflate overload builds the view tree
 * from R.layout.activity_login and hands its root to bind. bind looks up fourteen child views by
 * id in a fixed order and stops at the first one that is absent, so a returned binding never holds
 * a null view. The object keeps no state beyond these final references and does no work after it
 * is built.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

/**
 * Immutable holder whose public fields point into a single inflated view tree; it stays valid only
 * as long as that tree is the one on screen.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Top view of the layout, kept private and exposed through getRoot; bind casts it to
   * ConstraintLayout, so a layout with a different root type fails with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a FrameLayout rather than a Button, so callers set listeners on the container view
   * itself.
   */
  @NonNull
  public final FrameLayout btnLogin;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final ImageView ivCheckboxCheck;

  @NonNull
  public final ImageView ivQQ;

  @NonNull
  public final ImageView ivWechat;

  @NonNull
  public final LinearLayout layoutAgreement;

  @NonNull
  public final FrameLayout layoutCheckbox;

  @NonNull
  public final LinearLayout layoutForm;

  @NonNull
  public final LinearLayout layoutThirdParty;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvGetCode;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed as a plain View, so only the base View API is reachable through this field.
   */
  @NonNull
  public final View viewCheckboxBorder;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout btnLogin,
      @NonNull EditText etCode, @NonNull EditText etPhone, @NonNull ImageView ivCheckboxCheck,
      @NonNull ImageView ivQQ, @NonNull ImageView ivWechat, @NonNull LinearLayout layoutAgreement,
      @NonNull FrameLayout layoutCheckbox, @NonNull LinearLayout layoutForm,
      @NonNull LinearLayout layoutThirdParty, @NonNull TextView tvAgreement,
      @NonNull TextView tvGetCode, @NonNull TextView tvTitle, @NonNull View viewCheckboxBorder) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.etCode = etCode;
    this.etPhone = etPhone;
    this.ivCheckboxCheck = ivCheckboxCheck;
    this.ivQQ = ivQQ;
    this.ivWechat = ivWechat;
    this.layoutAgreement = layoutAgreement;
    this.layoutCheckbox = layoutCheckbox;
    this.layoutForm = layoutForm;
    this.layoutThirdParty = layoutThirdParty;
    this.tvAgreement = tvAgreement;
    this.tvGetCode = tvGetCode;
    this.tvTitle = tvTitle;
    this.viewCheckboxBorder = viewCheckboxBorder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attaching; the new root has no layout params from a parent
   * until a caller adds it somewhere.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params from it, but attachToParent is
    // always false here so attaching happens below under this method's control.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call fails.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can also be used on a tree inflated elsewhere, as long as its root is a ConstraintLayout and
   * it contains every id listed below.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any missing view breaks out of this labeled block to the error path below; reaching the
    // return statement means all fourteen lookups succeeded.
    missingId: {
      // id is set before each lookup so that, after a break, it still names the view that was not
      // found; for example, if etPhone is missing, the search stops there and id holds
      // R.id.etPhone.
      id = R.id.btnLogin;
      FrameLayout btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.etCode;
      EditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.etPhone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.ivCheckboxCheck;
      ImageView ivCheckboxCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckboxCheck == null) {
        break missingId;
      }

      id = R.id.ivQQ;
      ImageView ivQQ = ViewBindings.findChildViewById(rootView, id);
      if (ivQQ == null) {
        break missingId;
      }

      id = R.id.ivWechat;
      ImageView ivWechat = ViewBindings.findChildViewById(rootView, id);
      if (ivWechat == null) {
        break missingId;
      }

      id = R.id.layoutAgreement;
      LinearLayout layoutAgreement = ViewBindings.findChildViewById(rootView, id);
      if (layoutAgreement == null) {
        break missingId;
      }

      id = R.id.layoutCheckbox;
      FrameLayout layoutCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (layoutCheckbox == null) {
        break missingId;
      }

      id = R.id.layoutForm;
      LinearLayout layoutForm = ViewBindings.findChildViewById(rootView, id);
      if (layoutForm == null) {
        break missingId;
      }

      id = R.id.layoutThirdParty;
      LinearLayout layoutThirdParty = ViewBindings.findChildViewById(rootView, id);
      if (layoutThirdParty == null) {
        break missingId;
      }

      id = R.id.tvAgreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tvGetCode;
      TextView tvGetCode = ViewBindings.findChildViewById(rootView, id);
      if (tvGetCode == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewCheckboxBorder;
      View viewCheckboxBorder = ViewBindings.findChildViewById(rootView, id);
      if (viewCheckboxBorder == null) {
        break missingId;
      }

      return new ActivityLoginBinding((ConstraintLayout) rootView, btnLogin, etCode, etPhone,
          ivCheckboxCheck, ivQQ, ivWechat, layoutAgreement, layoutCheckbox, layoutForm,
          layoutThirdParty, tvAgreement, tvGetCode, tvTitle, viewCheckboxBorder);
    }
    // Turns the numeric id into its package:type/entry resource name, so the message names the
    // view, such as one ending in id/etPhone, rather than giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
