/*
 * Maps the time picker layout onto five final fields, so dialog code can reach the title, wheels
 * and buttons without lookups. inflate builds the tree and passes its root to bind, and bind also
 * accepts a root built elsewhere from the same layout. Either all five views are found and a
 * binding is returned, or bind throws, so no field is ever null.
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
import com.contrarywind.view.WheelView;

/**
 * Binding for dialog_time_picker: the title, the hour and minute wheels and the two buttons.
 */
public final class DialogTimePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  /**
   * tvTitle is bound as a plain TextView, so the title text can be changed at runtime through this
   * field.
   */
  @NonNull
  public final TextView tvTitle;

  /**
   * The hour and minute wheels are com.contrarywind WheelView instances. This binding only finds
   * them and leaves their items, ranges and listeners to the caller.
   */
  @NonNull
  public final WheelView wheelHour;

  @NonNull
  public final WheelView wheelMinute;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private DialogTimePickerBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnConfirm, @NonNull TextView tvTitle, @NonNull WheelView wheelHour,
      @NonNull WheelView wheelMinute) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.tvTitle = tvTitle;
    this.wheelHour = wheelHour;
    this.wheelMinute = wheelMinute;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind sees this layout's own root; attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_time_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks btnCancel, btnConfirm, tvTitle, wheelHour and wheelMinute in that order, setting id
   * before each lookup. If tvTitle is missing, the two button checks pass, id holds R.id.tvTitle
   * at the break, and the exception names it. A root that is not a LinearLayout fails the cast
   * with ClassCastException.
   */
  @NonNull
  public static DialogTimePickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.wheelHour;
      WheelView wheelHour = ViewBindings.findChildViewById(rootView, id);
      if (wheelHour == null) {
        break missingId;
      }

      id = R.id.wheelMinute;
      WheelView wheelMinute = ViewBindings.findChildViewById(rootView, id);
      if (wheelMinute == null) {
        break missingId;
      }

      return new DialogTimePickerBinding((LinearLayout) rootView, btnCancel, btnConfirm, tvTitle,
          wheelHour, wheelMinute);
    }
    // getResourceName turns the failing int id into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
