/*
 * Shows a settings menu dialog whose rows open sub-dialogs or preference activities, and keeps the
 * app font scale and the notification row's subtitle in step with shared preference changes.
 * onCreate registers this fragment as a change listener on the default SharedPreferences.
 * onCreateDialog then inflates the layout, labels each row and wires its click. onResume refreshes
 * the location row, re-registers the listener and sizes the window to wrap its content, while
 * onPause unregisters the listener. Every dismissal of the dialog recreates the host activity.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.activities.LocationListActivity;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.fragments.SkyViewFontSizeDialogFragment;
import com.sollazo.mobileobservatorypro.newlayout.NotificationScheduler;
import com.sollazo.mobileobservatorypro.preferences.Preferences;
import com.sollazo.mobileobservatorypro.preferences.PreferencesEvents;
import com.sollazo.mobileobservatorypro.tools.BackupRestoreHelper;
import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.mobileobservatorypro.tools.SettingsFragment;

public class PreferencesDialogFragment extends SettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Both rows are kept as fields because their text is rewritten after creation: the position
	 * row on every resume, the notification row on every preference change.
	 */
	private MenuItem notificationsItem, positionItem;

	/**
	 * Set in onCreate, so every lifecycle method below that touches it relies on onCreate having
	 * run first.
	 */
	private SharedPreferences preferences;
	
	/**
	 * Writes the scale into the given configuration, refreshes the display metrics from the
	 * default display, and sets scaledDensity to fontScale times density before pushing both back
	 * into the resources; for example, fontScale 1.2 at density 2.0 gives scaledDensity 2.4, so
	 * sp-sized text grows by 20%.
	 */
	private void updateFontScale(Configuration configuration, float fontScale) {
		configuration.fontScale = fontScale;
		DisplayMetrics metrics= getContext().getResources().getDisplayMetrics();
	    WindowManager wm=(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(metrics);
	    metrics.scaledDensity = configuration.fontScale * metrics.density;
	    getContext().getResources().updateConfiguration(configuration, metrics);
	}

	/**
	 * The settings model must be attached before the dialog is built, because updatePositionItem
	 * and several click handlers read it; the arguments bundle is left empty.
	 */
	public static PreferencesDialogFragment newInstance(DatePositionModel settings) {
		PreferencesDialogFragment fragment = new PreferencesDialogFragment();
		fragment.setSettings(settings);
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Requires positionItem, which is only assigned in onCreateDialog; the subtitle is the label
	 * of the geolocation in the model's current date-time.
	 */
	private void updatePositionItem() {
		positionItem.setItem(R.drawable.ic_my_location, getContext().getString(R.string.CurrentLocation), settings.getDateTime().getGeoLocation().formatLabel(getContext(),false));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance survives configuration changes, which is why onDestroyView clears
		// the dismiss message.
		setRetainInstance(true);
		preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		preferences.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onDestroyView() {
		final Dialog dialog = getDialog();
		// For a retained fragment, clearing the dismiss message keeps the teardown of its view
		// from delivering the dialog's dismiss callback, which would otherwise reach onDismiss and
		// recreate the activity.
		if (dialog != null && getRetainInstance()) {
			dialog.setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the location label each time the dialog comes back to the foreground, for
		// example after the location list started from the position row has closed.
		updatePositionItem();
		preferences.registerOnSharedPreferenceChangeListener(this);
		// The dialog window exists by this point, so its width and height can both be switched to
		// wrap content.
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    getDialog().getWindow().setAttributes(params);
	}

	@Override
	public Dialog onCreateDialog(Bundle state) {
		// The dialog from the superclass is discarded; a styled AlertDialog is built here instead.
		super.onCreateDialog(state);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated without a parent; the view reaches the dialog later through builder.setView.
		View view = inflater.inflate(R.layout.preferences_dialog, null);
		MenuItem fontSizeItem = (MenuItem) view.findViewById(R.id.menuItemPreferencesFontSize);
		MenuItem generalSettingsItem = (MenuItem) view.findViewById(R.id.menuItemPreferencesGeneral);
		notificationsItem = (MenuItem) view.findViewById(R.id.menuItemPreferencesNotifications);
		MenuItem backupPreferencesItem = (MenuItem) view.findViewById(R.id.menuItemPreferencesBackupRestore);
		MenuItem eventsItem = (MenuItem) view.findViewById(R.id.menuItemPreferencesEvents);
		MenuItem defaultItem = (MenuItem) view.findViewById(R.id.menuItemPreferencesRestoreDefaultSettings);
		MenuItem downloadItem = (MenuItem) view.findViewById(R.id.menuItemDownloads);
		builder.setTitle(R.string.Settings);
		// Must be assigned before the next call, which dereferences it.
		positionItem = (MenuItem) view.findViewById(R.id.menuItemPreferencesPosition);
		updatePositionItem();
		fontSizeItem.setResourceItem(R.drawable.ic_label, R.string.FontSizeLabels, R.string.FontSizeLabelsDescription);
		generalSettingsItem.setResourceItem(R.drawable.ic_action_settings, R.string.GeneralSettings, R.string.GeneralSettingsDescription);
		downloadItem.setResourceItem(R.drawable.ic_action_download, R.string.Downloads, R.string.DownloadsDescription);
		eventsItem.setResourceItem(R.drawable.ic_action_settings, R.string.Events, R.string.EventsSettingsDescription);

		// A missing flag counts as false and selects the disabled title.
		int notificationStringID = preferences.getBoolean(
		"NOTIFICATION_ACTIVATED_PREFERENCE", false) ? R.string.NotificationsEnabledTitle
				: R.string.NotificationsDisabledTitle;
		notificationsItem.setResourceItem(R.drawable.ic_notifications, R.string.Notifications, notificationStringID);
		backupPreferencesItem.setResourceItem(R.drawable.ic_save, R.string.BackupRestore,R.string.BackupRestorePreferencesDescription);
		defaultItem.setResourceItem(-1, R.string.RestoreDefaultSettings, -1);

		positionItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View currentView) {		           
				 // The current geolocation travels to the list as Gson JSON under the activity's
				 // extra key; the request is started on the hosting activity, so the result with
				 // code 2 goes to that activity, not to this fragment.
				 Intent _intent = new Intent(PreferencesDialogFragment.this.getActivity(), LocationListActivity.class);
				 String serializedGeoLocation=new com.google.gson.Gson().toJson(settings.getDateTime().getGeoLocation());
				 _intent.putExtra(LocationListActivity.Companion.getExtraKey(), serializedGeoLocation);
				 getActivity().startActivityForResult(_intent, 2); }
		});

		downloadItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View currentView) {
				// The downloads dialog receives both the settings model and its current date-time.
				DownloadCataloguesDialog.newInstance(settings).withDatePosition(settings.getDateTime()).show(getParentFragmentManager(), "DownloadCataloguesDialogFragment");
			}
		});
		fontSizeItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SkyViewFontSizeDialogFragment.newInstance().show(getParentFragmentManager(), "FontSizeChooserDialogFragment");
			}
		});
		// The general and events rows launch their preference screens through the static helper
		// below.
		startActivityOnClick(getContext(), generalSettingsItem, Preferences.class);
		startActivityOnClick(getContext(), eventsItem, PreferencesEvents.class);
		backupPreferencesItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				BackupRestoreDialogFragment.newInstance().show(getParentFragmentManager(), "RestoreSaveSettingsDialogFragment");
			}
		});
		notificationsItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				final NotificationScheduler ns = new NotificationScheduler(getContext());
				// The listener passed here does nothing; the notification subtitle is refreshed
				// through onSharedPreferenceChanged instead.
				NotificationsSettingsFragment.Factory.newInstance(getContext(), new NotificationsSettingsFragment.OnButtonClickedListener() {
					@Override
					public void onButtonClicked() {
					}
				}).show(getParentFragmentManager(), "NotificationsSettingsDialogFragment");
			}
		});
		// Backup completion is ignored; a restore applies preferences only when it overwrote them,
		// passing its success flag on.
		BackupRestoreHelper.BackupRestoreCallback callback = new BackupRestoreHelper.BackupRestoreCallback() {
			@Override
			public void onBackupFinished(boolean success, Context context) {
			}

			@Override
			public void onRestoreFinished(boolean success, boolean overwrite, Context context) {
				if (overwrite) {
					BackupRestoreHelper.applyPreferences(context, success);
				}
			}
		};
		defaultItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hands the callback above to the overwrite confirmation, so a confirmed restore
				// of defaults ends in onRestoreFinished.
				ConfirmDialog.showOverwriteConfirm(getContext(), callback, getContext().getString(R.string.Preferences));
			}
		});

		builder.setView(view);
		AlertDialog dialog = builder.create();
		// Tapping outside closes the dialog, which also reaches onDismiss.
		dialog.setCanceledOnTouchOutside(true);
		NightLayout people = new NightLayout(getContext(), null);
		people.attachToDialog(dialog);
		return dialog;
	}

	/**
	 * Static, so the listener captures only the context and target class; each click builds a
	 * fresh explicit Intent and starts it from that context.
	 */
	private static void startActivityOnClick(final Context context, View component, final Class<?> cls) {
		component.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, cls);
				context.startActivity(intent);
			}
		});
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Rebuilds the host activity after every dismissal, so its views are recreated under
		// whatever settings changed in the meantime.
		getActivity().recreate();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Runs for any key, whichever changed: the font scale (1.0 when unset) is reapplied and
		// the notification subtitle is re-chosen.
		float fontScale = prefs.getFloat("GeneralFontSize", 1.f);
		updateFontScale(getContext().getResources().getConfiguration(), fontScale);
		int notificationStringID = prefs.getBoolean("NOTIFICATION_ACTIVATED_PREFERENCE", false) ? R.string.NotificationsEnabledTitle : R.string.NotificationsDisabledTitle;
		notificationsItem.setResourceItem(R.drawable.ic_notifications, R.string.Notifications, notificationStringID);
	}

}
