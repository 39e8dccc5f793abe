/*
 * Wraps the phone-binding layout so that its nine child views can be reached as typed, non-null
 * fields. inflate builds the view tree and passes its root to bind. bind finds every required view
 * by id and either builds the binding or throws before any field can be left null. The containers
 * for both steps are found in the same pass, so a binding always holds both of them.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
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
 * Binding for activity_bind_phone. layoutStep1 holds the phone field and layoutStep2 the code
 * field; tvButtonText is the label inside btnNext.
 */
public final class ActivityBindPhoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BackButton btnBack;

  /**
   * btnNext is a FrameLayout rather than a Button, so its label cannot be set on it directly and
   * goes through tvButtonText.
   */
  @NonNull
  public final FrameLayout btnNext;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final LinearLayout layoutStep1;

  @NonNull
  public final LinearLayout layoutStep2;

  @NonNull
  public final TextView tvButtonText;

  @NonNull
  public final TextView tvGetCode;

  @NonNull
  public final TextView tvPhoneDisplay;

  /**
   * Reached only from bind, once all nine lookups have returned views.
   */
  private ActivityBindPhoneBinding(@NonNull ConstraintLayout rootView, @NonNull BackButton btnBack,
      @NonNull FrameLayout btnNext, @NonNull EditText etCode, @NonNull EditText etPhone,
      @NonNull LinearLayout layoutStep1, @NonNull LinearLayout layoutStep2,
      @NonNull TextView tvButtonText, @NonNull TextView tvGetCode,
      @NonNull TextView tvPhoneDisplay) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnNext = btnNext;
    this.etCode = etCode;
    this.etPhone = etPhone;
    this.layoutStep1 = layoutStep1;
    this.layoutStep2 = layoutStep2;
    this.tvButtonText = tvButtonText;
    this.tvGetCode = tvGetCode;
    this.tvPhoneDisplay = tvPhoneDisplay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate with no parent and no attaching, so the root gets no layout params from
   * a container.
   */
  @NonNull
  public static ActivityBindPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind sees this layout's own root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_bind_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup sets id first, so a break leaves id on the view that was missing. For example, a
   * layout without tvGetCode passes the first seven checks and throws naming tvGetCode. Views are
   * checked in this order only, so when several are missing only the first is reported.
   */
  @NonNull
  public static ActivityBindPhoneBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnBack;
      BackButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnNext;
      FrameLayout btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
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

      id = R.id.layoutStep1;
      LinearLayout layoutStep1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutStep1 == null) {
        break missingId;
      }

      id = R.id.layoutStep2;
      LinearLayout layoutStep2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutStep2 == null) {
        break missingId;
      }

      id = R.id.tvButtonText;
      TextView tvButtonText = ViewBindings.findChildViewById(rootView, id);
      if (tvButtonText == null) {
        break missingId;
      }

      id = R.id.tvGetCode;
      TextView tvGetCode = ViewBindings.findChildViewById(rootView, id);
      if (tvGetCode == null) {
        break missingId;
      }

      id = R.id.tvPhoneDisplay;
      TextView tvPhoneDisplay = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneDisplay == null) {
        break missingId;
      }

      return new ActivityBindPhoneBinding((ConstraintLayout) rootView, btnBack, btnNext, etCode,
          etPhone, layoutStep1, layoutStep2, tvButtonText, tvGetCode, tvPhoneDisplay);
    }
    // The NullPointerException carries the resource name resolved from id, such as the entry for
    // etCode when that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
