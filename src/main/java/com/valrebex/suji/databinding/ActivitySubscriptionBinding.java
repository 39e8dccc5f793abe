/*
 * Binds the subscription screen's layout in typed references: the header, six included feature
 * rows, three included plan rows, two payment method rows with their image views, and the bottom
 * buttons and text links. inflate inflates the layout and passes the root to bind. bind checks the
 * twenty-five required ids in declaration order and builds the instance once all are present.
 * Included rows are wrapped in their own binding objects, ItemSubscriptionFeatureBinding and
 * ItemSubscriptionPlanBinding, which give typed access to each row's inner views. A missing id
 * stops the lookup with a NullPointerException naming it.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public final class ActivitySubscriptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView btnContinue;

  /**
   * One of six separate instances of the same feature binding class, one per included row. Each
   * wraps its own row, so setting views through feature1 leaves the other five rows unchanged.
   */
  @NonNull
  public final ItemSubscriptionFeatureBinding feature1;

  @NonNull
  public final ItemSubscriptionFeatureBinding feature2;

  @NonNull
  public final ItemSubscriptionFeatureBinding feature3;

  @NonNull
  public final ItemSubscriptionFeatureBinding feature4;

  @NonNull
  public final ItemSubscriptionFeatureBinding feature5;

  @NonNull
  public final ItemSubscriptionFeatureBinding feature6;

  /**
   * ImageView inside the layoutAlipay row area. It is looked up from the screen root, not from the
   * row, so it must carry a unique id across the whole layout.
   */
  @NonNull
  public final ImageView ivAlipayCheck;

  @NonNull
  public final ImageView ivWechatCheck;

  @NonNull
  public final LinearLayout layoutAlipay;

  @NonNull
  public final LinearLayout layoutPaymentMethods;

  @NonNull
  public final LinearLayout layoutWechatPay;

  @NonNull
  public final FrameLayout logoContainer;

  /**
   * Three instances of the same plan binding class, for the lifetime, monthly and yearly rows.
   * They share one inner layout but are bound independently.
   */
  @NonNull
  public final ItemSubscriptionPlanBinding planLifetime;

  @NonNull
  public final ItemSubscriptionPlanBinding planMonthly;

  @NonNull
  public final ItemSubscriptionPlanBinding planYearly;

  @NonNull
  public final LinearLayout plansContainer;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvOneTimePurchase;

  @NonNull
  public final TextView tvRestorePurchase;

  @NonNull
  public final TextView tvTerms;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewHeaderBg;

  /**
   * Private, so instances come only from bind, which has verified all twenty-five references
   * before calling it.
   */
  private ActivitySubscriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomContainer, @NonNull ImageView btnClose,
      @NonNull TextView btnContinue, @NonNull ItemSubscriptionFeatureBinding feature1,
      @NonNull ItemSubscriptionFeatureBinding feature2,
      @NonNull ItemSubscriptionFeatureBinding feature3,
      @NonNull ItemSubscriptionFeatureBinding feature4,
      @NonNull ItemSubscriptionFeatureBinding feature5,
      @NonNull ItemSubscriptionFeatureBinding feature6, @NonNull ImageView ivAlipayCheck,
      @NonNull ImageView ivWechatCheck, @NonNull LinearLayout layoutAlipay,
      @NonNull LinearLayout layoutPaymentMethods, @NonNull LinearLayout layoutWechatPay,
      @NonNull FrameLayout logoContainer, @NonNull ItemSubscriptionPlanBinding planLifetime,
      @NonNull ItemSubscriptionPlanBinding planMonthly,
      @NonNull ItemSubscriptionPlanBinding planYearly, @NonNull LinearLayout plansContainer,
      @NonNull NestedScrollView scrollView, @NonNull TextView tvOneTimePurchase,
      @NonNull TextView tvRestorePurchase, @NonNull TextView tvTerms, @NonNull TextView tvTitle,
      @NonNull View viewHeaderBg) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.btnClose = btnClose;
    this.btnContinue = btnContinue;
    this.feature1 = feature1;
    this.feature2 = feature2;
    this.feature3 = feature3;
    this.feature4 = feature4;
    this.feature5 = feature5;
    this.feature6 = feature6;
    this.ivAlipayCheck = ivAlipayCheck;
    this.ivWechatCheck = ivWechatCheck;
    this.layoutAlipay = layoutAlipay;
    this.layoutPaymentMethods = layoutPaymentMethods;
    this.layoutWechatPay = layoutWechatPay;
    this.logoContainer = logoContainer;
    this.planLifetime = planLifetime;
    this.planMonthly = planMonthly;
    this.planYearly = planYearly;
    this.plansContainer = plansContainer;
    this.scrollView = scrollView;
    this.tvOneTimePurchase = tvOneTimePurchase;
    this.tvRestorePurchase = tvRestorePurchase;
    this.tvTerms = tvTerms;
    this.tvTitle = tvTitle;
    this.viewHeaderBg = viewHeaderBg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. The root is attached by addView
    // only when attachToParent is true, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Running bind right away means a layout that lacks any required id fails at inflate time, not
    // on first use of a field.
    return bind(root);
  }

  @NonNull
  public static ActivitySubscriptionBinding bind(@NonNull View rootView) {
    // Breaks out with id holding the first view that was not found.
    int id;
    // Labeled block: every failed lookup breaks out with id naming the view that was absent.
    // Example: if feature4 and tvTerms are both missing, the break happens at feature4, so the
    // exception names feature4, because the lookups run in the order written.
    missingId: {
      id = R.id.bottomContainer;
      LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      TextView btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.feature1;
      View feature1 = ViewBindings.findChildViewById(rootView, id);
      if (feature1 == null) {
        break missingId;
      }
      // The included row's root is passed to the feature binding's bind only after it is confirmed
      // non-null. The resulting nested binding, not the raw view, is kept.
      ItemSubscriptionFeatureBinding binding_feature1 = ItemSubscriptionFeatureBinding.bind(feature1);

      id = R.id.feature2;
      View feature2 = ViewBindings.findChildViewById(rootView, id);
      if (feature2 == null) {
        break missingId;
      }
      ItemSubscriptionFeatureBinding binding_feature2 = ItemSubscriptionFeatureBinding.bind(feature2);

      id = R.id.feature3;
      View feature3 = ViewBindings.findChildViewById(rootView, id);
      if (feature3 == null) {
        break missingId;
      }
      ItemSubscriptionFeatureBinding binding_feature3 = ItemSubscriptionFeatureBinding.bind(feature3);

      id = R.id.feature4;
      View feature4 = ViewBindings.findChildViewById(rootView, id);
      if (feature4 == null) {
        break missingId;
      }
      ItemSubscriptionFeatureBinding binding_feature4 = ItemSubscriptionFeatureBinding.bind(feature4);

      id = R.id.feature5;
      View feature5 = ViewBindings.findChildViewById(rootView, id);
      if (feature5 == null) {
        break missingId;
      }
      ItemSubscriptionFeatureBinding binding_feature5 = ItemSubscriptionFeatureBinding.bind(feature5);

      id = R.id.feature6;
      View feature6 = ViewBindings.findChildViewById(rootView, id);
      if (feature6 == null) {
        break missingId;
      }
      ItemSubscriptionFeatureBinding binding_feature6 = ItemSubscriptionFeatureBinding.bind(feature6);

      id = R.id.ivAlipayCheck;
      ImageView ivAlipayCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivAlipayCheck == null) {
        break missingId;
      }

      id = R.id.ivWechatCheck;
      ImageView ivWechatCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivWechatCheck == null) {
        break missingId;
      }

      id = R.id.layoutAlipay;
      LinearLayout layoutAlipay = ViewBindings.findChildViewById(rootView, id);
      if (layoutAlipay == null) {
        break missingId;
      }

      id = R.id.layoutPaymentMethods;
      LinearLayout layoutPaymentMethods = ViewBindings.findChildViewById(rootView, id);
      if (layoutPaymentMethods == null) {
        break missingId;
      }

      id = R.id.layoutWechatPay;
      LinearLayout layoutWechatPay = ViewBindings.findChildViewById(rootView, id);
      if (layoutWechatPay == null) {
        break missingId;
      }

      id = R.id.logoContainer;
      FrameLayout logoContainer = ViewBindings.findChildViewById(rootView, id);
      if (logoContainer == null) {
        break missingId;
      }

      id = R.id.planLifetime;
      View planLifetime = ViewBindings.findChildViewById(rootView, id);
      if (planLifetime == null) {
        break missingId;
      }
      // The plan rows follow the same pattern as the feature rows: the included root is found by
      // id, and then the plan binding's bind wraps it.
      ItemSubscriptionPlanBinding binding_planLifetime = ItemSubscriptionPlanBinding.bind(planLifetime);

      id = R.id.planMonthly;
      View planMonthly = ViewBindings.findChildViewById(rootView, id);
      if (planMonthly == null) {
        break missingId;
      }
      ItemSubscriptionPlanBinding binding_planMonthly = ItemSubscriptionPlanBinding.bind(planMonthly);

      id = R.id.planYearly;
      View planYearly = ViewBindings.findChildViewById(rootView, id);
      if (planYearly == null) {
        break missingId;
      }
      ItemSubscriptionPlanBinding binding_planYearly = ItemSubscriptionPlanBinding.bind(planYearly);

      id = R.id.plansContainer;
      LinearLayout plansContainer = ViewBindings.findChildViewById(rootView, id);
      if (plansContainer == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tvOneTimePurchase;
      TextView tvOneTimePurchase = ViewBindings.findChildViewById(rootView, id);
      if (tvOneTimePurchase == null) {
        break missingId;
      }

      id = R.id.tvRestorePurchase;
      TextView tvRestorePurchase = ViewBindings.findChildViewById(rootView, id);
      if (tvRestorePurchase == null) {
        break missingId;
      }

      id = R.id.tvTerms;
      TextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewHeaderBg;
      View viewHeaderBg = ViewBindings.findChildViewById(rootView, id);
      if (viewHeaderBg == null) {
        break missingId;
      }

      // Reached only after every lookup succeeds. Many parameters share a type, such as the six
      // feature bindings and the text views, so a swap in argument order would compile but wire
      // the wrong views to fields.
      return new ActivitySubscriptionBinding((ConstraintLayout) rootView, bottomContainer, btnClose,
          btnContinue, binding_feature1, binding_feature2, binding_feature3, binding_feature4,
          binding_feature5, binding_feature6, ivAlipayCheck, ivWechatCheck, layoutAlipay,
          layoutPaymentMethods, layoutWechatPay, logoContainer, binding_planLifetime,
          binding_planMonthly, binding_planYearly, plansContainer, scrollView, tvOneTimePurchase,
          tvRestorePurchase, tvTerms, tvTitle, viewHeaderBg);
    }
    // The resource name, in package:type/entry form, replaces the raw integer id in the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
