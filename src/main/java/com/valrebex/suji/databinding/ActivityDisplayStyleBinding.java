/*
 * Binds the display style screen, whose root ConstraintLayout holds a back button, a title, a
 * ScrollView and six style previews taken from included layouts. Plain children are kept as the
 * widgets found. Each preview's root is found by ID and then passed to its own binding class's
 * bind, so those fields expose nested bindings rather than views. bind checks IDs in a fixed order
 * and throws on the first one missing, and each nested bind runs right after its own lookup,
 * before the next ID here is checked.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;

public final class ActivityDisplayStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout btnBack;

  @NonNull
  public final ScrollView scrollView;

  /**
   * These are nested bindings for the included previews. Their view trees sit inside this screen's
   * root, and the raw included views are not stored in this class.
   */
  @NonNull
  public final ItemDisplayStyleHorizontalArabicBinding styleHorizontalArabic;

  /**
   * styleHorizontalChinese is typed as the general ItemDisplayStyleHorizontalBinding, unlike the
   * Arabic preview, which has its own binding type.
   */
  @NonNull
  public final ItemDisplayStyleHorizontalBinding styleHorizontalChinese;

  @NonNull
  public final ItemDisplayStyleVerticalFullBinding styleVerticalFull;

  @NonNull
  public final ItemDisplayStyleVerticalFullExpandedBinding styleVerticalFullExpanded;

  @NonNull
  public final ItemDisplayStyleVerticalShortBinding styleVerticalShort;

  @NonNull
  public final ItemDisplayStyleVerticalShortExpandedBinding styleVerticalShortExpanded;

  @NonNull
  public final TextView tvTitle;

  private ActivityDisplayStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout btnBack, @NonNull ScrollView scrollView,
      @NonNull ItemDisplayStyleHorizontalArabicBinding styleHorizontalArabic,
      @NonNull ItemDisplayStyleHorizontalBinding styleHorizontalChinese,
      @NonNull ItemDisplayStyleVerticalFullBinding styleVerticalFull,
      @NonNull ItemDisplayStyleVerticalFullExpandedBinding styleVerticalFullExpanded,
      @NonNull ItemDisplayStyleVerticalShortBinding styleVerticalShort,
      @NonNull ItemDisplayStyleVerticalShortExpandedBinding styleVerticalShortExpanded,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.scrollView = scrollView;
    this.styleHorizontalArabic = styleHorizontalArabic;
    this.styleHorizontalChinese = styleHorizontalChinese;
    this.styleVerticalFull = styleVerticalFull;
    this.styleVerticalFullExpanded = styleVerticalFullExpanded;
    this.styleVerticalShort = styleVerticalShort;
    this.styleVerticalShortExpanded = styleVerticalShortExpanded;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDisplayStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDisplayStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout parameters during inflation. With attachToParent true, parent
    // must not be null, since addView is called on it before bind runs.
    View root = inflater.inflate(R.layout.activity_display_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDisplayStyleBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it still holds the ID that returned null,
    // including the IDs of the included preview roots.
    missingId: {
      id = R.id.btnBack;
      FrameLayout btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.styleHorizontalArabic;
      // The included root is fetched as a plain View, so any widget type with this ID passes, and
      // it is then handed to the nested binding's bind.
      View styleHorizontalArabic = ViewBindings.findChildViewById(rootView, id);
      if (styleHorizontalArabic == null) {
        break missingId;
      }
      // The nested bind runs before styleHorizontalChinese is looked up. If both this view and
      // tvTitle were absent, the message would name styleHorizontalArabic.
      ItemDisplayStyleHorizontalArabicBinding binding_styleHorizontalArabic = ItemDisplayStyleHorizontalArabicBinding.bind(styleHorizontalArabic);

      id = R.id.styleHorizontalChinese;
      View styleHorizontalChinese = ViewBindings.findChildViewById(rootView, id);
      if (styleHorizontalChinese == null) {
        break missingId;
      }
      ItemDisplayStyleHorizontalBinding binding_styleHorizontalChinese = ItemDisplayStyleHorizontalBinding.bind(styleHorizontalChinese);

      id = R.id.styleVerticalFull;
      View styleVerticalFull = ViewBindings.findChildViewById(rootView, id);
      if (styleVerticalFull == null) {
        break missingId;
      }
      ItemDisplayStyleVerticalFullBinding binding_styleVerticalFull = ItemDisplayStyleVerticalFullBinding.bind(styleVerticalFull);

      id = R.id.styleVerticalFullExpanded;
      View styleVerticalFullExpanded = ViewBindings.findChildViewById(rootView, id);
      if (styleVerticalFullExpanded == null) {
        break missingId;
      }
      ItemDisplayStyleVerticalFullExpandedBinding binding_styleVerticalFullExpanded = ItemDisplayStyleVerticalFullExpandedBinding.bind(styleVerticalFullExpanded);

      id = R.id.styleVerticalShort;
      View styleVerticalShort = ViewBindings.findChildViewById(rootView, id);
      if (styleVerticalShort == null) {
        break missingId;
      }
      ItemDisplayStyleVerticalShortBinding binding_styleVerticalShort = ItemDisplayStyleVerticalShortBinding.bind(styleVerticalShort);

      id = R.id.styleVerticalShortExpanded;
      View styleVerticalShortExpanded = ViewBindings.findChildViewById(rootView, id);
      if (styleVerticalShortExpanded == null) {
        break missingId;
      }
      ItemDisplayStyleVerticalShortExpandedBinding binding_styleVerticalShortExpanded = ItemDisplayStyleVerticalShortExpandedBinding.bind(styleVerticalShortExpanded);

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The constructor receives the six nested bindings in place of the found preview views,
      // alongside the three plain widgets.
      return new ActivityDisplayStyleBinding((ConstraintLayout) rootView, btnBack, scrollView,
          binding_styleHorizontalArabic, binding_styleHorizontalChinese, binding_styleVerticalFull,
          binding_styleVerticalFullExpanded, binding_styleVerticalShort,
          binding_styleVerticalShortExpanded, tvTitle);
    }
    // getResourceName converts the failed ID to its package:type/name form for the message. A root
    // that is not a ConstraintLayout fails with ClassCastException in the return above, not here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
