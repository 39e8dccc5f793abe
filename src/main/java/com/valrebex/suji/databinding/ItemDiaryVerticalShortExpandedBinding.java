/*
 * Binds item_diary_vertical_short_expanded, a SwipeMenuLayout root with the same five required
 * children as ItemDiaryVerticalShortBinding. inflate builds the tree and passes the root to bind.
 * bind checks each id in turn and breaks out at the first missing one; otherwise it builds the
 * instance, so every field of a returned binding is non-null. The missing case throws a
 * NullPointerException that names the resource.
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

public final class ItemDiaryVerticalShortExpandedBinding implements ViewBinding {
  /**
   * The swipe container returned by getRoot; the five views below live under it.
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

  private ItemDiaryVerticalShortExpandedBinding(@NonNull SwipeMenuLayout rootView,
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
  public static ItemDiaryVerticalShortExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent, no attach: the root is inflated without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiaryVerticalShortExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that the inflater returns the item root, which bind needs; the parent
    // only shapes layout params.
    View root = inflater.inflate(R.layout.item_diary_vertical_short_expanded, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null or this line throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiaryVerticalShortExpandedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Checked first, so a layout missing both btnDelete and tvDate reports btnDelete.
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

      // The cast throws ClassCastException if the root is not a SwipeMenuLayout, even after all
      // five lookups have passed.
      return new ItemDiaryVerticalShortExpandedBinding((SwipeMenuLayout) rootView, btnDelete,
          btnShare, layoutContent, tvContent, tvDate);
    }
    // Turns id into a name like "com.valrebex.suji:id/tvContent" for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
