/*
 * Gives the about screen typed references to its views, so callers do not repeat id lookups. A
 * caller gets an instance from inflate, which builds the layout and passes its root to bind, or
 * calls bind directly on a view already built from the same layout. bind finds each required id
 * once. It either returns a binding whose fields are all non-null or throws, so a partly filled
 * binding is never returned.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;
import com.valrebex.suji.ui.widget.BackButton;

/**
 * Binding for activity_about: the back button, the two agreement rows and the version text under a
 * ConstraintLayout root.
 */
public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BackButton btnBack;

  @NonNull
  public final LinearLayout itemPrivacy;

  @NonNull
  public final LinearLayout itemTerms;

  @NonNull
  public final TextView tvVersionInfo;

  /**
   * Only bind calls this, after every lookup has succeeded, so each argument is non-null.
   */
  private ActivityAboutBinding(@NonNull ConstraintLayout rootView, @NonNull BackButton btnBack,
      @NonNull LinearLayout itemPrivacy, @NonNull LinearLayout itemTerms,
      @NonNull TextView tvVersionInfo) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.itemPrivacy = itemPrivacy;
    this.itemTerms = itemTerms;
    this.tvVersionInfo = tvVersionInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, LayoutInflater ignores the root's layout_ attributes and the result is
   * attached to nothing, so the caller must add the root itself.
   */
  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind sees this layout's own root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the four ids in turn. The first null lookup leaves id set to that view's id and
   * breaks out of the labelled block to the throw. A root that is not a ConstraintLayout fails the
   * cast with ClassCastException instead.
   */
  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnBack;
      BackButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.itemPrivacy;
      LinearLayout itemPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (itemPrivacy == null) {
        break missingId;
      }

      id = R.id.itemTerms;
      LinearLayout itemTerms = ViewBindings.findChildViewById(rootView, id);
      if (itemTerms == null) {
        break missingId;
      }

      id = R.id.tvVersionInfo;
      TextView tvVersionInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionInfo == null) {
        break missingId;
      }

      return new ActivityAboutBinding((ConstraintLayout) rootView, btnBack, itemPrivacy, itemTerms,
          tvVersionInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
