/*
 * Expandable menu section: clicking the top MenuItem shows or hides a LinearLayout of sub items
 * and, when opening, scrolls the section into view. Each sub item opens an object list fragment
 * through the FragmentHost, built for its ObjectListType and the current DatePositionModel.
 * setModel and setMyFragmentManager must be called before any sub item is clicked, since the click
 * handlers read both fields when they run. items and subItemsLayout are shared with subclasses
 * that add their own entries.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.sollazo.mobileobservatorypro.ObjectListBuilder;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;

import java.util.ArrayList;
import java.util.List;

public class SubMenuStructure extends RelativeLayout {
  protected MenuItem topItem;
  LinearLayout subItemsLayout;
  private ScrollView scrollView = null;
  final Context context;
  private DatePositionModel model;
  private FragmentHost fragmentManager;
  final List<MenuItem> items = new ArrayList<MenuItem>();

  /**
   * Every added item goes both into items and into the visible layout, in the order it was added.
   */
  private void addItem(int icon, String title, String subTitle, int background, android.view.View.OnClickListener onClickListener, int id) {
    final SubMenuItem subMenuItem = new SubMenuItem(context, null);
    subMenuItem.setItem(icon, title, subTitle);
    if (background > 0)
      subMenuItem.setBackground(background);

    subMenuItem.setOnClickListener(onClickListener);
    subMenuItem.setId(id);

    items.add(subMenuItem);
    subItemsLayout.addView(subMenuItem);

  }

  public void addOption(int icon, int title, int subTitle, final ObjectListBuilder.ObjectListType type, int background) {
    View.OnClickListener onClickListener = new View.OnClickListener() {
      public void onClick(View view) {
        // The fragment is built at click time, so a later setModel affects later clicks.
        fragmentManager.showFragment(ObjectListBuilder.createListFragment(context, type, model, fragmentManager), 0);
      }

    };

    // A negative subtitle id, for example -1, is replaced by the empty string resource so
    // getString gets a valid id.
    if (subTitle < 0)
      subTitle = R.string.EmptyString;

    addItem(icon, context.getString(title), context.getString(subTitle), background, onClickListener, -1);
  }

  public void addStringItem(int icon, String title, String subTitle, final ObjectListBuilder.ObjectListType type, int background) {
    View.OnClickListener onClickListener = new View.OnClickListener() {
      public void onClick(View view) {
        fragmentManager.showFragment(ObjectListBuilder.createListFragment(context, type, model, fragmentManager), 0);
      }
    };

    addItem(icon, title, subTitle, background, onClickListener, -1);
  }

  private void initViews() {

    LayoutInflater.from(context).inflate(R.layout.sub_menu_structure, this);

    topItem = (MenuItem) findViewById(R.id.menuItemTop);
    subItemsLayout = (LinearLayout) findViewById(R.id.linearLayoutSubItems);

    topItem.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (subItemsLayout.getVisibility() == View.GONE) {
          subItemsLayout.setVisibility(View.VISIBLE);
          if (scrollView != null) {
            // Posting waits until layout has placed the newly shown items; the scroll then brings
            // this section's top into view.
            scrollView.post(new Runnable() {
              @Override
              public void run() {
                scrollView.smoothScrollTo(0, getTop());
              }
            });
          }
        }
        else
          subItemsLayout.setVisibility(View.GONE);
      }
    });
  }

  public SubMenuStructure(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    // The views are inflated in the constructor, so topItem and subItemsLayout exist before a
    // subclass constructor body runs.
    initViews();
  }

  public void setTopItem(int icon, int title, int subTitle, int background) {
    topItem.setResourceItem(icon, title, subTitle);
    // A background is applied only when its id is positive; 0 or a negative value keeps the
    // default.
    if (background > 0)
      topItem.setBackground(background);
  }

  public void setModel(DatePositionModel model) {
    this.model = model;
  }

  public void setMyFragmentManager(FragmentHost myFragmentManager) {
    this.fragmentManager = myFragmentManager;
  }

  public void setScrollView(ScrollView scrollView) {
    this.scrollView = scrollView;
  }

}
