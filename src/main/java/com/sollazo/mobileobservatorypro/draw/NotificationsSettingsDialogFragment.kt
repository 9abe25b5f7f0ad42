/*
 * Shows a dialog that asks the user to enable notifications, lets them choose whether
 * notifications follow the device location or a stored one, and records a "don't show again"
 * choice. newInstance packs the preference key and hide flag into the arguments; show() reads them
 * early and skips showing entirely when the stored choice says not to. onCreateDialog builds the
 * view, loads the notification location from PreferencesDatabase into datePosition, falling back
 * to the current location's JSON, and wires the buttons. onResume reloads the same data so a
 * location picked in LocationListActivity appears on return. The Yes button writes the location,
 * language and event toggles to the database before asking NotificationScheduler to enable
 * notifications.
 */
package com.sollazo.mobileobservatorypro.draw

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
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
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.sollazo.mobileobservatorypro.ClockSettings
import com.sollazo.mobileobservatorypro.DatePosition
import com.sollazo.mobileobservatorypro.GeoLocation
import com.sollazo.mobileobservatorypro.LegacyPrefs
import com.sollazo.mobileobservatorypro.LocationHolder
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.activities.LocationListActivity
import com.sollazo.mobileobservatorypro.database.PreferencesDatabase
import com.sollazo.mobileobservatorypro.newlayout.NotificationScheduler
import com.sollazo.mobileobservatorypro.preferences.PreferencesNotifications
import com.sollazo.mobileobservatorypro.tools.NightLayout
import com.sollazo.mobileobservatorypro.tools.SettingsFragment
import com.google.gson.Gson

class NotificationsSettingsDialogFragment : SettingsFragment() {
    /**
     * Assigned in onCreateDialog, which runs before onResume reads it; touching these lateinit
     * fields earlier throws.
     */
    private lateinit var cbFollowLocation: CheckBox

    private lateinit var rlFollowLocation: RelativeLayout

    /**
     * Read from the arguments in both show() and onCreateDialog; when true the checkbox is hidden
     * and no don't-show-again value is ever written.
     */
    private var hideDontShowAgainBox = false
    private var preferencesKey: String? = null
    private lateinit var datePosition: DatePosition
    /**
     * Set only by newInstance and kept in a field rather than in the arguments, so an instance
     * built any other way has none; it is called only when the dialog is cancelled.
     */
    private var onButtonClickedListener: OnButtonClickedListener? = null
    private lateinit var locationTextView: TextView

