/*
 * Binds the item_more_paper layout, whose FrameLayout root doubles as the layoutMorePaper field
 * and contains one required TextView. inflate creates the tree and calls bind on its root. bind
 * casts the root, looks up tvMorePaper by id, and throws a NullPointerException naming that id
 * when the text view is absent.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class ItemMorePaperBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same instance as rootView; bind fills both from the root.
   */
  @NonNull
  public final FrameLayout layoutMorePaper;

  @NonNull
  public final TextView tvMorePaper;

  private ItemMorePaperBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout layoutMorePaper, @NonNull TextView tvMorePaper) {
    this.rootView = rootView;
    this.layoutMorePaper = layoutMorePaper;
    this.tvMorePaper = tvMorePaper;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMorePaperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMorePaperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attach stays false so the inflater returns the
    // item root for bind.
    View root = inflater.inflate(R.layout.item_more_paper, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMorePaperBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The cast comes before the lookup, so a non-FrameLayout root throws ClassCastException
      // before tvMorePaper is checked.
      FrameLayout layoutMorePaper = (FrameLayout) rootView;

      id = R.id.tvMorePaper;
      TextView tvMorePaper = ViewBindings.findChildViewById(rootView, id);
      if (tvMorePaper == null) {
        break missingId;
      }

      // rootView and layoutMorePaper both receive the one FrameLayout passed in.
      return new ItemMorePaperBinding((FrameLayout) rootView, layoutMorePaper, tvMorePaper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
