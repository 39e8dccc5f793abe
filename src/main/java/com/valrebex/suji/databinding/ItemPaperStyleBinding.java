/*
 * Binds the item_paper_style layout: a FrameLayout root holding two ImageViews, a TextView and two
 * plain Views. inflate builds the tree and hands the root to bind. bind looks up the five children
 * by id in field order and returns one immutable holder. The first absent child ends bind with a
 * NullPointerException naming its id. The root is cast only when the holder is built, so a wrong
 * root type shows up as ClassCastException after all five lookups succeed.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class ItemPaperStyleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivBackgroundImage;

  @NonNull
  public final ImageView ivCheckIcon;

  @NonNull
  public final TextView tvBackgroundName;

  /**
   * Typed as plain View, so bind accepts any view class under this id, and callers get only View
   * methods unless they cast.
   */
  @NonNull
  public final View viewPaperBg;

  /**
   * Also a plain View, found by its own id independently of viewPaperBg.
   */
  @NonNull
  public final View viewSelectedBorder;

  private ItemPaperStyleBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivBackgroundImage, @NonNull ImageView ivCheckIcon,
      @NonNull TextView tvBackgroundName, @NonNull View viewPaperBg,
      @NonNull View viewSelectedBorder) {
    this.rootView = rootView;
    this.ivBackgroundImage = ivBackgroundImage;
    this.ivCheckIcon = ivCheckIcon;
    this.tvBackgroundName = tvBackgroundName;
    this.viewPaperBg = viewPaperBg;
    this.viewSelectedBorder = viewSelectedBorder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPaperStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPaperStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the returned view is the item root that bind needs, not the parent.
    View root = inflater.inflate(R.layout.item_paper_style, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPaperStyleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup, so the shared error path always names the lookup that
    // just failed. For example, if ivCheckIcon is missing, the message carries its name even
    // though ivBackgroundImage was found.
    missingId: {
      id = R.id.ivBackgroundImage;
      ImageView ivBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (ivBackgroundImage == null) {
        break missingId;
      }

      id = R.id.ivCheckIcon;
      ImageView ivCheckIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckIcon == null) {
        break missingId;
      }

      id = R.id.tvBackgroundName;
      TextView tvBackgroundName = ViewBindings.findChildViewById(rootView, id);
      if (tvBackgroundName == null) {
        break missingId;
      }

      id = R.id.viewPaperBg;
      View viewPaperBg = ViewBindings.findChildViewById(rootView, id);
      if (viewPaperBg == null) {
        break missingId;
      }

      id = R.id.viewSelectedBorder;
      View viewSelectedBorder = ViewBindings.findChildViewById(rootView, id);
      if (viewSelectedBorder == null) {
        break missingId;
      }

      // Reached only after all five children are found.
      return new ItemPaperStyleBinding((FrameLayout) rootView, ivBackgroundImage, ivCheckIcon,
          tvBackgroundName, viewPaperBg, viewSelectedBorder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