    private lateinit var sharedPrefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * When the fragment is retained, the dialog's dismiss message is cleared before the view is
     * torn down, so destroying the view does not send a dismiss for a fragment that is kept.
     */
    override fun onDestroyView() {
        val dialog = dialog
        if (dialog != null && retainInstance) dialog.setDismissMessage(null)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Runs after onCreateDialog, so the views and datePosition already exist; rereading here picks
     * up a location saved while LocationListActivity was in front.
     */
    override fun onResume() {
        super.onResume()

        // Defaults to true, so a user who never touched the checkbox follows the device location
        // and the manual location row stays hidden.
        val followLocation = sharedPrefs
            .getBoolean(LocationListActivity.followLocationNotificationKey, true)

        cbFollowLocation.isChecked = followLocation

        if (followLocation) rlFollowLocation.visibility = View.GONE
        else rlFollowLocation.visibility = View.VISIBLE

        val gson = Gson()

        // The current location serialized to JSON is the default returned when no notification
        // location has been stored yet.
        val currentPosition = LocationHolder.getInstance(context, false)
        val jsonString = gson.toJson(currentPosition.location)
        val datePositionPrefs = PreferencesDatabase.getInstance(context).getPreference(
            LocationListActivity.notificationLocationPreferenceKey,
            jsonString
        )
        var geoLocation1: GeoLocation?
        try {
            geoLocation1 = gson.fromJson(
                datePositionPrefs,
                GeoLocation::class.java
            )
        } catch (e: Exception) {
            // retry with the legacy key names
            val renamedPrefs = LegacyPrefs.renameLegacyKeys(datePositionPrefs)
            // Assigned null before the retry so the variable has a value if the second parse also
            // throws; datePosition then receives a null location.
            geoLocation1 = null
            try {
                geoLocation1 = gson.fromJson(
                    renamedPrefs,
                    GeoLocation::class.java
                )
            } catch (e2: Exception) {}
        }
        // Updates the existing datePosition in place, keeping the clock settings it was built with
        // in onCreateDialog.
        datePosition.geoLocation = geoLocation1
        locationTextView.text = datePosition.geoName

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The !! calls require the fragment to have arguments, which newInstance supplies.
        hideDontShowAgainBox = arguments!!.getBoolean("hideDontShowAgainBox")

        preferencesKey = arguments!!.getString("preferencesKey")

        val builder = AlertDialog.Builder(context, R.style.MyDialogFragmentStyle)

        val inflater = activity!!.layoutInflater
        @SuppressLint("InflateParams") val view = inflater
            .inflate(R.layout.notifications_dialog_fragment, null)

        builder.setTitle(R.string.Notifications)

        // One editor is shared by every click handler below; the follow-location toggle writes
        // with apply while the don't-show-again choice uses commit.
        val editor = sharedPrefs.edit()

        val checkBox = view.findViewById<CheckBox>(R.id.checkBox)
        if (hideDontShowAgainBox) checkBox.visibility = View.GONE

        cbFollowLocation = view.findViewById(R.id.checkBoxFollowLocation)
        rlFollowLocation = view.findViewById(R.id.relativeLayoutLocation)

        // A checked box means notifications follow the device location, so the manual location row
        // is hidden; the choice is saved at once rather than waiting for Yes.
        cbFollowLocation.setOnClickListener {
            val visibility = if (cbFollowLocation.isChecked) {
                View.GONE
            } else {
                View.VISIBLE
            }
            rlFollowLocation.visibility = visibility

            editor.putBoolean(
                LocationListActivity.followLocationNotificationKey,
                cbFollowLocation.isChecked
            )
            editor.apply()
        }

        val textDisplay = view.findViewById<TextView>(R.id.textView)
        textDisplay.setText(R.string.AskToActivateNotifications)

        locationTextView = view.findViewById(R.id.textViewLocation)

        val gson = Gson()
        val currentPosition = LocationHolder.getInstance(context, false)
        val jsonString = gson.toJson(currentPosition.location)
        val database = PreferencesDatabase.getInstance(context)
        // Same parse with legacy-key fallback as in onResume, but here datePosition is created
        // from scratch with the clock settings; if both parses fail it gets a null location.
        run {
            val datePositionPrefs = database.getPreference(
                LocationListActivity.notificationLocationPreferenceKey,
                jsonString
            )
            var geoLocation: GeoLocation?
            try {
                geoLocation =
                    gson.fromJson(datePositionPrefs, GeoLocation::class.java)
            } catch (e: Exception) {
                // retry with the legacy key names
                val renamedPrefs = LegacyPrefs.renameLegacyKeys(datePositionPrefs)
                geoLocation = null
                try {
                    geoLocation = gson.fromJson(
                        renamedPrefs,
                        GeoLocation::class.java
                    )
                } catch (e2: Exception) {}
            }
            val clockSettings = ClockSettings.getInstance(context)
            datePosition = DatePosition(clockSettings, geoLocation)
        }
        locationTextView.text = datePosition.geoName

        val button = view.findViewById<View>(R.id.buttonChangeLocation)
        // Passes the dialog's current location as JSON plus the notification flag; the dialog
        // refreshes its own text from the database in onResume when the user returns.
        button.setOnClickListener {
            val geoLocationJsonString = Gson()
                .toJson(datePosition.geoLocation)
            val intent = Intent(context, LocationListActivity::class.java)
            intent.putExtra(
                LocationListActivity.currentGeoLocationKey,
                geoLocationJsonString
            )

            intent.putExtra(LocationListActivity.notificationLocationKey, true)

            startActivity(intent)
        }


        // Add action buttons
        val noButton = view.findViewById<Button>(R.id.buttonNo)
        // Stores the inverse of the checkbox: ticking "don't show again" saves false under
        // preferencesKey, and show() then declines to display next time.
        noButton.setOnClickListener {
            if (!hideDontShowAgainBox) {
                // "don't show again" box was not hidden, so save the choice:
                editor.putBoolean(preferencesKey, !checkBox.isChecked)
                editor.commit()
            }
            dismiss()
        }

        val yesButton = view.findViewById<Button>(R.id.buttonOk)
        yesButton.setOnClickListener(

            View.OnClickListener {
                if (!hideDontShowAgainBox) {
                    // "don't show again" box was not hidden, so save the choice:
                    editor.putBoolean(preferencesKey, !checkBox.isChecked)
                    editor.commit()
                }


                val context = context!!
                val notificationScheduler = NotificationScheduler(context)

                val gson = Gson()
                // Saves whatever datePosition holds now, which onResume may have replaced after a
                // return from LocationListActivity.
                val geoLocationJsonString = gson.toJson(datePosition.geoLocation)
                editor.commit()

                database.setPreference(
                    LocationListActivity.notificationLocationPreferenceKey,
                    geoLocationJsonString
                )

                // The language and each event toggle are handed from sharedPrefs to the database,
                // with "default" and true as defaults, all before enableNotifications is called.
                database
                    .setPreference(
                        "preferenceLanguage",
                        sharedPrefs
                            .getString("preferenceLanguage", "default")
                    )
                database.importBooleanPreference(
                    sharedPrefs,
                    "preferenceShowNotificationsEventSmallestSeparation",
                    true
                )
                database.importBooleanPreference(
                    sharedPrefs,
                    "preferenceShowNotificationsEventMoonPhases",
                    true
                )
                database.importBooleanPreference(
                    sharedPrefs,
                    "preferenceShowNotificationsEventConjunctionMoon",
                    true
                )
                database.importBooleanPreference(
                    sharedPrefs,
                    "preferenceShowNotificationsEventMoonOther",
                    true
                )
                database.importBooleanPreference(
                    sharedPrefs,
                    "preferenceShowNotificationsEventConjunctionPlanets",
                    true
                )
                database.importBooleanPreference(
                    sharedPrefs,
                    "preferenceShowNotificationsEventPlanetaryConstellations",
                    true
                )
                database.importBooleanPreference(
                    sharedPrefs,
                    "preferenceShowNotificationsEventStationary",
                    true
                )
                database.importBooleanPreference(
                    sharedPrefs,
                    "preferenceShowNotificationsEventPeroApogee",
                    true
                )
                database.importBooleanPreference(
                    sharedPrefs,
                    "preferenceShowNotificationsEventPerAphelion",
                    true
                )
                database.importBooleanPreference(
                    sharedPrefs,
                    "preferenceShowNotificationsEventBrilliance",
                    true
                )
                database.importBooleanPreference(
                    sharedPrefs,
                    "preferenceShowNotificationsEventMaxElongation",
                    true
                )
                database.importBooleanPreference(
                    sharedPrefs,
                    "preferenceShowNotificationsEventSunRiseSet",
                    true
                )
                database.importBooleanPreference(
                    sharedPrefs,
                    "preferenceShowNotificationsEventMorningEveningVisibility",
                    true
                )
                database.importBooleanPreference(
                    sharedPrefs,
                    "preferenceShowNotificationsEventOppositionStarsConstellations",
                    true
                )
                database.importBooleanPreference(
                    sharedPrefs,
                    "preferenceShowNotificationsEventMeteorShowers",
                    true
                )
                database.importBooleanPreference(
                    sharedPrefs,
                    "preferenceShowNotificationsEventISS",
                    true
                )

                Log.d(
                    "NotificationsSettingsFragment:datePosition sql",
                    database.getPreference(LocationListActivity.notificationLocationPreferenceKey, "")
                )
                // Runs after every database write above, so the scheduler sees the saved location
                // and toggles.
                notificationScheduler.enableNotifications(childFragmentManager, true)

                dismiss()
            }
            )

        val preferencesButton = view.findViewById<Button>(R.id.buttonPreferences)
        preferencesButton.setOnClickListener {
            val intent = Intent(context, PreferencesNotifications::class.java)
            context!!.startActivity(intent)
        }

        builder.setView(view)

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        // Cancelling, by back press or the outside touch enabled above, records the choice like
        // the No button and also calls onButtonClickedListener, the only place that listener is
        // used.
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(di: DialogInterface) {
                if (!hideDontShowAgainBox) {
                    // "don't show again" box was not hidden, so save the choice:
                    editor.putBoolean(
                        preferencesKey,
                        !checkBox.isChecked
                    )
                    editor.commit()
                }
                onButtonClickedListener?.onButtonClicked()
                dismiss()
            }
        })

