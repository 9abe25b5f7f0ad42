/*
 * Builds a sliding menu panel as a RelativeLayout that inflates a layout taken from a styled
 * attribute, binds its menu, submenu and button views by id, and moves between two states with
 * ViewAnimations slides. Collapsed, the submenu is gone, the menu scroll view slides out and the
 * menu button slides in; a button click reverses the menu and button slides. When there is no
 * button or it is disabled, the whole view slides along with the menu instead.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.StyleableIds;
import com.sollazo.mobileobservatorypro.tools.ViewAnimations;

import java.util.HashMap;

public class DropDownMenu extends RelativeLayout {
	private ScrollView menuScrollView;
	private ScrollView subMenuScrollView;

	private LinearLayout menuLayout;
	private LinearLayout subMenuLayout;
	private ImageView menuButton;

	private final HashMap<Integer, ?> cache = new HashMap<>();
	private boolean expanded = false;
	private DropDownMenuListener listener;
	private boolean menuButtonEnabled = true;

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Set defaults.
		int inflatedLayout = R.layout.drop_down_menu;

		// Read the layout from the style.
		TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.attrIdSet050);
		if (ta != null) {
			// Index 0 is the first attribute in StyleableIds.attrIdSet050; an unset attribute
			// keeps the default layout.
			inflatedLayout = ta.getResourceId(0, R.layout.drop_down_menu);
		}
		ta.recycle();

		setResourceFile(inflatedLayout);
		// ViewGroups skip onDraw by default, so this turns drawing back on.
		setWillNotDraw(false);
	}

	private void hideSubMenu() {
		subMenuScrollView.setVisibility(View.GONE);
	}

	private void onMenuButtonClicked() {
		// Without a usable button, the whole view and the menu slide in so the menu stays
		// reachable.
		if (menuButton == null || !menuButtonEnabled) {
			ViewAnimations.slideInRight(getContext(), this);
			ViewAnimations.slideInRight(getContext(), menuScrollView);
			return;
		}

		ViewAnimations.slideInRight(getContext(), menuScrollView);
		ViewAnimations.slideOutRight(getContext(), menuButton);
	}

	private void setResourceFile(int layoutId) {
		LayoutInflater.from(getContext()).inflate(layoutId, this);

		menuLayout = findViewById(R.id.linearLayoutMenu);
		subMenuLayout = findViewById(R.id.linearLayoutSubMenu);
		menuButton = findViewById(R.id.imageViewMenu);
		menuScrollView = findViewById(R.id.scrollViewMenu);
		subMenuScrollView = findViewById(R.id.scrollViewSubMenu);

		// The flag is still true here during construction, so any inflated button starts the view
		// collapsed and gets a click listener.
		if (menuButton != null && menuButtonEnabled) {
			showSubMenu();

			menuButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onMenuButtonClicked();
				}
			});
		}
	}

	public void showSubMenu() {
		if (menuButton == null || !menuButtonEnabled) {
			hideSubMenu();
			ViewAnimations.slideOutRight(getContext(), this);
			ViewAnimations.slideOutRight(getContext(), menuScrollView);
			return;
		}

		hideSubMenu();
		ViewAnimations.slideOutRight(getContext(), menuScrollView);
		ViewAnimations.slideInRight(getContext(), menuButton);
	}

	public void setDropDownMenuListener(DropDownMenuListener listener) {
		this.listener = listener;
	}

	public void setMenuButtonEnabled(boolean menuButtonEnabled) {
		this.menuButtonEnabled = menuButtonEnabled;
		// With the flag now false, onMenuButtonClicked takes its no-button branch and slides the
		// view and menu in before the button is hidden; passing true only stores the flag.
		if (!menuButtonEnabled) {
			onMenuButtonClicked();
			if (menuButton != null) {
				menuButton.setVisibility(View.GONE);
			}
		}
	}

	public interface DropDownMenuListener {

	}
}
