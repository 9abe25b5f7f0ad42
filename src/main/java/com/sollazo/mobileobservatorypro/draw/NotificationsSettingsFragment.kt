/*
 * Shows a dialog where the user turns event notifications on or off, chooses whether their
 * location follows the device, and picks a fixed location otherwise. onCreateDialog builds the
 * view and fills the lateinit fields and datePosition, so it must run before onResume, which uses
 * them. The notification location is read from PreferencesDatabase as GeoLocation JSON, defaulting
 * to the current device location. If that JSON fails to parse, it is passed through
 * LegacyPrefs.renameLegacyKeys and parsed again. OK copies the location, language and per-event
 * switches from shared preferences into the database and then enables the NotificationScheduler;
 * if notifications are unchecked, OK disables it instead.
 */
package com.sollazo.mobileobservatorypro.draw

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.sollazo.mobileobservatorypro.ClockSettings
import com.sollazo.mobileobservatorypro.DatePosition
import com.sollazo.mobileobservatorypro.GeoLocation
import com.sollazo.mobileobservatorypro.LocationHolder
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.activities.LocationListActivity
import com.sollazo.mobileobservatorypro.database.PreferencesDatabase
import com.sollazo.mobileobservatorypro.newlayout.NotificationScheduler
import com.sollazo.mobileobservatorypro.preferences.PreferencesNotifications
import com.sollazo.mobileobservatorypro.tools.NightLayout
import com.sollazo.mobileobservatorypro.tools.SettingsFragment

class NotificationsSettingsFragment : SettingsFragment() {

