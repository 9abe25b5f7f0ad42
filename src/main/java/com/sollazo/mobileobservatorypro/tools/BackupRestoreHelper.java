/*
 * Shows a two-item dialog for one store: Backup calls the store's revertOptions and Restore its
 * applyOptions, both with the application context and the six flags fixed by newInstance. The
 * callback then gets the outcome together with the dialog's context. The static helpers show
 * toasts for those outcomes and save or replace the default shared preferences as a serialized
 * HashMap in the external file that FileUtil names. The fields are set only by newInstance and are
 * not in the arguments bundle, so an instance the system builds from the no-argument constructor
 * has no store, and its items do nothing.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.OptionsListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import me.drakeet.support.toast.ToastCompat;

/**
 * Dialog asking whether to back up or restore one store (an OptionsListener): backup calls its
 * revertOptions, restore its applyOptions, each with the six flags given, and the callback hears
 * the result. Also saves and restores the app's shared preferences as a file next to the other
 * backups.
 */
public class BackupRestoreHelper extends DialogFragment {

	public interface BackupRestoreCallback {
		void onBackupFinished(boolean success, Context context);

		/** overwrite is true when the restore replaced the existing values. */
		void onRestoreFinished(boolean success, boolean overwrite, Context context);
	}

	/**
	 * Name passed to FileUtil.getExternalFile by both the backup and the restore of the
	 * preferences.
	 */
	private static final String PREFERENCES_BACKUP_FILE = "shared_preferences_backup.bin";

	/** Classes that may appear in the preferences backup file. */
	private static final Set<String> PREFERENCES_BACKUP_CLASSES = new HashSet<>(Arrays.asList(
			"java.util.HashMap", "java.util.HashSet", "java.lang.String", "java.lang.Number",
			"java.lang.Boolean", "java.lang.Integer", "java.lang.Long", "java.lang.Float"));

	private OptionsListener options;
	private BackupRestoreCallback callback;
	private String title;
	/**
	 * Passed to the store in order, flag1 to flag6, for both backup and restore.
	 */
	private final boolean[] flags = new boolean[6];

	/**
	 * Used by the framework to recreate the fragment; an instance made this way has null options
	 * and callback.
	 */
	public BackupRestoreHelper() {
	}

	public static BackupRestoreHelper newInstance(OptionsListener options, BackupRestoreCallback callback, String title,
			boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
		BackupRestoreHelper helper = new BackupRestoreHelper();
		helper.options = options;
		helper.callback = callback;
		helper.title = title;
		helper.flags[0] = flag1;
		helper.flags[1] = flag2;
		helper.flags[2] = flag3;
		helper.flags[3] = flag4;
		helper.flags[4] = flag5;
		helper.flags[5] = flag6;
		// The store and callback cannot be kept across recreation, so the instance is retained.
		helper.setRetainInstance(true);
		return helper;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Context context = requireContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogFragmentStyle);
		builder.setTitle(context.getString(R.string.BackupRestore) + (title != null ? ": " + title : ""));
		builder.setItems(new CharSequence[]{context.getString(R.string.Backup), context.getString(R.string.Restore)},
				(dialog, which) -> {
					// The store works with the application context, while the callback receives
					// the dialog's context captured above.
					Context appContext = context.getApplicationContext();
					if (options == null)
						return;
					// which is the item index: 0 is Backup, 1 is Restore.
					if (which == 0) {
						boolean success = options.revertOptions(appContext, flags[0], flags[1], flags[2], flags[3], flags[4], flags[5]);
						if (callback != null)
							callback.onBackupFinished(success, context);
					} else {
						// The restore result is passed as both success and overwrite, so a failed
						// restore is always reported as not having overwritten anything.
						boolean success = options.applyOptions(appContext, flags[0], flags[1], flags[2], flags[3], flags[4], flags[5]);
						if (callback != null)
							callback.onRestoreFinished(success, success, context);
					}
				});
		AlertDialog dialog = builder.create();
		// A tap outside closes the dialog without calling the store or the callback.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public static void showBackupResult(Context context, String title, boolean success) {
		// BackupSaved is formatted with the title; the failure text takes no argument.
		ToastCompat.makeText(context, success ? context.getString(R.string.BackupSaved, title)
				: context.getString(R.string.BackupFailed), android.widget.Toast.LENGTH_LONG).show();
	}

	public static void showRestoreResult(Context context, boolean success) {
		ToastCompat.makeText(context, success ? context.getString(R.string.RestoreDone)
				: context.getString(R.string.RestoreFailed), android.widget.Toast.LENGTH_LONG).show();
	}

	/**
	 * Called once a restore or reset has replaced the stored preferences (the views listening to
	 * the preferences have already been told of each change): reports the outcome to the user.
	 */
	public static void applyPreferences(Context context, boolean success) {
		showRestoreResult(context, success);
	}

	/** Writes all default shared preferences to the external backup file. */
	static boolean backupSharedPreferences(Context context) {
		File file = FileUtil.getExternalFile(context, PREFERENCES_BACKUP_FILE);
		if (file == null)
			return false;
		// FileOutputStream truncates an existing backup, so each backup replaces the previous one;
		// any failure, including one during serialization, returns false.
		try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file))) {
			// The values are copied into a HashMap so the object written is of a class that the
			// restore accepts.
			os.writeObject(new HashMap<String, Object>(PreferenceManager.getDefaultSharedPreferences(context).getAll()));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Replaces the default shared preferences with those in the external backup file. */
	@SuppressWarnings("unchecked")
	static boolean restoreSharedPreferences(Context context) {
		File file = FileUtil.getExternalFile(context, PREFERENCES_BACKUP_FILE);
		if (file == null || !file.exists())
			return false;
		// resolveClass is asked for every class descriptor in the stream, superclasses included,
		// which is why Number is listed for the boxed Integer, Long and Float; any other class or
		// a proxy makes readObject throw InvalidClassException, and the restore returns false.
		try (ObjectInputStream is = new ObjectInputStream(new FileInputStream(file)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!PREFERENCES_BACKUP_CLASSES.contains(desc.getName()))
					throw new InvalidClassException(desc.getName(), "Unexpected class in preferences backup");
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in preferences backup");
			}
		}) {
			// The cast is unchecked: a file whose root object is another accepted class, such as a
			// String, fails here with ClassCastException and is caught below.
			Map<String, Object> values = (Map<String, Object>) is.readObject();
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			// The editor's changes take effect only on commit, and clear runs only after the file
			// has been read, so a failure before commit leaves the stored preferences as they
			// were.
			editor.clear();
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				Object value = entry.getValue();
				String key = entry.getKey();
				// Values of any other type are skipped, and a Set is stored as a string set
				// without its elements being checked.
				if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
				else if (value instanceof Integer) editor.putInt(key, (Integer) value);
				else if (value instanceof Long) editor.putLong(key, (Long) value);
				else if (value instanceof Float) editor.putFloat(key, (Float) value);
				else if (value instanceof String) editor.putString(key, (String) value);
				else if (value instanceof Set) editor.putStringSet(key, (Set<String>) value);
			}
			// Returns commit's result, which is false when writing to storage failed.
			return editor.commit();
		} catch (Exception e) {
			return false;
		}
	}
}
