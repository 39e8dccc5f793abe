/*
 * Binds the activity_home layout, exposing its menu buttons, year and month labels, containers, a
 * com.drake.brv PageRefreshLayout and a RecyclerView as public final fields. inflate builds the
 * view tree and hands it to bind, which fetches the sixteen child ids one by one in field order
 * before calling the private constructor. A missing id makes bind throw NullPointerException with
 * that id's resource name, and a root of another class makes its cast throw. The constructor
 * therefore only ever receives a complete set of views.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;
import com.drake.brv.PageRefreshLayout;

public final class ActivityHomeBinding implements ViewBinding {
  /**
   * The layout's root, stored privately and handed out by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnPage;

  @NonNull
  public final TextView btnSearch;

  @NonNull
  public final TextView btnSettings;

  @NonNull
  public final FrameLayout btnWrite;

  @NonNull
  public final ConstraintLayout layoutBottom;

  @NonNull
  public final LinearLayout layoutMenu;

  @NonNull
  public final LinearLayout layoutMonth;

  @NonNull
  public final LinearLayout layoutYear;

  @NonNull
  public final LinearLayout layoutYearMonth;

  /**
   * Holds the PageRefreshLayout as found; this class adds no listeners or settings to it, so its
   * refresh handling is configured by callers.
   */
  @NonNull
  public final PageRefreshLayout pageRefreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvEmptyMonth;

  @NonNull
  public final TextView tvMonth;

  @NonNull
  public final TextView tvMonthSuffix;

  @NonNull
  public final TextView tvYear;

  @NonNull
  public final TextView tvYearSuffix;

  /**
   * Called only from bind after all sixteen lookups succeed; the references are final and fixed
   * for the binding's lifetime.
   */
  private ActivityHomeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnPage,
      @NonNull TextView btnSearch, @NonNull TextView btnSettings, @NonNull FrameLayout btnWrite,
      @NonNull ConstraintLayout layoutBottom, @NonNull LinearLayout layoutMenu,
      @NonNull LinearLayout layoutMonth, @NonNull LinearLayout layoutYear,
      @NonNull LinearLayout layoutYearMonth, @NonNull PageRefreshLayout pageRefreshLayout,
      @NonNull RecyclerView recyclerView, @NonNull TextView tvEmptyMonth, @NonNull TextView tvMonth,
      @NonNull TextView tvMonthSuffix, @NonNull TextView tvYear, @NonNull TextView tvYearSuffix) {
    this.rootView = rootView;
    this.btnPage = btnPage;
    this.btnSearch = btnSearch;
    this.btnSettings = btnSettings;
    this.btnWrite = btnWrite;
    this.layoutBottom = layoutBottom;
    this.layoutMenu = layoutMenu;
    this.layoutMonth = layoutMonth;
    this.layoutYear = layoutYear;
    this.layoutYearMonth = layoutYearMonth;
    this.pageRefreshLayout = pageRefreshLayout;
    this.recyclerView = recyclerView;
    this.tvEmptyMonth = tvEmptyMonth;
    this.tvMonth = tvMonth;
    this.tvMonthSuffix = tvMonthSuffix;
    this.tvYear = tvYear;
    this.tvYearSuffix = tvYearSuffix;
  }

  /**
   * Returns the root that was passed to bind, typed as ConstraintLayout so callers avoid a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and attachToParent false, so the root is neither attached nor given
   * parent layout params.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's own root, the view bind must start
    // from; a parent, if any, only shapes the layout params.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // Adds the root by hand; passing true with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each child is searched below rootView with ViewBindings.findChildViewById; rootView itself is
   * never matched, so a root that carries one of these ids would still count as missing.
   */
  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups follow field order, so with both layoutMenu and tvYear missing only layoutMenu is
      // reported.
      id = R.id.btnPage;
      TextView btnPage = ViewBindings.findChildViewById(rootView, id);
      if (btnPage == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      TextView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      TextView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnWrite;
      FrameLayout btnWrite = ViewBindings.findChildViewById(rootView, id);
      if (btnWrite == null) {
        break missingId;
      }

      id = R.id.layoutBottom;
      ConstraintLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.layoutMenu;
      LinearLayout layoutMenu = ViewBindings.findChildViewById(rootView, id);
      if (layoutMenu == null) {
        break missingId;
      }

      id = R.id.layoutMonth;
      LinearLayout layoutMonth = ViewBindings.findChildViewById(rootView, id);
      if (layoutMonth == null) {
        break missingId;
      }

      id = R.id.layoutYear;
      LinearLayout layoutYear = ViewBindings.findChildViewById(rootView, id);
      if (layoutYear == null) {
        break missingId;
      }

      id = R.id.layoutYearMonth;
      LinearLayout layoutYearMonth = ViewBindings.findChildViewById(rootView, id);
      if (layoutYearMonth == null) {
        break missingId;
      }

      id = R.id.pageRefreshLayout;
      // Assignment casts to PageRefreshLayout, so a view of another class under this id throws
      // ClassCastException, not the missing-view error.
      PageRefreshLayout pageRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (pageRefreshLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tvEmptyMonth;
      TextView tvEmptyMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyMonth == null) {
        break missingId;
      }

      id = R.id.tvMonth;
      TextView tvMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvMonth == null) {
        break missingId;
      }

      id = R.id.tvMonthSuffix;
      TextView tvMonthSuffix = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthSuffix == null) {
        break missingId;
      }

      id = R.id.tvYear;
      TextView tvYear = ViewBindings.findChildViewById(rootView, id);
      if (tvYear == null) {
        break missingId;
      }

      id = R.id.tvYearSuffix;
      TextView tvYearSuffix = ViewBindings.findChildViewById(rootView, id);
      if (tvYearSuffix == null) {
        break missingId;
      }

      // The cast demands a ConstraintLayout root; any other root class fails here after all
      // children were found.
      return new ActivityHomeBinding((ConstraintLayout) rootView, btnPage, btnSearch, btnSettings,
          btnWrite, layoutBottom, layoutMenu, layoutMonth, layoutYear, layoutYearMonth,
          pageRefreshLayout, recyclerView, tvEmptyMonth, tvMonth, tvMonthSuffix, tvYear,
          tvYearSuffix);
    }
    // id holds the last id tried, which is the one that failed; getResourceName gives a name such
    // as com.valrebex.suji:id/btnWrite.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
