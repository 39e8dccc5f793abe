/*
 * Gathers the views of the image preview layout into one object with a typed field for each.
 * inflate builds R.layout.activity_image_preview, optionally adds it to a parent, and passes the
 * root to bind; bind can also be used alone on a tree built elsewhere. bind resolves every
 * required child in a fixed sequence and returns an instance only when all are present. Otherwise
 * it throws, naming the first absent ID, so no field of a returned binding is null. The object
 * holds no state besides these view references.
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
import androidx.viewpager2.widget.ViewPager2;

import com.valrebex.suji.R;

/**
 * The private constructor makes bind the only way to create an instance, and all fields are final.
 */
public final class ActivityImagePreviewBinding implements ViewBinding {
  /**
   * Same object as rootLayout, exposed through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout btnBack;

  @NonNull
  public final FrameLayout btnDelete;

  @NonNull
  public final FrameLayout btnShare;

  /**
   * Declared as View, so any view class with this ID passes the lookup; viewBottomGradient is
   * typed the same way.
   */
  @NonNull
  public final View layoutBottom;

  @NonNull
  public final LinearLayout layoutButtons;

  @NonNull
  public final FrameLayout layoutHeader;

  /**
   * Filled from the root view by a cast, not by an ID lookup.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView tvBack;

  @NonNull
  public final TextView tvPageIndicator;

  @NonNull
  public final View viewBottomGradient;

  /**
   * The lookup's return type is inferred from the variable in bind, so a view with this ID but of
   * another class would fail there with ClassCastException.
   */
  @NonNull
  public final ViewPager2 viewPager;

  private ActivityImagePreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout btnBack, @NonNull FrameLayout btnDelete, @NonNull FrameLayout btnShare,
      @NonNull View layoutBottom, @NonNull LinearLayout layoutButtons,
      @NonNull FrameLayout layoutHeader, @NonNull ConstraintLayout rootLayout,
      @NonNull TextView tvBack, @NonNull TextView tvPageIndicator,
      @NonNull View viewBottomGradient, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnDelete = btnDelete;
    this.btnShare = btnShare;
    this.layoutBottom = layoutBottom;
    this.layoutButtons = layoutButtons;
    this.layoutHeader = layoutHeader;
    this.rootLayout = rootLayout;
    this.tvBack = tvBack;
    this.tvPageIndicator = tvPageIndicator;
    this.viewBottomGradient = viewBottomGradient;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller is responsible for putting getRoot() into a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // At this point the parent only supplies layout params; attaching happens below, so the root
    // is added at most once.
    View root = inflater.inflate(R.layout.activity_image_preview, parent, false);
    // With attachToParent true a null parent cannot work, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImagePreviewBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    // Each ID is assigned before its lookup, so a break leaves id holding the view that was not
    // found. The order only decides which ID is reported: with btnShare and viewPager both
    // missing, the message names btnShare.
    missingId: {
      id = R.id.btnBack;
      FrameLayout btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      FrameLayout btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnShare;
      FrameLayout btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.layoutBottom;
      View layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.layoutButtons;
      LinearLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.layoutHeader;
      FrameLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      // A root of any other class throws ClassCastException here rather than the missing-view
      // error.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.tvBack;
      TextView tvBack = ViewBindings.findChildViewById(rootView, id);
      if (tvBack == null) {
        break missingId;
      }

      id = R.id.tvPageIndicator;
      TextView tvPageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tvPageIndicator == null) {
        break missingId;
      }

      id = R.id.viewBottomGradient;
      View viewBottomGradient = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomGradient == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView and rootLayout receive the same object.
      return new ActivityImagePreviewBinding((ConstraintLayout) rootView, btnBack, btnDelete,
          btnShare, layoutBottom, layoutButtons, layoutHeader, rootLayout, tvBack, tvPageIndicator,
          viewBottomGradient, viewPager);
    }
    // Only reached via break; the numeric ID is converted into its resource name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
