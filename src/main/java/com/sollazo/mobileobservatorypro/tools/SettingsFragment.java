/*
 * Base dialog fragment holding a settings model, a host layout, a result listener and a fallback
 * context, each set through a setter that returns this so calls can be chained. getContext returns
 * the attached context, or the fallback while the fragment is detached.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;

import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;

public class SettingsFragment extends androidx.fragment.app.DialogFragment {

	public interface ResultListener
	{
		void onResult();
	}

	protected FragmentHost layout;
	protected DatePositionModel settings;
	protected Context fallbackContext;
	public ResultListener listener;

	@Override
	public Context getContext() {
		// super.getContext() is null while the fragment is detached; fallbackContext covers that
		// case and is null unless setFallbackContext was called.
		if (super.getContext() != null)
			return super.getContext();
		return fallbackContext;
	}

	public SettingsFragment setSettings(DatePositionModel settings)
	{
		this.settings = settings;
		return this;
	}

	public SettingsFragment setFallbackContext(Context context)
	{
		fallbackContext = context;
		return this;
	}

	public SettingsFragment setLayout(FragmentHost layout)
	{
		this.layout = layout;
		return this;
	}

	public SettingsFragment setListener(ResultListener listener) {
		this.listener = listener;
		return this;
	}
}
