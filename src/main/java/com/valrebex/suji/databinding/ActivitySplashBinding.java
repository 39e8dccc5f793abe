/*
 * Binds the splash layout's RelativeLayout root to its background ImageView and its SVGAImageView,
 * the animation view from the svgaplayer library. inflate inflates the layout and hands the root
 * to bind. bind finds both children by id, ivBackground first, and throws a NullPointerException
 * naming the first one that is absent.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrebex.suji.R;
import com.opensource.svgaplayer.SVGAImageView;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final SVGAImageView svgaView;

  private ActivitySplashBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivBackground,
      @NonNull SVGAImageView svgaView) {
    this.rootView = rootView;
    this.ivBackground = ivBackground;
    this.svgaView = svgaView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching gives the root layout params suited to parent. A true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Breaks out with id holding the first view that was not found.
    int id;
    // If both views are missing, ivBackground is checked first and is the one named in the error.
    missingId: {
      id = R.id.ivBackground;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.svgaView;
      SVGAImageView svgaView = ViewBindings.findChildViewById(rootView, id);
      if (svgaView == null) {
        break missingId;
      }

      // Requires the root to be a RelativeLayout. Any other root type fails here with a
      // ClassCastException.
      return new ActivitySplashBinding((RelativeLayout) rootView, ivBackground, svgaView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
