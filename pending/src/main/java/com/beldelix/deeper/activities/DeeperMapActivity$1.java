/*
 * Shows or hides the activity's up and down scroll arrows to match the scroll position of an
 * ObservableScrollView. Both callbacks look up the same two arrow views on the activity and pick
 * one of four states: both GONE when the content fits, only down visible at the top, only up
 * visible at the bottom, and both visible in between.
 */
package com.beldelix.deeper.activities;

import android.view.View;
import android.widget.ScrollView;

import com.beldelix.deeper.ui.views.ObservableScrollView;

class DeeperMapActivity$1
  implements ObservableScrollView.ScrollViewListener
{
  final DeeperMapActivity activity;

  DeeperMapActivity$1(DeeperMapActivity activity)
  {
    this.activity = activity;
  }

  /**
   * The viewport height comes from the height parameter and the scroll offset is read from the
   * view; an empty scroll view hides both arrows without reading a child.
   */
  @Override
  public void onScrollChanged(ScrollView scrollView, int width, int height)
  {
    View upArrow = this.activity.findViewById(2131558748);
    View downArrow = this.activity.findViewById(2131558750);
    if (scrollView.getChildCount() == 0)
    {
      upArrow.setVisibility(8);
      downArrow.setVisibility(8);
    }
    else
    {
      // Example: a 1000 px child in a 400 px view hides up and shows down at scrollY 0, shows both
      // at 300, and hides down at exactly 600; INVISIBLE (4) keeps the arrow's layout space while
      // GONE (8) does not.
      int contentHeight = scrollView.getChildAt(0).getHeight();
      int scrollY = scrollView.getScrollY();
      // Arrows are hidden entirely when the content fits without scrolling
      if (contentHeight <= height)
      {
        upArrow.setVisibility(8);
        downArrow.setVisibility(8);
      }
      else if (scrollY == 0)
      {
        upArrow.setVisibility(4);
        downArrow.setVisibility(0);
      }
      else if (scrollY + height == contentHeight)
      {
        upArrow.setVisibility(0);
        downArrow.setVisibility(4);
      }
      else
      {
        upArrow.setVisibility(0);
        downArrow.setVisibility(0);
      }
    }
  }

  /**
   * Same four-state choice, but the height comes from the scroll view itself and the offset from
   * y; this path reads getChildAt(0) directly, so it expects the view to hold a child.
   */
  @Override
  public void updateScrollArrows(ScrollView scrollView, int x, int y)
  {
    View upArrow = this.activity.findViewById(2131558748);
    View downArrow = this.activity.findViewById(2131558750);
    int contentHeight = scrollView.getChildAt(0).getHeight();
    int viewHeight = scrollView.getHeight();
    if (contentHeight <= viewHeight)
    {
      upArrow.setVisibility(8);
      downArrow.setVisibility(8);
    }
    else if (y == 0)
    {
      upArrow.setVisibility(4);
      downArrow.setVisibility(0);
    }
    else if (viewHeight + y == contentHeight)
    {
      upArrow.setVisibility(0);
      downArrow.setVisibility(4);
    }
    else
    {
      upArrow.setVisibility(0);
      downArrow.setVisibility(0);
    }
  }
}
