/*
 * Binds the diary detail style screen, whose root ConstraintLayout holds a back button, a title, a
 * ScrollView, a LinearLayout of style rows and a plain bottom-fade View. inflate builds the tree
 * from its layout and passes the root to bind. bind resolves the five children by ID and either
 * returns a binding holding all of them or throws, naming the first one it could not find.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class ActivityDiaryDetailStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomFade;

  @NonNull
  public final FrameLayout btnBack;

  @NonNull
  public final ScrollView scrollStyles;

  @NonNull
  public final LinearLayout styleRows;

  @NonNull
  public final TextView tvTitle;

  private ActivityDiaryDetailStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomFade, @NonNull FrameLayout btnBack, @NonNull ScrollView scrollStyles,
      @NonNull LinearLayout styleRows, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomFade = bottomFade;
    this.btnBack = btnBack;
    this.scrollStyles = scrollStyles;
    this.styleRows = styleRows;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiaryDetailStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiaryDetailStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters during inflation. Attaching happens afterwards
    // through addView, so a null parent combined with attachToParent true throws.
    View root = inflater.inflate(R.layout.activity_diary_detail_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiaryDetailStyleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottomFade;
      // Assigning each result to a typed local casts the found view. bottomFade, typed as View,
      // accepts any widget, while the other four throw ClassCastException if their ID sits on a
      // different widget type.
      View bottomFade = ViewBindings.findChildViewById(rootView, id);
      if (bottomFade == null) {
        break missingId;
      }

      id = R.id.btnBack;
      FrameLayout btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.scrollStyles;
      ScrollView scrollStyles = ViewBindings.findChildViewById(rootView, id);
      if (scrollStyles == null) {
        break missingId;
      }

      id = R.id.styleRows;
      LinearLayout styleRows = ViewBindings.findChildViewById(rootView, id);
      if (styleRows == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ActivityDiaryDetailStyleBinding((ConstraintLayout) rootView, bottomFade, btnBack,
          scrollStyles, styleRows, tvTitle);
    }
    // Reached only through a break. Because lookups stop at the first null, if both bottomFade and
    // tvTitle were absent, the message would name bottomFade.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
