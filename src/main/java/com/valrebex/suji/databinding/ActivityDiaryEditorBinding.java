/*
 * Binds the diary editor screen, whose root ConstraintLayout holds a ViewPager2, a toolbar, a
 * bottom area, text views for align, image, paper, share and time, and a paper picker made of an
 * overlay, a horizontal scroller, an items row and a RecyclerView. inflate builds the tree from
 * the editor layout and delegates to bind. bind resolves sixteen child IDs in alphabetical order
 * and stops at the first null, reporting that ID in a NullPointerException. The root is exposed
 * twice, through getRoot() and through rootLayout, and both refer to the same object.
 */
package com.valrebex.suji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.valrebex.suji.R;

public final class ActivityDiaryEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout btnAction;

  @NonNull
  public final TextView btnAlign;

  @NonNull
  public final FrameLayout btnDone;

  @NonNull
  public final TextView btnImage;

  @NonNull
  public final TextView btnPaper;

  @NonNull
  public final TextView btnShare;

  @NonNull
  public final TextView btnTime;

  @NonNull
  public final FrameLayout layoutBottom;

  @NonNull
  public final LinearLayout layoutBottomContainer;

  @NonNull
  public final LinearLayout layoutPaperItems;

  @NonNull
  public final FrameLayout layoutPaperOverlay;

  @NonNull
  public final LinearLayout layoutToolbar;

  @NonNull
  public final RecyclerView recyclerViewPaper;

  /**
   * This is the same object as rootView. bind fills it by casting the root rather than by an ID
   * lookup, so it has no missing-view case of its own.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final HorizontalScrollView scrollViewPaper;

  @NonNull
  public final TextView tvActionButton;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * This private constructor is called only from bind, and only after every argument has been
   * found non-null.
   */
  private ActivityDiaryEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout btnAction, @NonNull TextView btnAlign, @NonNull FrameLayout btnDone,
      @NonNull TextView btnImage, @NonNull TextView btnPaper, @NonNull TextView btnShare,
      @NonNull TextView btnTime, @NonNull FrameLayout layoutBottom,
      @NonNull LinearLayout layoutBottomContainer, @NonNull LinearLayout layoutPaperItems,
      @NonNull FrameLayout layoutPaperOverlay, @NonNull LinearLayout layoutToolbar,
      @NonNull RecyclerView recyclerViewPaper, @NonNull ConstraintLayout rootLayout,
      @NonNull HorizontalScrollView scrollViewPaper, @NonNull TextView tvActionButton,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnAlign = btnAlign;
    this.btnDone = btnDone;
    this.btnImage = btnImage;
    this.btnPaper = btnPaper;
    this.btnShare = btnShare;
    this.btnTime = btnTime;
    this.layoutBottom = layoutBottom;
    this.layoutBottomContainer = layoutBottomContainer;
    this.layoutPaperItems = layoutPaperItems;
    this.layoutPaperOverlay = layoutPaperOverlay;
    this.layoutToolbar = layoutToolbar;
    this.recyclerViewPaper = recyclerViewPaper;
    this.rootLayout = rootLayout;
    this.scrollViewPaper = scrollViewPaper;
    this.tvActionButton = tvActionButton;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiaryEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiaryEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters even though attach is false here. With attachToParent
    // true, parent must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.activity_diary_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiaryEditorBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes its ID into id first, so a break out of this block leaves id naming the
    // view that was not found.
    missingId: {
      id = R.id.btnAction;
      FrameLayout btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btnAlign;
      TextView btnAlign = ViewBindings.findChildViewById(rootView, id);
      if (btnAlign == null) {
        break missingId;
      }

      id = R.id.btnDone;
      FrameLayout btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btnImage;
      TextView btnImage = ViewBindings.findChildViewById(rootView, id);
      if (btnImage == null) {
        break missingId;
      }

      id = R.id.btnPaper;
      TextView btnPaper = ViewBindings.findChildViewById(rootView, id);
      if (btnPaper == null) {
        break missingId;
      }

      id = R.id.btnShare;
      TextView btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.btnTime;
      TextView btnTime = ViewBindings.findChildViewById(rootView, id);
      if (btnTime == null) {
        break missingId;
      }

      id = R.id.layoutBottom;
      FrameLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.layoutBottomContainer;
      LinearLayout layoutBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomContainer == null) {
        break missingId;
      }

      id = R.id.layoutPaperItems;
      LinearLayout layoutPaperItems = ViewBindings.findChildViewById(rootView, id);
      if (layoutPaperItems == null) {
        break missingId;
      }

      id = R.id.layoutPaperOverlay;
      FrameLayout layoutPaperOverlay = ViewBindings.findChildViewById(rootView, id);
      if (layoutPaperOverlay == null) {
        break missingId;
      }

      id = R.id.layoutToolbar;
      LinearLayout layoutToolbar = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbar == null) {
        break missingId;
      }

      id = R.id.recyclerViewPaper;
      RecyclerView recyclerViewPaper = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPaper == null) {
        break missingId;
      }

      // Because the cast happens here, a root that is not a ConstraintLayout throws
      // ClassCastException before scrollViewPaper, tvActionButton and viewPager are looked up.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.scrollViewPaper;
      HorizontalScrollView scrollViewPaper = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewPaper == null) {
        break missingId;
      }

      id = R.id.tvActionButton;
      TextView tvActionButton = ViewBindings.findChildViewById(rootView, id);
      if (tvActionButton == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView is cast again for the private root field, which yields the same reference already
      // held in rootLayout.
      return new ActivityDiaryEditorBinding((ConstraintLayout) rootView, btnAction, btnAlign,
          btnDone, btnImage, btnPaper, btnShare, btnTime, layoutBottom, layoutBottomContainer,
          layoutPaperItems, layoutPaperOverlay, layoutToolbar, recyclerViewPaper, rootLayout,
          scrollViewPaper, tvActionButton, viewPager);
    }
    // getResourceName gives the package:type/name form of the failed ID. For example, if viewPager
    // alone were absent, every earlier lookup would pass and the message would name viewPager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
