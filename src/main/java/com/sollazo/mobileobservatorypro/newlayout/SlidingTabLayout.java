package com.sollazo.mobileobservatorypro.newlayout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.R;

/**
 * Horizontal tab strip for a pager; it scrolls so the selected tab stays in view and marks it as
 * selected.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/** Supplies colors for the tab strip. Set with {@link #setCustomTabColorizer(TabColorizer)}. */
	public interface TabColorizer {

		int getDividerColor(int position);

		int getIndicatorColor(int position);

	}

	/**
	 * Forwards pager callbacks to the strip and then to any listener set with
	 * setOnPageChangeListener.
	 */
	private class InternalPageListener implements androidx.viewpager.widget.ViewPager.OnPageChangeListener {

		private int scrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int tabCount = tabStrip.getChildCount();
			// Ignores positions outside the current tabs, which can happen before the strip is
			// filled.
			if ((tabCount == 0) || (position < 0) || (position >= tabCount)) { return; }

			tabStrip.onPageScrolled(position, positionOffset);

			View selectedTitle = tabStrip.getChildAt(position);
			// Scrolls in proportion to the swipe. Example: an offset of 0.5 on a 200 px tab gives
			// 100 px.
			int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
			scrollToTab(position, extraOffset);

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// The state is kept so that c only moves the strip while the pager is idle.
			scrollState = state;

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// 0: the pager is not scrolling
			if (scrollState == 0) {
				tabStrip.onPageScrolled(position, 0);
				scrollToTab(position, 0);
			}

			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

	}

	/**
	 * Maps a tapped tab to its index in the strip and selects that page.
	 */
	private class TabClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				if (v == tabStrip.getChildAt(i)) {
					viewPager.setCurrentItem(i);
					return;
				}
			}
		}

	}

	private boolean distributeEvenly = false;

	private final TabStrip tabStrip;

	private int tabTitleResId;

	private int tabLayoutResId;

	private androidx.viewpager.widget.ViewPager viewPager;

	private androidx.viewpager.widget.ViewPager.OnPageChangeListener pageChangeListener;

	/**
	 * 24 dp in pixels, kept left of the selected tab so the tab before it stays partly visible.
	 */
	private final int titleOffset;

	private View selectedTab = null;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setHorizontalScrollBarEnabled(false);

		// Make sure that the Tab Strips fills this View
		setFillViewport(true);

		// Example: at density 2.0 this gives 48 px.
		titleOffset = (int) (getResources().getDisplayMetrics().density * 24);

		tabStrip = new TabStrip(context);
		addView(tabStrip, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Create a default view to be used for tabs. */
	private TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);

		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setTypeface(Typeface.DEFAULT_BOLD);

		TypedValue outValue = new TypedValue();
		getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		textView.setBackgroundResource(outValue.resourceId);
		textView.setAllCaps(true);

		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);

		return textView;
	}

	/** Create the tabs in the tab layout, one per page of the pager's adapter. */
	private void populateTabStrip() {

		final androidx.viewpager.widget.PagerAdapter adapter = viewPager.getAdapter();
		final OnClickListener tabClickListener = new TabClickListener();

		// Clears the old selection before rebuilding so that no stale tab stays selected.
		clearSelection();
		selectedTab = null;

		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView tabTitleView = null;

			if (tabLayoutResId != 0) {
				// If there is a custom tab view layout id set, try and inflate it
				tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip, false);
				tabTitleView = (TextView) tabView.findViewById(tabTitleResId);
			}

			if (tabView == null) {
				tabView = createDefaultTabView(getContext());
			}

			// Falls back to the tab view itself when it is a TextView; if neither source gives a
			// TextView, setText throws.
			if (tabTitleView == null && TextView.class.isInstance(tabView)) {
				tabTitleView = (TextView) tabView;
			}

			tabTitleView.setText(adapter.getPageTitle(i));
			tabTitleView.setTextColor(getResources().getColorStateList(R.color.tab_text_color));

			tabView.setOnClickListener(tabClickListener);

			LinearLayout.LayoutParams rp;
			// With even distribution, weight 1 makes every tab share the width equally.
			if (distributeEvenly) {
				rp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rp.weight = 1;
			} else {
				rp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			tabStrip.addView(tabView, rp);
		}
	}

    private void clearSelection() {
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
    }

    /**
	 * Set the custom {@link TabColorizer} to be used.
	 *
	 * If you only require simple customisation then you can use {@link #setSelectedIndicatorColors(int...)} to achieve similar effects.
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.setColorizer(tabColorizer);
	}

	/** Sets whether all tab should have an equal width. */
	public SlidingTabLayout setDistributeEvenly(boolean evenly) {
		distributeEvenly = evenly;
		return this;
	}

	/**
	 * Sets the colors which should be used for the dividers between tabs.
	 *
	 * @param colors - a list of colors to be used.
	 */
	public void setDividerColors(int... colors) {
		tabStrip.setDividerColors(colors);
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            // Realigns the strip to the current page once attached, because scroll positions set
            // earlier may not apply.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

	/**
	 * Set a listener which will be invoked with the page changes of the view pager.
	 *
	 * @param listener listener instance
	 */
	public void setOnPageChangeListener(androidx.viewpager.widget.ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	/**
	 * Sets the colors which should be used to indicate the currently selected page.
	 *
	 * @param colors - a list of colors to be used.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.setSelectedIndicatorColors(colors);
	}

	private void scrollToTab(int tabIndex, int extraOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();
		if ((tabStripChildCount == 0) || (tabIndex < 0) || (tabIndex >= tabStripChildCount)) { return; }

		View selectedChild = tabStrip.getChildAt(tabIndex);

		if (selectedChild != null) {
            // Selection changes only when the strip is at rest, which prevents flicker during a
            // drag.
            if (extraOffset == 0 && selectedChild != selectedTab) {
                selectedChild.setSelected(true);
                clearSelection();
                selectedTab = selectedChild;
            }
			int targetScrollX = selectedChild.getLeft() + extraOffset;

			// The first tab at rest stays flush left; every other position keeps titleOffset of
			// margin.
			if (tabIndex > 0 || extraOffset > 0) {
				// If we're not at the first child and are mid-scroll, make sure we obey the offset
				targetScrollX -= titleOffset;
			}

			scrollTo(targetScrollX, 0);
		}
	}

	/**
	 * Set the pager whose pages are shown as tabs.
	 *
	 * @param viewPager to be set
	 */
	public void setViewPager(androidx.viewpager.widget.ViewPager viewPager) {
		// Removes the old tabs first so that setting a new pager or null never leaves stale tabs.
		tabStrip.removeAllViews();

		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new InternalPageListener());
			populateTabStrip();
		}
	}

}
