/*
 * Gives typed access to the item_year_header row: a LinearLayout root with a statistics text view
 * and a title text view. Both inflate overloads inflate R.layout.item_year_header and delegate to
 * bind. bind finds the two text views by id and throws a NullPointerException naming the first one
 * missing. The root must be a LinearLayout, since bind casts it before building the instance.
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

public final class ItemYearHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvYearStatistics;

  @NonNull
  public final TextView tvYearTitle;

  private ItemYearHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvYearStatistics, @NonNull TextView tvYearTitle) {
    this.rootView = rootView;
    this.tvYearStatistics = tvYearStatistics;
    this.tvYearTitle = tvYearTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemYearHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation leaves the row unattached; with attachToParent true, addView attaches it, which
   * fails with NullPointerException if parent is null.
   */
  @NonNull
  public static ItemYearHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_year_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * tvYearStatistics is searched before tvYearTitle, so a layout lacking both reports
   * tvYearStatistics and never searches for the title.
   */
  @NonNull
  public static ItemYearHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on a miss, id names the missing view.
    int id;
    missingId: {
      id = R.id.tvYearStatistics;
      TextView tvYearStatistics = ViewBindings.findChildViewById(rootView, id);
      if (tvYearStatistics == null) {
        break missingId;
      }

      id = R.id.tvYearTitle;
      TextView tvYearTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvYearTitle == null) {
        break missingId;
      }

      // A root of any type other than LinearLayout throws ClassCastException here, after both
      // lookups succeeded.
      return new ItemYearHeaderBinding((LinearLayout) rootView, tvYearStatistics, tvYearTitle);
    }
    // id is left set to the lookup that failed, since each break comes right after its own search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
