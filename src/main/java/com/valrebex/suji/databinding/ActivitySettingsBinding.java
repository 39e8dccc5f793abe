/*
 * Binds the activity_settings layout, which holds a BackButton, a RecyclerView, a bottom view and
 * an included header that gets its own ItemSettingStatsBinding. inflate creates the tree and
 * passes its root to bind. bind finds each child by id in order and builds the nested header
 * binding from the view it finds. Any missing id ends in a NullPointerException that names that
 * id.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;
import com.valrebex.suji.ui.widget.BackButton;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BackButton btnBack;

  @NonNull
  public final RecyclerView recyclerViewSettings;

  /**
   * A nested binding, not a view: callers reach the header's own children through it, and its root
   * is the view found under R.id.statsHeader.
   */
  @NonNull
  public final ItemSettingStatsBinding statsHeader;

  /**
   * Typed as a plain View, so only the base View API is reachable through this field.
   */
  @NonNull
  public final View viewBottom;

  private ActivitySettingsBinding(@NonNull ConstraintLayout rootView, @NonNull BackButton btnBack,
      @NonNull RecyclerView recyclerViewSettings, @NonNull ItemSettingStatsBinding statsHeader,
      @NonNull View viewBottom) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.recyclerViewSettings = recyclerViewSettings;
    this.statsHeader = statsHeader;
    this.viewBottom = viewBottom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the check below, so passing parent here only supplies layout params.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btnBack;
      BackButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.recyclerViewSettings;
      RecyclerView recyclerViewSettings = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewSettings == null) {
        break missingId;
      }

      id = R.id.statsHeader;
      // Found as a plain View first, because the included layout is checked for presence before it
      // is handed to its own binding class.
      View statsHeader = ViewBindings.findChildViewById(rootView, id);
      if (statsHeader == null) {
        break missingId;
      }
      // The nested binding is built from the found view before viewBottom is looked up, so
      // whatever ItemSettingStatsBinding.bind does on failure happens first.
      ItemSettingStatsBinding binding_statsHeader = ItemSettingStatsBinding.bind(statsHeader);

      // Setting id again here means a failure from this point reports R.id.viewBottom, not
      // R.id.statsHeader.
      id = R.id.viewBottom;
      View viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      // Stores the nested binding in place of the raw statsHeader view; the root must be a
      // ConstraintLayout for the cast to succeed.
      return new ActivitySettingsBinding((ConstraintLayout) rootView, btnBack, recyclerViewSettings,
          binding_statsHeader, viewBottom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