        val nightLayout = NightLayout(requireContext(), null)

        nightLayout.attachToDialog(dialog)

        return dialog
    }

    fun interface OnButtonClickedListener {
        fun onButtonClicked()
    }

    /**
     * Overridden so the dialog is never added when the user opted out: it shows when the box is
     * hidden, or when the value stored under preferencesKey is true, which is the default for a
     * key never written. With a null key and the box not hidden it never shows.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val sharedPreferences = PreferenceManager
            .getDefaultSharedPreferences(context)

        // Reads the arguments into these fields here, since onCreateDialog only does so later.
        hideDontShowAgainBox = arguments?.getBoolean("hideDontShowAgainBox") ?: false
        preferencesKey = arguments?.getString("preferencesKey")
        // && binds tighter than ||, so this reads as hidden OR (key present AND stored value
        // true).
        if (hideDontShowAgainBox ||
            preferencesKey != null && sharedPreferences.getBoolean(preferencesKey, true)
        ) {
            super.show(manager, tag)
        }
    }

    companion object {
        private const val REQUEST_CODE = 1234

        fun newInstance(
            preferencesKey: String,
            hideDontShowAgainBox: Boolean,
            onButtonClickedListener: OnButtonClickedListener
        ): NotificationsSettingsDialogFragment {
            // The listener cannot go into the Bundle, so it is set directly on the instance, while
            // the two flags go into the arguments read by show() and onCreateDialog.
            val f = NotificationsSettingsDialogFragment()
            f.onButtonClickedListener = onButtonClickedListener
            val args = Bundle()
            args.putBoolean("hideDontShowAgainBox", hideDontShowAgainBox)
            args.putString("preferencesKey", preferencesKey)
            f.arguments = args

            return f
        }
    }
}
