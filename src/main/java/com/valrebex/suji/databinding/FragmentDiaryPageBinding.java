/*
 * Holds typed references to the diary page's views so callers reach them without their own ID
 * lookups. Both inflate overloads finish in bind, which resolves each required child by ID and
 * then either builds the binding or throws with the name of the first ID it could not find. Every
 * field is final and is set once by the private constructor, so a binding never changes which
 * views it points to.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;
import com.valrebex.suji.ui.widget.DiaryRichEditor;
import com.valrebex.suji.ui.widget.DiaryStyleHeader;

/**
 * Binding for fragment_diary_page. layoutRoot is the FrameLayout root; the header and the editor
 * sit in layoutContent inside scrollView.
 */
public final class FragmentDiaryPageBinding implements ViewBinding {
  /**
   * Backs getRoot and is the same object as layoutRoot, because bind passes one view, cast twice,
   * into both parameters.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final FrameLayout layoutRoot;

  @NonNull
  public final DiaryRichEditor richEditor;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final DiaryStyleHeader styleHeader;

  private FragmentDiaryPageBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivBackground,
      @NonNull LinearLayout layoutContent, @NonNull FrameLayout layoutRoot,
      @NonNull DiaryRichEditor richEditor, @NonNull ScrollView scrollView,
      @NonNull DiaryStyleHeader styleHeader) {
    this.rootView = rootView;
    this.ivBackground = ivBackground;
    this.layoutContent = layoutContent;
    this.layoutRoot = layoutRoot;
    this.richEditor = richEditor;
    this.scrollView = scrollView;
    this.styleHeader = styleHeader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater builds no LayoutParams for the root, so root-level layout_width
   * and layout_height from the XML are dropped until some container supplies its own defaults.
   */
  @NonNull
  public static FragmentDiaryPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent even when attachToParent is false still lets LayoutInflater build the root's
   * LayoutParams from it, so the XML sizes survive; addView then uses those params.
   */
  @NonNull
  public static FragmentDiaryPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind sees this layout's own root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_diary_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiaryPageBinding bind(@NonNull View rootView) {
    // Always holds the ID of the lookup in progress, so after a break it names exactly the view
    // that was missing.
    int id;
    // A null result breaks out of this labeled block to the throw below; lookups run in a fixed
    // order and stop at the first miss, so if both richEditor and styleHeader are absent only
    // richEditor is reported.
    missingId: {
      // layoutRoot is the root itself, so it is cast rather than looked up.
      FrameLayout layoutRoot = (FrameLayout) rootView;

      id = R.id.ivBackground;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.richEditor;
      DiaryRichEditor richEditor = ViewBindings.findChildViewById(rootView, id);
      if (richEditor == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.styleHeader;
      DiaryStyleHeader styleHeader = ViewBindings.findChildViewById(rootView, id);
      if (styleHeader == null) {
        break missingId;
      }

      // The cast to FrameLayout a few lines up has already checked rootView's type, so this second
      // cast cannot fail here.
      return new FragmentDiaryPageBinding((FrameLayout) rootView, ivBackground, layoutContent,
          layoutRoot, richEditor, scrollView, styleHeader);
    }
    // getResourceName gives the package:type/entry form, so a missing editor yields a message
    // ending in id/richEditor.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
