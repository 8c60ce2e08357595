package br.com.prilafen.tdjakes.bible.android.resources;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as
 * to the user's scroll progress.
 * <p>
 * The SlidingTab's colors can be set in code via the {@link #setSelectedIndicatorColors(int...)}
 * and {@link #setDividerColors(int...)} methods.
 */
public class SlidingTabLayout extends HorizontalScrollView {

  /**
   * Allows complete control over the colors drawn in the tab layout. Set with
   * {@link #setCustomTabColorizer(TabColorizer)}.
   */
  public interface TabColorizer {

    /**
     * @return return the color of the indicator used when {@code position} is selected.
     */
    int getIndicatorColor(int position);

    /**
     * @return return the color of the divider drawn to the right of {@code position}.
     */
    int getDividerColor(int position);

  }

  private int tabScrollOffset;
  private final SlidingTabStrip tabStrip;
  private int tabLayoutResId;
  private int tabTitleId;
  private int tabIconId;
  private ViewPager viewPager;
  private ViewPager.OnPageChangeListener pageChangeListener;
  private TabType tabType = TabType.TEXT;
  private Integer titleColor = Color.WHITE;

  public SlidingTabLayout(Context context) {
    this(context, null);
  }

  public SlidingTabLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Disable the Scroll Bar
    setHorizontalScrollBarEnabled(false);
    // Make sure that the Tab Strips fills this View
    setFillViewport(true);

    // 24dp kept to the left of the selected tab. At density 2 this is 48px.
    tabScrollOffset = (int) (getResources().getDisplayMetrics().density * 24);
    tabStrip = new SlidingTabStrip(context);
    addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Reapplies the scroll position for the current page after the view is reattached.
    if (viewPager != null) {
      scrollToTab(viewPager.getCurrentItem(), 0);
    }
  }

  /**
   * Set the custom {@link TabColorizer} to be used.
   * <p>
   * If you only require simple custmisation then you can use
   * {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)} to achieve
   * similar effects.
   */
  public void setCustomTabColorizer(TabColorizer tabColorizer) {
    tabStrip.setCustomTabColorizer(tabColorizer);
  }

  /**
   * Sets the colors to be used for the dividers drawn between the tabs.
   * <p>
   * For more advanced control over the divider colors, see
   * {@link #setCustomTabColorizer(TabColorizer)}
   */
  public void setDividerColors(int... colors) {
    tabStrip.setDividerColors(colors);
  }

  /**
   * Passes the fitting-children flag on to the tab strip.
   *
   * @param fittingChilren the flag to pass to the tab strip.
   */
  public void setFittingChildren(final boolean fittingChilren) {
    tabStrip.setEqualWidth(fittingChilren);
  }

  /**
   * Set the {@link ViewPager.OnPageChangeListener}. Used to listen for when a tab
   * changes or is scrolled.
   */
  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    this.pageChangeListener = listener;
  }

  /**
   * Sets the colors to be used for indicating the selected tab.
   */
  public void setSelectedIndicatorColors(int... colors) {
    tabStrip.setSelectedIndicatorColors(colors);
  }

  public void setTabType(TabType tabType) {
    this.tabType = tabType;
  }

  public void setTitleColor(int titleColor) {
    this.titleColor = titleColor;
  }

  /**
   * Set the {@link ViewPager} to use. The Adapter used on the ViewPager the title at each tab
   * position which the tab should have.
   */
  public void setViewPager(ViewPager viewPager) {
    // Old tabs are cleared first, so repeated calls do not duplicate them. Passing null leaves an
    // empty strip.
    tabStrip.removeAllViews();

    this.viewPager = viewPager;
    if (viewPager != null) {
      // This replaces any listener already on the pager. Other callers should use
      // setOnPageChangeListener on this class, whose listener receives every forwarded callback.
      viewPager.setOnPageChangeListener(new InternalPageChangeListener());
      populateTabStrip();
    }
  }

  /**
   * Create a default view to be used for tabs.
   */
  protected TextView createDefaultTabView(Context context) {
    TextView textView = new TextView(context);
    textView.setGravity(Gravity.CENTER);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    textView.setTypeface(Typeface.DEFAULT_BOLD);

    if (Build.VERSION.SDK_INT >= 11) {
      // If we're running on Honeycomb or newer, then we can use the Theme's
      // selectableItemBackground to ensure that the View has a pressed state
      TypedValue outValue = new TypedValue();
      getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
          outValue, true);
      textView.setBackgroundResource(outValue.resourceId);
    }

    if (Build.VERSION.SDK_INT >= 14) {
      // If we're running on ICS or newer, enable all-caps to match the Action Bar tab style
      textView.setAllCaps(true);
    }

    // 16dp on every side. At density 3 this is 48px.
    int padding = (int) (16 * getResources().getDisplayMetrics().density);
    textView.setPadding(padding, padding, padding, padding);
    if (titleColor != null) textView.setTextColor(titleColor);

    return textView;
  }

  protected ImageView createIconTabView(Context context) {
    ImageView imageView = new ImageView(context);

    if (Build.VERSION.SDK_INT >= 11) {
      // If we're running on Honeycomb or newer, then we can use the Theme's
      // selectableItemBackground to ensure that the View has a pressed state
      TypedValue outValue = new TypedValue();
      getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
          outValue, true);
      imageView.setBackgroundResource(outValue.resourceId);
    }
    int padding = (int) (16 * getResources().getDisplayMetrics().density);
    imageView.setPadding(padding, padding, padding, padding);

    return imageView;
  }

  private void populateTabStrip() {
    final androidx.viewpager.widget.PagerAdapter adapter = viewPager.getAdapter();
    final OnClickListener tabClickListener = new TabClickListener();

    // Tabs are added in index order, so child i of the strip stands for page i. TabClickListener
    // and the scroll code rely on this.
    for (int i = 0; i < adapter.getCount(); i++) {
      View tabView = null;
      TextView tabTitleView = null;
      ImageView tabIcon = null;

      if (tabLayoutResId != 0) {
        // If there is a custom tab layout resource ID set, try and inflate it
        tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip, false);
        tabTitleView = tabView.findViewById(tabTitleId);
        tabIcon = tabView.findViewById(tabIconId);
      }

      if (tabView == null) {
        // TabType has only TEXT and ICON, so one of these branches creates the view.
        if (tabType.equals(TabType.TEXT)) {
          tabView = createDefaultTabView(getContext());
        } else if (tabType.equals(TabType.ICON)) {
          tabView = createIconTabView(getContext());
        }
      }

      if (tabTitleView == null && TextView.class.isInstance(tabView)) {
        tabTitleView = (TextView) tabView;
      }

      if (tabTitleView != null) {
        tabTitleView.setText(adapter.getPageTitle(i));
      } else if (TextView.class.isInstance(tabView)) {
        TextView tv = (TextView) tabView;
        tv.setText(adapter.getPageTitle(i));
      }

      if (tabIcon != null) {
        // The drawable is looked up by name: "ic_" followed by the same text used for titles.
        // getIdentifier returns 0 when no such drawable exists.
        tabIcon.setImageResource(getDrawableId("ic_" + adapter.getPageTitle(i).toString()));
      } else if (ImageView.class.isInstance(tabView)) {
        ImageView iv = (ImageView) tabView;
        iv.setImageResource(getDrawableId("ic_" + adapter.getPageTitle(i).toString()));
      }

      tabView.setOnClickListener(tabClickListener);

      tabStrip.addView(tabView);
    }
  }

  private int getDrawableId(String drawableName) {
    return getResources().getIdentifier(drawableName, "drawable", getContext().getPackageName());
  }

  private void scrollToTab(int tabIndex, int positionOffset) {
    final int tabStripChildCount = tabStrip.getChildCount();
    // Pages without a matching tab, for example before population, are ignored.
    if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
      return;
    }

    View selectedChild = tabStrip.getChildAt(tabIndex);
    if (selectedChild != null) {
      int targetScrollX = selectedChild.getLeft() + positionOffset;

      // The first tab at rest scrolls to exactly its left edge. For a later tab at left 300px with
      // a 48px offset, the target is 252px.
      if (tabIndex > 0 || positionOffset > 0) {
        // If we're not at the first child and are mid-scroll, make sure we obey the offset
        targetScrollX -= tabScrollOffset;
      }

      scrollTo(targetScrollX, 0);
    }
  }

  /**
   * Enum for setting tab type.
   *
   * @see #setTabType(SlidingTabLayout.TabType)
   */
  public enum TabType {
    TEXT, ICON
  }

  /**
   * Updates the strip first, then forwards each callback to pageChangeListener when one is set.
   */
  private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
    private int scrollState;

    // Called while the page is being scrolled
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      int tabStripChildCount = tabStrip.getChildCount();
      if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
        return;
      }

      tabStrip.setScrollPosition(position, positionOffset);

      View selectedTitle = tabStrip.getChildAt(position);
      // Follows the swipe. An offset of 0.5 on a 200px tab adds 100px.
      int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
      scrollToTab(position, extraOffset);

      if (pageChangeListener != null) {
        pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
    }

    // Called when the scroll state changes
    @Override
    public void onPageScrollStateChanged(int state) {
      scrollState = state;

      if (pageChangeListener != null) {
        pageChangeListener.onPageScrollStateChanged(state);
      }
    }

    // Called when a page becomes selected
    @Override
    public void onPageSelected(int position) {
      // During a swipe the scroll callback already moves the indicator. When idle, for example on
      // a jump without swiping, this is the only update.
      if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
        tabStrip.setScrollPosition(position, 0f);
        scrollToTab(position, 0);
      }

      if (pageChangeListener != null) {
        pageChangeListener.onPageSelected(position);
      }
    }
  }

  private class TabClickListener implements OnClickListener {
    @Override
    public void onClick(View view) {
      // Matches the clicked view by identity. A view that is not in the strip changes nothing.
      for (int i = 0; i < tabStrip.getChildCount(); i++) {
        if (view == tabStrip.getChildAt(i)) {
          viewPager.setCurrentItem(i);
          return;
        }
      }
    }
  }

}
