/*
 * Gives typed access to the item_subscription_plan card: a FrameLayout root that is also exposed
 * as planContainer, plus a ConstraintLayout, a LinearLayout and six text views. The inflate
 * overloads inflate R.layout.item_subscription_plan and pass the root to bind. bind finds seven
 * children by id, stops at the first one missing and throws a NullPointerException with its
 * resource name. planContainer needs no lookup because it is the root itself. Callers can bind an
 * existing view only if its root is a FrameLayout.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class ItemSubscriptionPlanBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout cardContent;

  /**
   * Same object as the private rootView, so planContainer and getRoot() always return the same
   * FrameLayout.
   */
  @NonNull
  public final FrameLayout planContainer;

  /**
   * Declared as LinearLayout, so the view with this id must be a LinearLayout or the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout tvBottomInfo;

  @NonNull
  public final TextView tvCancelInfo;

  @NonNull
  public final TextView tvOriginalPrice;

  @NonNull
  public final TextView tvPlanDesc;

  @NonNull
  public final TextView tvPlanName;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvTag;

  private ItemSubscriptionPlanBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout cardContent, @NonNull FrameLayout planContainer,
      @NonNull LinearLayout tvBottomInfo, @NonNull TextView tvCancelInfo,
      @NonNull TextView tvOriginalPrice, @NonNull TextView tvPlanDesc,
      @NonNull TextView tvPlanName, @NonNull TextView tvPrice, @NonNull TextView tvTag) {
    this.rootView = rootView;
    this.cardContent = cardContent;
    this.planContainer = planContainer;
    this.tvBottomInfo = tvBottomInfo;
    this.tvCancelInfo = tvCancelInfo;
    this.tvOriginalPrice = tvOriginalPrice;
    this.tvPlanDesc = tvPlanDesc;
    this.tvPlanName = tvPlanName;
    this.tvPrice = tvPrice;
    this.tvTag = tvTag;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSubscriptionPlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Nothing is attached during inflation; addView does it afterwards, so attachToParent true with
   * a null parent throws NullPointerException.
   */
  @NonNull
  public static ItemSubscriptionPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_subscription_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * cardContent is searched first, then the six remaining ids from tvBottomInfo to tvTag; if
   * tvCancelInfo is missing, id is R.id.tvCancelInfo and the four lookups after it are skipped.
   */
  @NonNull
  public static ItemSubscriptionPlanBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on a miss, id names the missing view.
    int id;
    missingId: {
      id = R.id.cardContent;
      ConstraintLayout cardContent = ViewBindings.findChildViewById(rootView, id);
      if (cardContent == null) {
        break missingId;
      }

      // No id search: the root is taken as the container, so this cast is the first place a
      // non-FrameLayout root fails, with ClassCastException.
      FrameLayout planContainer = (FrameLayout) rootView;

      id = R.id.tvBottomInfo;
      LinearLayout tvBottomInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomInfo == null) {
        break missingId;
      }

      id = R.id.tvCancelInfo;
      TextView tvCancelInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelInfo == null) {
        break missingId;
      }

      id = R.id.tvOriginalPrice;
      TextView tvOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalPrice == null) {
        break missingId;
      }

      id = R.id.tvPlanDesc;
      TextView tvPlanDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanDesc == null) {
        break missingId;
      }

      id = R.id.tvPlanName;
      TextView tvPlanName = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanName == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvTag;
      TextView tvTag = ViewBindings.findChildViewById(rootView, id);
      if (tvTag == null) {
        break missingId;
      }

      // The root is cast once more for the rootView field; both casts succeed or fail together,
      // since they act on the same object.
      return new ItemSubscriptionPlanBinding((FrameLayout) rootView, cardContent, planContainer,
          tvBottomInfo, tvCancelInfo, tvOriginalPrice, tvPlanDesc, tvPlanName, tvPrice, tvTag);
    }
    // Every break happens right after id is set and searched, so id names the missing child here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
