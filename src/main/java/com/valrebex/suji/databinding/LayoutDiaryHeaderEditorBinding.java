/*
 * Binds the editor diary header layout, whose LinearLayout root also serves as the date container,
 * along with a date text view and a line view. inflate builds the tree and passes it to bind. bind
 * looks up the two children and throws naming the first one absent.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class LayoutDiaryHeaderEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, so a change made through either is seen through both.
   */
  @NonNull
  public final LinearLayout layoutDate;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final View viewDateLine;

  private LayoutDiaryHeaderEditorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutDate, @NonNull TextView tvDate, @NonNull View viewDateLine) {
    this.rootView = rootView;
    this.layoutDate = layoutDate;
    this.tvDate = tvDate;
    this.viewDateLine = viewDateLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDiaryHeaderEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDiaryHeaderEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_diary_header_editor, parent, false);
    if (attachToParent) {
      // Runs only for attachToParent true; parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDiaryHeaderEditorBinding bind(@NonNull View rootView) {
    int id;
    // layoutDate comes from a cast of the root rather than a lookup, so id is first assigned at
    // the tvDate lookup. Only tvDate or viewDateLine can be named in the error.
    missingId: {
      // The root view itself is the layoutDate container
      LinearLayout layoutDate = (LinearLayout) rootView;

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.viewDateLine;
      View viewDateLine = ViewBindings.findChildViewById(rootView, id);
      if (viewDateLine == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as layoutDate. The earlier cast has already
      // thrown for a non-LinearLayout root before any lookup ran.
      return new LayoutDiaryHeaderEditorBinding((LinearLayout) rootView, layoutDate, tvDate,
          viewDateLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
