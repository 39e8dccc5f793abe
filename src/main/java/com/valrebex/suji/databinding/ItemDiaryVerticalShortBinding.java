/*
 * Binds item_diary_vertical_short: inflate creates the SwipeMenuLayout root from that layout, and
 * bind finds its five required children in order: btnDelete, btnShare, layoutContent, tvContent
 * and tvDate. The private constructor runs only after every lookup succeeds, so the public fields
 * are never null. The first id not found aborts bind with a NullPointerException that carries its
 * resource name.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

public final class ItemDiaryVerticalShortBinding implements ViewBinding {
  /**
   * getRoot hands out this swipe container rather than layoutContent.
   */
  @NonNull
  private final SwipeMenuLayout rootView;

  @NonNull
  public final FrameLayout btnDelete;

  @NonNull
  public final FrameLayout btnShare;

  @NonNull
  public final ConstraintLayout layoutContent;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvDate;

  /**
   * Only bind calls this, with five views it has already checked for null.
   */
  private ItemDiaryVerticalShortBinding(@NonNull SwipeMenuLayout rootView,
      @NonNull FrameLayout btnDelete, @NonNull FrameLayout btnShare,
      @NonNull ConstraintLayout layoutContent, @NonNull TextView tvContent,
      @NonNull TextView tvDate) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnShare = btnShare;
    this.layoutContent = layoutContent;
    this.tvContent = tvContent;
    this.tvDate = tvDate;
  }

  @Override
  @NonNull
  public SwipeMenuLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiaryVerticalShortBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attach false, leaving the root detached and without parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiaryVerticalShortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left false so that bind receives the item root; addView below does the attaching
    // and needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_diary_vertical_short, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiaryVerticalShortBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break here leaves id on the missing view; the block ends with a return, so control falls
    // through only by a break.
    missingId: {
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

      id = R.id.layoutContent;
      ConstraintLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      // All five children were found, but the cast still throws ClassCastException if the root is
      // another view type.
      return new ItemDiaryVerticalShortBinding((SwipeMenuLayout) rootView, btnDelete, btnShare,
          layoutContent, tvContent, tvDate);
    }
    // The exception names the view by resource name, e.g. "com.valrebex.suji:id/btnDelete".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
