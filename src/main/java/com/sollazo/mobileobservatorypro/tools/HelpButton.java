/*
 * An ImageButton that registers itself as its own click listener. onClick first hands the tap to
 * an OnHelpClickListener if one is set; otherwise it shows the page in helpResourceId in an
 * HtmlDialogFragment, but only when a page is set and the button lives in a FragmentActivity.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import com.sollazo.mobileobservatorypro.HtmlDialogFragment;
import com.sollazo.mobileobservatorypro.R;

/**
 * Help icon in a section header. A tap runs the listener when one is set, otherwise it opens the
 * help page (a raw HTML resource) in a dialog.
 */
public class HelpButton extends ImageButton implements View.OnClickListener {

	/**
	 * Replaces the help page with an action of the caller.
	 */
	public interface OnHelpClickListener {
		void onHelpClick();
	}

	/**
	 * Raw resource of the help page; 0 or less means none.
	 */
	private int helpResourceId = -1;
	/**
	 * A set listener takes precedence over the help page, and setting it back to null brings the
	 * page back.
	 */
	private OnHelpClickListener onHelpClickListener;

	public HelpButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A later setOnClickListener call on this button replaces this registration, and then
		// neither the listener nor the help page is used.
		setOnClickListener(this);
	}

	public int getHelpResourceId() {
		return helpResourceId;
	}

	public void setHelpResourceId(int helpResourceId) {
		this.helpResourceId = helpResourceId;
	}

	public void setOnHelpButtonClickedListener(OnHelpClickListener listener) {
		this.onHelpClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (onHelpClickListener != null) {
			onHelpClickListener.onHelpClick();
			return;
		}
		// The dialog needs a fragment manager, so it is only shown from an activity context.
		if (helpResourceId <= 0 || !(getContext() instanceof FragmentActivity)) {
			return;
		}
		// The dialog is added to the activity's support fragment manager under the tag
		// "HelpDialogFragment".
		HtmlDialogFragment.newInstance(getContext().getString(R.string.Help), 0, helpResourceId, null)
				.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "HelpDialogFragment");
	}
}
