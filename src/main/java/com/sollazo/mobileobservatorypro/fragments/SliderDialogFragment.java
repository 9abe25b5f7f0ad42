/*
 * Shows one or more sky-view settings sections as a full-width, undimmed dialog at the bottom of
 * the screen. Callers create it with newInstance, then call setItems and optionally
 * setDatePosition, which write serialized sections and the date into the argument bundle.
 * onCreateDialog reads these back through readItem and adds one view per section. When the view is
 * destroyed, each shown section is told to re-read the default shared preferences. The fields hold
 * the sections read in onCreateDialog, and items stays null when only currentItem is shown.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.mobileobservatorypro.tools.SettingsFragment;
import com.sollazo.skyview.BooleanSetting;
import com.sollazo.skyview.ObjectPathType;
import com.sollazo.skyview.SettingsSection;
import com.sollazo.skyview.SkyViewSettingsGroup;
import com.sollazo.skyview.SliderSetting;
import com.sollazo.skyview.SpinnerPreference;

import java.io.Serializable;
import java.util.Objects;

public class SliderDialogFragment extends SettingsFragment {
	SettingsSection currentItem;
	SettingsSection[] items;

	/**
	 * Restores a section by the class name stored under key_classname. Only the five listed
	 * section classes are recognised; any other name, or a missing one, yields null, and later
	 * calls on that section would then throw.
	 */
	private SettingsSection readItem(Bundle bundle, String key_classname, String key_item) {
		SettingsSection item;
		final String className = bundle.getString(key_classname);
		if (Objects.equals(BooleanSetting.class.getName(), className)) {
			item = (BooleanSetting) bundle.getSerializable(key_item);
		} else if (Objects.equals(ObjectPathType.class.getName(), className)) {
			item = (ObjectPathType) bundle.getSerializable(key_item);
		} else if (Objects.equals(SkyViewSettingsGroup.class.getName(), className)) {
			item = (SkyViewSettingsGroup) bundle.getSerializable(key_item);
		} else if (Objects.equals(SpinnerPreference.class.getName(), className)) {
			item = (SpinnerPreference) bundle.getSerializable(key_item);
		} else if (Objects.equals(SliderSetting.class.getName(), className)) {
			item = (SliderSetting) bundle.getSerializable(key_item);
		} else {
			item = null;
		}
		return item;
	}

	/**
	 * The empty argument bundle is set up front so that setItems and setDatePosition can add to
	 * it. Both must run before the dialog is shown, because onCreateDialog reads everything from
	 * the arguments.
	 */
	public static SliderDialogFragment newInstance(Context context) {
		final SliderDialogFragment frag = new SliderDialogFragment();
		frag.setFallbackContext(context);
		frag.setArguments(new Bundle());
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, 0);
		setRetainInstance(true);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroyView() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// This follows the same single-or-many rule as onCreateDialog: with no extra items only
		// currentItem is refreshed, otherwise each listed item is and currentItem is not.
		if (items == null) {
			currentItem.onPreferencesChanged(preferences);
		} else {
			for (final SettingsSection item : items) {
				item.onPreferencesChanged(preferences);
			}
		}

		final Dialog dialog = getDialog();
		// For a retained fragment, clearing the dismiss message stops the dialog's teardown from
		// dismissing the fragment, which outlives its view.
		if ((dialog != null) && (getRetainInstance() == true)) {
			dialog.setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Builds fresh section copies from the arguments, separate from the fields, using the same
		// keys and the same NumItems rule as onCreateDialog.
		final SettingsSection currentItem = readItem(getArguments(), "ClassName", "currentItem");
		SettingsSection[] items;
		final int count = getArguments().getInt("NumItems");
		if (count == 0) {
			items = null;
		} else {
			items = new SettingsSection[count];
			for (int i = 0; i < items.length; i++) {
				items[i] = readItem(getArguments(), "class" + Integer.toString(i), "item" + Integer.toString(i));
			}
		}

		if (items == null) {
			currentItem.onDismiss();
		} else {
			for (final SettingsSection item : items) {
				item.onDismiss();
			}
		}

		NightLayout nightLayout = new NightLayout(getContext(), null);
		nightLayout.attachToDialog(getDialog());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		currentItem = readItem(getArguments(), "ClassName", "currentItem");

		// When NumItems is 0, items stays null and only currentItem gets a row.
		final int count = getArguments().getInt("NumItems");
		if (count == 0) {
			items = null;
		} else {
			items = new SettingsSection[count];
			for (int i = 0; i < items.length; i++) {
				items[i] = readItem(getArguments(), "class" + Integer.toString(i), "item" + Integer.toString(i));
			}
		}

		final DatePosition datePosition = getArguments().getParcelable("datePosition");
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);
		final View layout = getActivity().getLayoutInflater().inflate(R.layout.preferences_slider_nospinner, null);
		final LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.linearLayout);
		final TextView title = (TextView) layout.findViewById(R.id.title);
		final TextView subTitle = (TextView) layout.findViewById(R.id.subTitle);

		title.setText(currentItem.getTitleRes());
		// A subtitle resource of 0 or less means there is none, so the view is hidden instead of
		// being left empty.
		if (currentItem.getSubtitleRes() > 0) {
			subTitle.setText(currentItem.getSubtitleRes());
		} else {
			subTitle.setVisibility(View.GONE);
		}

		dialogBuilder.setView(layout);

		final AlertDialog dialog = dialogBuilder.create();

		linearLayout.removeAllViews();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				// The third argument is true when several items are listed. The sixth is true only
				// for the last row: with three items, only i == 2 gets it.
				linearLayout.addView(items[i].createView(getContext(), dialog, true, getFragmentManager(), datePosition, i == (items.length - 1), null));
			}
		} else {
			linearLayout.addView(currentItem.createView(getContext(), dialog, false, getFragmentManager(), datePosition, true, null));
		}

		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		params.dimAmount = 0f;
		dialog.getWindow().setAttributes(params);

		final Window window = dialog.getWindow();
		// Not touch modal: touches outside the dialog's bounds go to the window behind instead of
		// being swallowed.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		return dialog;
	}

	public SliderDialogFragment setDatePosition(DatePosition datePosition) {
		Bundle bundle = getArguments();
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putParcelable("datePosition", datePosition);
		setArguments(bundle);
		return this;
	}

	/**
	 * Stores currentItem under ClassName and currentItem, and extra item N under classN and itemN.
	 * For example, two extras give NumItems 2 and the keys class0, item0, class1 and item1. Each
	 * section must be Serializable, or the cast throws ClassCastException. Called with no extras,
	 * the varargs array is empty, NumItems is 0 and only currentItem is shown.
	 */
	public SliderDialogFragment setItems(SettingsSection currentItem, SettingsSection... items) {
		Bundle bundle = getArguments();
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("ClassName", currentItem.getClass().getName());
		bundle.putSerializable("currentItem", (Serializable) currentItem);

		if (items == null) {
			bundle.putInt("NumItems", 0);
		} else {
			bundle.putInt("NumItems", items.length);
			int i = 0;
			for (final SettingsSection item : items) {
				bundle.putString("class" + Integer.toString(i), item.getClass().getName());
				bundle.putSerializable("item" + Integer.toString(i), (Serializable) item);
				i++;
			}
		}

		setArguments(bundle);
		return this;
	}
}
