/*
 * Shows a dialog for choosing the sky view's general font size from seven preset scales and saves
 * the chosen index in the default shared preferences under the GeneralFontSize key. onCreate pins
 * the system font scale to 1, so each radio button's preview text is scaled by its own factor
 * alone. onDestroy puts the saved system scale back. onCreateDialog builds the chooser and
 * preselects the stored index, with 3 (scale 1.0) as the default. Select writes the checked
 * button's tag, while Cancel or a touch outside closes the dialog without saving.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.mobileobservatorypro.tools.SettingsFragment;
import com.sollazo.skyview.SliderSetting;

public class SkyViewFontSizeDialogFragment extends SettingsFragment {
	/**
	 * The index into this array is the value stored in preferences and the tag on each radio
	 * button, so 0..6 are the only valid indices and the default index 3 maps to 1.0.
	 */
	public final static float[] fontScales = { 0.7F, 0.8F, 0.9F, 1.0F, 1.1F,
			1.2F, 1.3F };

	/**
	 * Holds the system font scale read in onCreate so that onDestroy can restore it.
	 */
	private float savedFontScale = 1F;

	public static SkyViewFontSizeDialogFragment newInstance() {

		// Arguments
		Bundle args = new Bundle();

		// Create fragment
		SkyViewFontSizeDialogFragment fragment = new SkyViewFontSizeDialogFragment();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Tags the button with its index, applies the base text style, then multiplies the resulting
	 * pixel size by fontScales[tag]. For example, 40 px with tag 0 becomes 28 px. The tag must be
	 * 0..6 or the array lookup throws.
	 */
	private void setupRadioButton(View view, int idString, int tag) {
		RadioButton rb = view.findViewById(idString);
		rb.setTag(tag);
		rb.setTextAppearance(getContext(),R.style.TextViewNormal);
		Configuration c = getContext().getResources().getConfiguration();
		rb.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				rb.getTextSize()
						* fontScales[((Integer) rb.getTag()).intValue()]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Forces the system font scale to 1 and recomputes scaledDensity, so the previews reflect
		// fontScales alone and not the user's system setting. Note that this changes the shared
		// Resources configuration until onDestroy puts the previous scale back.
		Configuration c = getContext().getResources().getConfiguration();
		savedFontScale = c.fontScale;
		c.fontScale = 1F;

		DisplayMetrics m = getContext().getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(m);
		// With fontScale forced to 1, scaledDensity equals density, so sp-based text sizes ignore
		// the user's system font setting while this fragment lives.
		m.scaledDensity = (c.fontScale * m.density);

		getContext().getResources().updateConfiguration(c, m);
	}

	@Override
	public void onDestroy() {
		Configuration c = getContext().getResources().getConfiguration();
		// Restores the scale captured in onCreate and recomputes scaledDensity from it, mirroring
		// the steps in onCreate.
		c.fontScale = savedFontScale;
		DisplayMetrics m = getContext().getResources().getDisplayMetrics();
		m.scaledDensity = (c.fontScale * m.density);
		getContext().getResources().updateConfiguration(c, m);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Dialog dialog = this.getDialog();
		// For a retained fragment, clears the dialog's dismiss message so that destroying the view
		// does not deliver it.
		if (dialog != null && this.getRetainInstance())
			dialog.setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		// The Dialog returned by the super call is discarded; this builder produces the dialog
		// actually returned.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.MyDialogFragmentStyle);

		View view = getActivity().getLayoutInflater().inflate(
				R.layout.font_size_chooser, null);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

		setupRadioButton(view, R.id.fontSize0, 0);
		setupRadioButton(view, R.id.fontSize1, 1);
		setupRadioButton(view, R.id.fontSize2, 2);
		setupRadioButton(view, R.id.fontSize3, 3);
		setupRadioButton(view, R.id.fontSize4, 4);
		setupRadioButton(view, R.id.fontSize5, 5);
		setupRadioButton(view, R.id.fontSize6, 6);

		Button buttonCancel = view.findViewById(R.id.buttonCancel);
		Button buttonSelect = view.findViewById(R.id.buttonSelect);

		final RadioGroup radioButtonGroup = view
				.findViewById(R.id.radioButtonGroup);

		// The stored value must be a valid child index; if nothing is stored, index 3 (scale 1.0)
		// is checked.
		RadioButton rb = (RadioButton) radioButtonGroup.getChildAt(prefs
				.getInt(SliderSetting.GeneralFontSize.getKey(),3));
		rb.setChecked(true);

		// Buttons
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SkyViewFontSizeDialogFragment.this.dismiss();
			}
		});
		buttonSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(SliderSetting.GeneralFontSize.getKey(),
						(Integer) view.findViewById(
								radioButtonGroup.getCheckedRadioButtonId())
								.getTag());
				// commit writes synchronously, so preference listeners see the new size before the
				// dialog closes.
				editor.commit();
				SkyViewFontSizeDialogFragment.this.dismiss();
			}
		});

		builder.setView(view);

		AlertDialog alert = builder.create();
		// A touch outside dismisses like Cancel, with nothing written.
		alert.setCanceledOnTouchOutside(true);
		new NightLayout(getContext(), null).attachToDialog(alert);

		return alert;

	}
}
