/*
 * Gives typed access to the item_welcome_page layout: a LinearLayout root with a label image and a
 * main image. Both inflate overloads inflate R.layout.item_welcome_page and hand the root to bind.
 * bind finds ivLabel and then ivWelcomeImage by id, throwing a NullPointerException naming the
 * first one missing. bind also accepts a view inflated elsewhere, provided its root is a
 * LinearLayout.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class ItemWelcomePageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivLabel;

  @NonNull
  public final ImageView ivWelcomeImage;

  private ItemWelcomePageBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivLabel,
      @NonNull ImageView ivWelcomeImage) {
    this.rootView = rootView;
    this.ivLabel = ivLabel;
    this.ivWelcomeImage = ivWelcomeImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWelcomePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only for layout params while inflating; addView attaches the page when
   * asked, so a null parent fails in that case.
   */
  @NonNull
  public static ItemWelcomePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_welcome_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * ivLabel is checked before ivWelcomeImage; a layout missing only ivWelcomeImage reports that id
   * after ivLabel was found.
   */
  @NonNull
  public static ItemWelcomePageBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on a miss, id names the missing view.
    int id;
    missingId: {
      id = R.id.ivLabel;
      ImageView ivLabel = ViewBindings.findChildViewById(rootView, id);
      if (ivLabel == null) {
        break missingId;
      }

      id = R.id.ivWelcomeImage;
      ImageView ivWelcomeImage = ViewBindings.findChildViewById(rootView, id);
      if (ivWelcomeImage == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even though both images were
      // found.
      return new ItemWelcomePageBinding((LinearLayout) rootView, ivLabel, ivWelcomeImage);
    }
    // Only a break gets here, so id holds the child that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