    /**
     * Default shared preferences, assigned in onCreate; they hold the activation and
     * follow-location flags and are the source of every value copied into the database on OK.
     */
    private lateinit var sharedPrefs: SharedPreferences
    private lateinit var cbNotificationActivated: CheckBox
    private lateinit var cbFollowLocation: CheckBox
    private lateinit var rlFollowLocation: RelativeLayout
    /**
     * Assigned in onCreateDialog and force-unwrapped in onResume, so it must not be read before
     * the dialog is built.
     */
    private var locationTextView: TextView? = null
    /**
     * Created in onCreateDialog and updated in onResume; its GeoLocation is what OK saves and what
     * the change-location button sends out.
     */
    private lateinit var datePosition: DatePosition
    /**
     * Called only from the cancel listener (back press or touch outside), not from the No or OK
     * buttons.
     */
    var listener2: OnButtonClickedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The retained instance keeps the fields and the unsaved checkbox state across
        // configuration changes; onDestroyView relies on this flag.
        setRetainInstance(true)

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    }

    override fun onDestroyView() {
        val dialog = getDialog()
        // Clearing the dismiss message stops the retained fragment's dialog from being dismissed
        // when its view is torn down during a configuration change.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        Log.d("NotificationsSettingsFragment", "onResume")
        super.onResume()
        // Defaults to true, so with no stored value the location follows the device and the
        // manual-location row is hidden.
        val followLocationValue = sharedPrefs.getBoolean(LocationListActivity.followLocationNotificationKey, true)
        cbFollowLocation.setChecked(followLocationValue)
        if(followLocationValue){
            rlFollowLocation.setVisibility(View.GONE)
        }
        else{
            rlFollowLocation.setVisibility(View.VISIBLE)
        }
        // Re-reading the stored location on each resume picks up any value written to the
        // preference while another activity, such as the location list, was on top.
        val gson = com.google.gson.Gson()
        val currentLocation = LocationHolder.getInstance(context, false).getLocation()
        val defaultLocStr = gson.toJson(currentLocation)
        // The default is the current device location as JSON, so a missing key still yields a
        // usable location.
        val locString = PreferencesDatabase.getInstance(context).getPreference(LocationListActivity.notificationLocationPreferenceKey, defaultLocStr)

        // Fall back to the legacy stored format if the JSON cannot be parsed directly
        var geoLocation = try {
            gson.fromJson(locString, GeoLocation::class.java)
        } catch (_: Exception) {
            val migrated = com.sollazo.mobileobservatorypro.LegacyPrefs.renameLegacyKeys(locString)
            try {
                gson.fromJson(migrated, GeoLocation::class.java)
            } catch (_: Exception) {
                null
            }
        }

        // If both parse attempts fail, null is passed straight to setGeoLocation.
        datePosition.setGeoLocation(geoLocation)
        locationTextView!!.setText(datePosition.getGeoName())
        Log.d("NotificationsSettingsFragment", "onResume "+datePosition.getGeoName())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the on-screen state, which may differ from the saved preference. onCreateDialog
        // reads it back under the same key after recreation.
        outState.putBoolean("cbNotificationActivated.isChecked", cbNotificationActivated.isChecked)
    }

    @SuppressLint("CutPasteId")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context, R.style.MyDialogFragmentStyle)

        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.notifications_settings_dialog_fragment, null)
        builder.setTitle(R.string.Notifications)
        // This one editor is shared by the follow-location listener and the OK handler. The flag
        // below is set to false every time the dialog is built.
        val editor = sharedPrefs.edit()
        editor.putBoolean("launchAskToActivateDialogPreference", false)
        editor.apply()

        cbNotificationActivated =
            view.findViewById(R.id.checkBoxActivated)
        var notificationCheckBoxChecked = false
        // On a fresh start the persisted flag is used; after recreation the unsaved checkbox state
        // saved in onSaveInstanceState wins.
        if (savedInstanceState == null) {
            notificationCheckBoxChecked = sharedPrefs.getBoolean("NOTIFICATION_ACTIVATED_PREFERENCE", false)
        } else {
            notificationCheckBoxChecked = savedInstanceState.getBoolean("cbNotificationActivated.isChecked")
        }
        cbNotificationActivated.setChecked(notificationCheckBoxChecked)
        // Keeps the checkbox label in step with its state; the click listener below repeats this
        // on each toggle.
        if (cbNotificationActivated.isChecked()) {
            cbNotificationActivated.setText(context!!.getString(R.string.NotificationsActivated))
        } else {
            cbNotificationActivated.setText(context!!.getString(R.string.NotificationsDisabled))
        }

        cbNotificationActivated.setOnClickListener(
            object: View.OnClickListener{
                override fun onClick(v: View) {
                    if (cbNotificationActivated.isChecked()) {
                        cbNotificationActivated.setText(context!!.getString(R.string.NotificationsActivated))
                    } else {
                        cbNotificationActivated.setText(context!!.getString(R.string.NotificationsDisabled))
                    }
                }
            }
        )
        cbFollowLocation =
            view.findViewById(R.id.checkBoxFollowLocation)
        rlFollowLocation =
            view.findViewById(R.id.relativeLayoutLocation)

        cbFollowLocation.setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(v: View) {
                    if (cbFollowLocation.isChecked()) {
                        rlFollowLocation.setVisibility(View.GONE)
                    } else {
                        rlFollowLocation.setVisibility(View.VISIBLE)
                    }
                    // The follow-location choice is saved at once with apply, so dismissing with
                    // No or cancel does not undo it.
                    editor.putBoolean(LocationListActivity.followLocationNotificationKey, cbFollowLocation.isChecked())
                    editor.apply()
                }
            }
        )

        locationTextView =
            view.findViewById(R.id.textViewLocation)

        // Stored notification location, defaulting to the current location
        val gson = com.google.gson.Gson()
        val currentLocation = LocationHolder.getInstance(context, false).getLocation()
        val defaultLocStr = gson.toJson(currentLocation)
        val database = PreferencesDatabase.getInstance(context)
        val locString = database.getPreference(LocationListActivity.notificationLocationPreferenceKey, defaultLocStr)

        // Same parse-then-migrate chain as onResume, run here so the dialog has a location before
        // its first resume.
        var geoLocation = try {
            gson.fromJson(locString, GeoLocation::class.java)
        } catch (_: Exception) {
            val migrated = com.sollazo.mobileobservatorypro.LegacyPrefs.renameLegacyKeys(locString)
            try {
                gson.fromJson(migrated, GeoLocation::class.java)
            } catch (_: Exception) {
                null
            }
        }

        val clockSettings = ClockSettings.getInstance(context)
        // datePosition is first built here with the clock settings; onResume later only replaces
        // its GeoLocation.
        datePosition = DatePosition(clockSettings, geoLocation)
        locationTextView!!.setText(datePosition.getGeoName())

        view.findViewById<View>(R.id.buttonChangeLocation).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sends the location currently shown as JSON, plus a true flag under
                // notificationLocationKey to mark the request as being for notifications.
                val geoLocationJson = com.google.gson.Gson().toJson(datePosition.getGeoLocation())
                val i = Intent(context, LocationListActivity::class.java)
                i.putExtra(LocationListActivity.currentGeoLocationKey, geoLocationJson)
                i.putExtra(LocationListActivity.notificationLocationKey,
                    true
                )
                startActivity(i)
            }
        })

        
        (view.findViewById<View>(R.id.buttonNo) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        (view.findViewById<View>(R.id.buttonOk) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val context = context!!
                val notificationScheduler = NotificationScheduler(context)
                // Only the checked branch writes anything to the database; the unchecked branch
                // leaves the stored location and event switches as they were.
                if (cbNotificationActivated.isChecked()) {
                    val saveJson = com.google.gson.Gson().toJson(datePosition.getGeoLocation())
                    // commit writes the shared editor synchronously before values are read from
                    // sharedPrefs for the copy.
                    editor.commit()
                    database.setPreference(LocationListActivity.notificationLocationPreferenceKey, saveJson)
                    // The language is copied with "default" as the fallback when shared
                    // preferences lack it.
                    database!!.setPreference("preferenceLanguage", sharedPrefs.getString("preferenceLanguage", "default"))
                    // Each event-type switch is handed from sharedPrefs to the database with true
                    // as the given default, one call per key.
                    database!!.importBooleanPreference(
                        sharedPrefs,
                        "preferenceShowNotificationsEventSmallestSeparation",
                        true
                    )
                    database!!.importBooleanPreference(
                        sharedPrefs,
                        "preferenceShowNotificationsEventMoonPhases",
                        true
                    )
                    database!!.importBooleanPreference(
                        sharedPrefs,
                        "preferenceShowNotificationsEventConjunctionMoon",
                        true
                    )
                    database!!.importBooleanPreference(
                        sharedPrefs,
                        "preferenceShowNotificationsEventMoonOther",
                        true
                    )
                    database!!.importBooleanPreference(
                        sharedPrefs,
                        "preferenceShowNotificationsEventConjunctionPlanets",
                        true
                    )
                    database!!.importBooleanPreference(
                        sharedPrefs,
                        "preferenceShowNotificationsEventPlanetaryConstellations",
                        true
                    )
                    database!!.importBooleanPreference(
                        sharedPrefs,
                        "preferenceShowNotificationsEventStationary",
                        true
                    )
                    database!!.importBooleanPreference(
                        sharedPrefs,
                        "preferenceShowNotificationsEventPeroApogee",
                        true
                    )
                    database!!.importBooleanPreference(
                        sharedPrefs,
                        "preferenceShowNotificationsEventPerAphelion",
                        true
                    )
                    database!!.importBooleanPreference(
                        sharedPrefs,
                        "preferenceShowNotificationsEventBrilliance",
                        true
                    )
                    database!!.importBooleanPreference(
                        sharedPrefs,
                        "preferenceShowNotificationsEventMaxElongation",
                        true
                    )
                    database!!.importBooleanPreference(
                        sharedPrefs,
                        "preferenceShowNotificationsEventSunRiseSet",
                        true
                    )
                    database!!.importBooleanPreference(
                        sharedPrefs,
                        "preferenceShowNotificationsEventMorningEveningVisibility",
                        true
                    )
                    database!!.importBooleanPreference(
                        sharedPrefs,
                        "preferenceShowNotificationsEventOppositionStarsConstellations",
                        true
                    )
                    database!!.importBooleanPreference(
                        sharedPrefs,
                        "preferenceShowNotificationsEventMeteorShowers",
                        true
                    )
                    database!!.importBooleanPreference(
                        sharedPrefs,
                        "preferenceShowNotificationsEventISS",
                        true
                    )
                    // Reads the stored location back for the log, giving an empty string if it is
                    // absent.
                    Log.d(
                        "NotificationsSettingsFragment:datePosition sql",
                        database!!.getPreference(LocationListActivity.notificationLocationPreferenceKey, "")
                    )
                    // Enabling happens only after all database writes above, so the scheduler is
                    // started after the location and switches are stored.
                    notificationScheduler.enableNotifications(childFragmentManager, true)
                } else {
                    notificationScheduler.disableNotifications(childFragmentManager, true)
                }
                // Reached in both branches, so OK always closes the dialog.
                dismiss()
            }
        })

        (view.findViewById<View>(R.id.buttonPreferences) as Button).setOnClickListener(object : View.OnClickListener {
            // Opens the per-event notification preferences screen; the dialog stays open
            // underneath.
            override fun onClick(v: View) {
                val i = Intent(context, PreferencesNotifications::class.java)
                context!!.startActivity(i)
            }
        })

        builder.setView(view)
        val dialog = builder.create()

        // Touching outside counts as a cancel, so it runs the listener below, unlike the No and OK
        // buttons.
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                // The listener is optional; with none set, cancelling only dismisses.
                if (listener2 != null) {
                    listener2!!.onButtonClicked()
                }
                dismiss()
            }
        })

        // Attached after create() and before the dialog is returned, so it applies to the dialog
        // from its first display.
        val nightLayout = NightLayout(requireContext(), null)
        nightLayout.attachToDialog(dialog)

        return dialog
    }

    /**
     * Callback that newInstance stores in listener2; it is invoked when the dialog is cancelled.
     */
    interface OnButtonClickedListener {
        fun onButtonClicked()
    }

    companion object Factory {
        private val REQUEST_CODE = 1234

        /**
         * Stores the listener in a field rather than in the arguments, hands myContext to
         * setFallbackContext, and attaches an empty arguments bundle.
         */
        fun newInstance(myContext: Context, onButtonClickedListener: OnButtonClickedListener): NotificationsSettingsFragment {
            val frag = NotificationsSettingsFragment()
            frag.listener2 = onButtonClickedListener
            frag.setFallbackContext(myContext)
            frag.setArguments(Bundle())
            return frag
        }
    }
}
