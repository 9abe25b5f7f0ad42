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
import com.sollazo.mobileobservatorypro.tools.ConfirmDialog;
import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.mobileobservatorypro.tools.SettingsFragment;

public class PreferencesDialogFragment extends SettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	private MenuItem notificationsItem, positionItem;

	private SharedPreferences preferences;
	
	/**
	 * Applies a font scale to the app resources; scaledDensity is recomputed as scale times
	 * density, e.g. 1.2 × 2.0 = 2.4.
	 */
	private void updateFontScale(Configuration configuration, float fontScale) {
		configuration.fontScale = fontScale;
		DisplayMetrics metrics= I().getResources().getDisplayMetrics();
	    WindowManager wm=(WindowManager)I().getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(metrics);
	    metrics.scaledDensity = configuration.fontScale * metrics.density;
	    I().getResources().updateConfiguration(configuration, metrics);
	}

	/**
	 * Settings are passed by setter, so they are not in the arguments bundle.
	 */
	public static PreferencesDialogFragment newInstance(DatePositionModel settings) {
		PreferencesDialogFragment fragment = new PreferencesDialogFragment();
		fragment.setSettings(settings);
		Bundle args = new Bundle();
		fragment.G1(args);
		return fragment;
	}

	private void updatePositionItem() {
		positionItem.setItem(R.drawable.ic_my_location, I().getString(R.string.CurrentLocation), settings.getDateTime().getGeoLocation().getLabel(I(),false));
	}

	@Override
	public void A0(Bundle savedInstanceState) {
		super.A0(savedInstanceState);
		N1(true);
		preferences = PreferenceManager.getDefaultSharedPreferences(I());
		// Registered here and again on resume; unregistered only in Q0.
		preferences.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void H0() {
		final Dialog dialog = Z1();
		// Clearing the dismiss message keeps the dialog from being dismissed when its view is torn
		// down while retained.
		if (dialog != null && Z()) {
			dialog.setDismissMessage(null);
		}
		super.H0();
	}

	@Override
	public void Q0() {
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.Q0();
	}

	@Override
	public void V0() {
		super.V0();
		updatePositionItem();
		preferences.registerOnSharedPreferenceChangeListener(this);
		// Widens the window to wrap its content each time the dialog resumes, since the builder
		// does not set this.
		WindowManager.LayoutParams params = Z1().getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    Z1().getWindow().setAttributes(params);
	}

	@Override
	public Dialog b2(Bundle state) {
		super.b2(state);
		AlertDialog.Builder builder = new AlertDialog.Builder(I(), R.style.MyDialogFragmentStyle);
		LayoutInflater inflater = A().getLayoutInflater();
		View view = inflater.inflate(R.layout.preferences_dialog, null);
		MenuItem fontSizeItem = (MenuItem) view.findViewById(R.id.menuItemPreferencesFontSize);
		MenuItem generalSettingsItem = (MenuItem) view.findViewById(R.id.menuItemPreferencesGeneral);
		notificationsItem = (MenuItem) view.findViewById(R.id.menuItemPreferencesNotifications);
		MenuItem backupPreferencesItem = (MenuItem) view.findViewById(R.id.menuItemPreferencesBackupRestore);
		MenuItem eventsItem = (MenuItem) view.findViewById(R.id.menuItemPreferencesEvents);
		MenuItem defaultItem = (MenuItem) view.findViewById(R.id.menuItemPreferencesRestoreDefaultSettings);
		MenuItem downloadItem = (MenuItem) view.findViewById(R.id.menuItemDownloads);
		builder.setTitle(R.string.Settings);
		positionItem = (MenuItem) view.findViewById(R.id.menuItemPreferencesPosition);
		// Needs settings set via newInstance, since it reads the current geo location.
		updatePositionItem();
		fontSizeItem.setResourceItem(R.drawable.ic_label, R.string.FontSizeLabels, R.string.FontSizeLabelsDescription);
		generalSettingsItem.setResourceItem(R.drawable.ic_action_settings, R.string.GeneralSettings, R.string.GeneralSettingsDescription);
		downloadItem.setResourceItem(R.drawable.ic_action_download, R.string.Downloads, R.string.DownloadsDescription);
		eventsItem.setResourceItem(R.drawable.ic_action_settings, R.string.Events, R.string.EventsSettingsDescription);

		int notificationStringID = preferences.getBoolean(
		"NOTIFICATION_ACTIVATED_PREFERENCE", false) ? R.string.NotificationsEnabledTitle
				: R.string.NotificationsDisabledTitle;
		notificationsItem.setResourceItem(R.drawable.ic_notifications, R.string.Notifications, notificationStringID);
		backupPreferencesItem.setResourceItem(R.drawable.ic_save, R.string.BackupRestore,R.string.BackupRestorePreferencesDescription);
		defaultItem.setResourceItem(-1, R.string.RestoreDefaultSettings, -1);

		positionItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View currentView) {		           
				 Intent _intent = new Intent(PreferencesDialogFragment.this.A(), LocationListActivity.class);
				 String serializedGeoLocation=new c.a.b.f_2().r(settings.getDateTime().getGeoLocation());
				 _intent.putExtra(LocationListActivity.Companion.getExtraKey(), serializedGeoLocation);
				 // Request code 2 identifies this result in the host activity.
				 A().startActivityForResult(_intent, 2); }
		});

		downloadItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View currentView) {
				DownloadCataloguesDialog.newInstance(settings).withDatePosition(settings.getDateTime()).g2(W(), "DownloadCataloguesDialogFragment");
			}
		});
		fontSizeItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SkyViewFontSizeDialogFragment.newInstance().g2(W(), "FontSizeChooserDialogFragment");
			}
		});
		startActivityOnClick(I(), generalSettingsItem, Preferences.class);
		startActivityOnClick(I(), eventsItem, PreferencesEvents.class);
		backupPreferencesItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				BackupRestoreDialogFragment.newInstance().g2(W(), "RestoreSaveSettingsDialogFragment");
			}
		});
		notificationsItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				final NotificationScheduler ns = new NotificationScheduler(I());
				NotificationsSettingsFragment.Companion.create(I(), new NotificationsSettingsFragment.OnButtonClickedListener() {
					@Override
					public void onButtonClicked() {
					}
				}).g2(P(), "NotificationsSettingsDialogFragment");
			}
		});
		// Restored preferences are only applied when the restore overwrote existing values; backup
		// completion needs no action.
		BackupRestoreHelper.BackupRestoreCallback callback = new BackupRestoreHelper.BackupRestoreCallback() {
			@Override
			public void onBackupFinished(boolean success, Context context) {
			}

			@Override
			public void onRestoreFinished(boolean success, boolean overwrite, Context context) {
				if (overwrite) {
					BackupRestoreHelper.Companion.applyPreferences(context, success);
				}
			}
		};
		defaultItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ConfirmDialog.showOverwriteConfirm(I(), callback, I().getString(R.string.Preferences));
			}
		});

		builder.setView(view);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		NightLayout people = new NightLayout(I(), null);
		people.attachToDialog(dialog);
		return dialog;
	}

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
		// Recreates the host activity so font and other preference changes take effect across its
		// views.
		A().recreate();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Font scale and the notification label are refreshed on any preference change, whatever
		// key changed; the scale defaults to 1.
		float fontScale = prefs.getFloat("GeneralFontSize", 1.f);
		updateFontScale(I().getResources().getConfiguration(), fontScale);
		int notificationStringID = prefs.getBoolean("NOTIFICATION_ACTIVATED_PREFERENCE", false) ? R.string.NotificationsEnabledTitle : R.string.NotificationsDisabledTitle;
		notificationsItem.setResourceItem(R.drawable.ic_notifications, R.string.Notifications, notificationStringID);
	}

}
