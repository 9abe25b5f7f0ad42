/*
 * Shows the startup screen, prepares language, preferences and local databases, then hands off to
 * the main screen or to location selection. onCreate fixes the orientation, locale and window
 * flags, then showSplashLayout starts LoadTask. The background part of LoadTask reads the stored
 * version and initialises app data and the ephemeris. Its UI-thread part runs runStartupSteps and
 * then checks the saved location. lastVersion is shared by every step, and isBelowStep compares it
 * with the step constants to decide which databases are rebuilt or reset. A location that needs no
 * lookup leads straight to MobileObservatoryNew; otherwise LocationListActivity is started for a
 * result, and awaitingLocationResult stops onRestart from repeating that check.
 */
package com.sollazo.mobileobservatorypro

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.sqlite.SQLiteException
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Surface
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.sollazo.mobileobservatorypro.activities.LocationListActivity
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel
import com.sollazo.mobileobservatorypro.database.DataBaseDashboardHelper
import com.sollazo.mobileobservatorypro.database.FeatureFlags
import com.sollazo.mobileobservatorypro.database.LocationDatabase
import com.sollazo.mobileobservatorypro.database.MenuItemsHelper
import com.sollazo.mobileobservatorypro.database.ObjectDatabase
import com.sollazo.mobileobservatorypro.database.SatelliteDatabase
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper
import com.sollazo.mobileobservatorypro.draw.TextProgressBar
import com.sollazo.mobileobservatorypro.draw.TipOfTheDayDialog
import com.sollazo.mobileobservatorypro.newlayout.MobileObservatoryNew
import com.sollazo.mobileobservatorypro.tools.FileUtil
import com.sollazo.mobileobservatorypro.tools.LanguageSetting
import com.sollazo.mobileobservatorypro.tools.NightModeUtils
import com.sollazo.skyview.EventRecorder
import net.danlew.android.joda.JodaTimeAndroid
import java.util.Locale

class SplashScreen : AppCompatActivity() {
    private lateinit var progressBar: TextProgressBar
    /**
     * Kept from onCreate so that runStartupSteps, which runs later from LoadTask, can hand it to
     * DatePositionModel.
     */
    private var savedInstanceState: Bundle? = null
    private var versionName: String? = null

    // Flag to track if it's the first installation
    private var isFirstInstall = false
    /**
     * Stays 1 until LoadTask or onRestart reads the stored version; it is also forwarded to the
     * next activity as LastVersion.
     */
    private var lastVersion = 1
    /**
     * Taken from the package info in initAppData and written to SkyviewPreferences in
     * runStartupSteps; it stays 1 if the package lookup fails.
     */
    private var versionCode = 1

    private val taskRunner = EventRecorder()

    init {
        Log.d("SplashScreen", "constructor")
    }

    // This task preloads data in a separate background thread...
    // - Check if location exists
    private inner class LoadTask : AsyncTask<String, Void?, Void?>() {
        override fun onProgressUpdate(vararg values: Void?) {
            progressBar.advance()
        }

        /**
         * The version is read first because initAppData and every later isBelowStep call compare
         * against lastVersion. Each publishProgress advances the bar once through
         * onProgressUpdate.
         */
        override fun doInBackground(vararg p0: String?): Void? {
            lastVersion = LegacyPrefs.getVersion(this@SplashScreen)
            publishProgress()

            initAppData()
            publishProgress()

            onPreloadDone()
            publishProgress()

            return null
        }

        /**
         * AsyncTask runs this on the UI thread after doInBackground returns, so the database steps
         * and the launch decision below happen there.
         */
        override fun onPostExecute(result: Void?) {
            setProgressLabel(progressBar, getString(R.string.ReadDatabases))

            try {
                runStartupSteps()

            } catch (e: SQLiteException) {
                val builder = AlertDialog.Builder(this@SplashScreen)
                builder
                    .setMessage(getString(R.string.ErrorStarDatabaseCanNotBeWritten))
                    .setCancelable(false)
                    .setPositiveButton(
                        getString(R.string.Ok),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, id: Int) {
                                dialog?.cancel()
                                finish()
                            }
                        }
                    )
                builder.setTitle("Mobile Observatory ${versionName!!}")
                val alert = builder.create()
                alert.show()
                return
            }

            // No database lookup necessary => launch MobileObservatory directly
            val locationHolder = LocationHolder.getInstance(this@SplashScreen, true)
            val location = locationHolder.location
            // A location that exists and reports no need for a lookup skips location selection
            // entirely.
            if (location != null && !location.needsLookup()) {
                val mobileObservatory = Intent()
                mobileObservatory.setClass(
                    this@SplashScreen,
                    MobileObservatoryNew::class.java
                )

                mobileObservatory.putExtra("IsFirstInstall", isFirstInstall)
                mobileObservatory.putExtra("LastVersion", lastVersion)
                mobileObservatory.putExtra("LAUNCH_TODAYS_BEST", launchTodaysBest)

                this@SplashScreen.taskRunner.removeEvent("UpdateContentTask")

                startActivity(mobileObservatory)
                finish()
                return
            }

            // Launch location detection
            val mobileObservatory = Intent(this@SplashScreen, LocationListActivity::class.java)
            mobileObservatory.putExtra("AutoDetectLocation", true)
            awaitingLocationResult = true
            this@SplashScreen.startActivityForResult(
                mobileObservatory,
                REQUEST_LOCATION
            )
        }
    }

    /**
     * Read from the starting intent in onCreate and passed on unchanged to MobileObservatoryNew.
     */
    private var launchTodaysBest = false

    // True while LocationListActivity is open for REQUEST_LOCATION; its result is handled in
    // onActivityResult.
    private var awaitingLocationResult = false

    /**
     * Ensures the star and location databases exist, requesting a rebuild when the stored version
     * is below each step. The return value of LocationDatabase.createDatabase becomes
     * isFirstInstall, and only in that case is the name index built. A failure there is printed
     * and startup continues.
     */
    private fun initializeDatabases() {
        StarDatabaseHelper.ensureDatabase(
            this@SplashScreen,
            isBelowStep(STAR_DATABASE_STEP)
        )

        isFirstInstall = LocationDatabase.createDatabase(
            this@SplashScreen,
            isBelowStep(LOCATION_STEP)
        )
        if (isFirstInstall) {
            val locationDatabase = LocationDatabase.getInstance(this@SplashScreen)
            try {
                locationDatabase.createNameIndex()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Applies the version-gated resets. For example, with lastVersion 530, 530 is not below
     * TIMELAPSE_STEP 525, so the menu items stay, but it is below GEO_STEP 537, so the dashboard
     * defaults are reset. FeatureFlags.upgrade runs only when createDatabase returns true.
     */
    private fun upgradeDatabases() {
        if (FeatureFlags.createDatabase(
                this@SplashScreen,
                isBelowStep(DATABASE_UPGRADE_STEP)
            )
        ) {
            FeatureFlags.getInstance(this@SplashScreen)
                .upgrade()
        }

        if (isBelowStep(TIMELAPSE_STEP)
        ) {
            MenuItemsHelper.getHelper(this@SplashScreen)
                .resetDefaultMenuItems(this@SplashScreen)
        }

        if (isBelowStep(GEO_STEP)
        ) {
            DataBaseDashboardHelper.getInstance(this@SplashScreen)
                .resetDefaults(this@SplashScreen)
        }
    }

    private fun onPreloadDone() {
    }

    /**
     * Returns the orientation that matches the current rotation, so that onCreate can lock the
     * screen to it. The natural orientation counts as portrait when the screen is taller than wide
     * at 0 or 180 degrees, or wider than tall at 90 or 270. Example: a phone at ROTATION_90
     * reporting 2400x1080 passes the first test and gets SCREEN_ORIENTATION_LANDSCAPE. A tablet at
     * ROTATION_0 reporting 1920x1200 fails it, uses the second table and also gets LANDSCAPE.
     */
    private fun getScreenOrientation(): Int {
        val wm = windowManager
        val display = wm.defaultDisplay

        val rotation = display.rotation

        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels
        val orientation: Int
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                    || rotation == Surface.ROTATION_180) && height > width
            || (rotation == Surface.ROTATION_90
                    || rotation == Surface.ROTATION_270) && width > height
        ) {
            orientation = when (rotation) {
                Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT

                Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE

                else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } else {
            orientation = when (rotation) {
                Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                else -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }

        return orientation
    }

    private fun startPreferenceTask() {
        startLoadTask()
    }

    /**
     * Sets TIME_RUNNING in the default preferences before starting LoadTask; apply writes it
     * asynchronously.
     */
    private fun startLoadTask() {
        val runningPreferences = PreferenceManager.getDefaultSharedPreferences(this@SplashScreen).edit()
        runningPreferences.putBoolean("TIME_RUNNING", true)
        runningPreferences.apply()

        val loadTask = LoadTask()
        loadTask.execute()
    }

    /**
     * Runs inside doInBackground. versionCode keeps its previous value if the package cannot be
     * found. The language preference is applied, and the string default is passed when none is
     * stored.
     */
    private fun initAppData() {
        setProgressLabel(progressBar, getString(R.string.Initialize))

        // Versioncode
        try {
            val pkgInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            versionCode = pkgInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Language
        val languageSetting = PreferenceManager.getDefaultSharedPreferences(this@SplashScreen)
            .getString("preferenceLanguage", "default")
        LanguageSetting.setCurrentLanguage(this@SplashScreen, languageSetting)


        // Migrate twilight
        if (lastVersion < TWILIGHT_VERSION) {
            val twilightFile =
                FileUtil.getInternalFilePath(this@SplashScreen, "twilight.dat")
            if (FileUtil.fileExists(twilightFile)) {
                FileUtil.deleteFile(twilightFile)
            }
        }

        VsopEphemeris.loadInstance(this@SplashScreen)
        progressBar.advance()

    }

    /**
     * True when the stored version is older than the given step. Equal versions count as done, so
     * lastVersion 537 with GEO_STEP 537 returns false.
     */
    private fun isBelowStep(versionStep: Int): Boolean {
        return lastVersion < versionStep
    }

    /**
     * Each label change also advances the bar by one, and that counts towards the 13 set in
     * showSplashLayout.
     */
    private fun setProgressLabel(bar: TextProgressBar, label: String) {
        bar.advance()
        bar.setText(label)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d("SplashScreen:onCreate", "start")

        // Locks the activity to its current orientation so that it does not rotate during startup.
        requestedOrientation = getScreenOrientation()

        // Joda-Time
        JodaTimeAndroid.init(this)

        // Full screen
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.navigationBarColor = Color.BLACK
        }

        // Make sure that the language is set correctly...
        var language = PreferenceManager.getDefaultSharedPreferences(this@SplashScreen)
            .getString("preferenceLanguage", "default")
        // The stored value default means follow the device locale, whose language code is used
        // instead.
        if (language == "default") {
            language = Locale.getDefault().language
        }

        // Read extra from intent
        val bundle = this@SplashScreen.intent.extras
        if (bundle != null) {
            launchTodaysBest = bundle.getBoolean("LAUNCH_TODAYS_BEST")
        }

        // Updating the base context configuration makes resources loaded afterwards use the chosen
        // language.
        val resources = this@SplashScreen.baseContext.resources
        val configuration = resources.configuration
        val configurationNew = Configuration(configuration)
        configurationNew.setLocale(Locale(language!!))
        resources.updateConfiguration(configurationNew, resources.displayMetrics)

        NightModeUtils.setNightMode(PreferenceManager.getDefaultSharedPreferences(this@SplashScreen), false)

        val preferences = PreferenceManager.getDefaultSharedPreferences(this@SplashScreen).edit()
        // commit writes synchronously, before onCreate continues.
        preferences.putBoolean("preferenceTimeLapseSkyVew", false)
        preferences.commit()

        // versionName falls back to 1.0 on any lookup failure, so the later !! uses in the title
        // and dialogs find a value.
        try {
            val pkgInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            versionName = pkgInfo.versionName
        } catch (e: Exception) {
            versionName = "1.0"
        }

        val show = SPLASH_STATE

        // With SPLASH_STATE set to STATE_SPLASH, the splash layout is shown directly. The beta and
        // log-reader paths also reach showSplashLayout, except when the log reader is chosen.
        if (show == STATE_SPLASH) {
            // The usual path...
            showSplashLayout(savedInstanceState)
        } else if (show == STATE_BETA) {
            showBetaDialog(savedInstanceState)
        } else if (show == STATE_LOGCAT) {
            showLogCatDialog(savedInstanceState)
        }
    }

    /**
     * Continues with the normal splash layout once the tip dialog is dismissed.
     */
    private fun showBetaDialog(savedInstanceState: Bundle?) {
        TipOfTheDayDialog.newInstance(R.string.BetaTesterMode, R.string.BetaTesterMode, "BETA3")
            .setTitle("Mobile Observatory ${versionName!!}")
            .setDismissCallback(object : TipOfTheDayDialog.DismissCallback {
                override fun onDismiss() {
                    showSplashLayout(savedInstanceState)
                }
            })
            .showIfNeeded(supportFragmentManager, "BETA3", this@SplashScreen, "BETA3")
    }

    /**
     * Yes opens LogCatReader and closes the splash; No continues with the normal start.
     */
    private fun showLogCatDialog(savedInstanceState: Bundle?) {
        val builder = AlertDialog.Builder(this@SplashScreen)
        builder.setMessage(R.string.StartLogCat)
            .setCancelable(false)
            .setPositiveButton(
                getString(R.string.Yes),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, id: Int) {
                        val logCatReader = Intent()
                        logCatReader.setClass(this@SplashScreen, LogCatReader::class.java)
                        startActivity(logCatReader)
                        dialog!!.cancel()
                        finish()
                    }
                })
            .setNegativeButton(
                getString(R.string.No),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, id: Int) {
                        dialog?.cancel()
                        showSplashLayout(savedInstanceState)
                    }
                }
            )

        val alert = builder.create()
        alert.show()
    }

    /**
     * Must run before LoadTask starts, because onProgressUpdate and the startup steps use
     * progressBar. The max of 13 equals the advances made: three publishProgress calls, two in
     * initAppData, one label in onPostExecute and seven in runStartupSteps.
     */
    private fun showSplashLayout(savedInstanceState: Bundle?) {
        setContentView(R.layout.splash)

        this.savedInstanceState = savedInstanceState

        val title = findViewById<TextView>(R.id.textViewVersion)
        title.text = "Version ${versionName!!}"

        progressBar = findViewById<TextProgressBar>(R.id.progressBarLong)
        progressBar.max = 13

        startPreferenceTask()
    }

    /**
     * Databases are created and upgraded first, and then the version is saved. The date and
     * position model built from the saved state is then passed to ObjectCoordinatesManager, which
     * sets up RenderScript before loading bitmaps.
     */
    private fun runStartupSteps() {


        initializeDatabases()
        progressBar.advance()

        upgradeDatabases()
        progressBar.advance()

        ObjectDatabase.ensureDatabase(
            this@SplashScreen, isBelowStep(CACHE_STEP)
        )
        progressBar.advance()

        SatelliteDatabase.ensureDatabase(
            this@SplashScreen,
            isBelowStep(ASTRONOMY_STEP)
        )

        // The version is written only after the database steps above complete; a SQLiteException
        // thrown by them skips this write.
        val preferences = this@SplashScreen.getSharedPreferences(
            "SkyviewPreferences", MODE_PRIVATE
        ).edit()
        preferences.putInt("Version", versionCode)
        preferences.commit()

        // Restore the state that was maybe saved previously...
        val datePositionModel = DatePositionModel(this@SplashScreen, savedInstanceState, true)
        progressBar.advance()

        val coordinates = ObjectCoordinatesManager.getInstance(
            this@SplashScreen, datePositionModel.dateTime
        )
        progressBar.advance()

        coordinates!!.initRenderScript(this@SplashScreen)
        progressBar.advance()

        coordinates.loadBitmaps(this@SplashScreen)
        progressBar.advance()

    }

    /**
     * The flag is cleared for any result, so a later onRestart checks the location again. Only
     * RESULT_OK moves on; a cancel leaves the splash on screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_LOCATION) {
            awaitingLocationResult = false
        }

        if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK) {
            val mobileObservatory = Intent()
            mobileObservatory.setClass(this@SplashScreen, MobileObservatoryNew::class.java)

            mobileObservatory.putExtra("IsFirstInstall", isFirstInstall)
            mobileObservatory.putExtra("LastVersion", lastVersion)
            mobileObservatory.putExtra("LAUNCH_TODAYS_BEST", launchTodaysBest)

            this@SplashScreen.taskRunner.removeEvent("UpdateContentTask")

            startActivity(mobileObservatory)
            finish()
        }
    }

    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putBoolean("running", true)
    }

    /**
     * Returning to this activity repeats the location check, except on return from
     * LocationListActivity, which onActivityResult handles. It re-reads the stored version, but it does not rerun the database steps or save
     * versionCode.
     */
    override fun onRestart() {
        super.onRestart()
        // Returning from LocationListActivity calls onRestart before onActivityResult, so the flag
        // is still set here and the result is left to onActivityResult.
        if (awaitingLocationResult) {
            return
        }

        // Versioncode
        val version = LegacyPrefs.getVersion(this@SplashScreen)
        lastVersion = version

        // The OR keeps an earlier true from LoadTask even when the database already exists by now.
        isFirstInstall = LocationDatabase.createDatabase(
            this@SplashScreen,
            isBelowStep(LOCATION_STEP)
        ) || isFirstInstall

        // No database lookup necessary => launch MobileObservatory directly
        val locationHolder = LocationHolder.getInstance(this@SplashScreen, true)
        val location = locationHolder.location
        if (location != null && !location.needsLookup()) {
            val mobileObservatory = Intent()
            mobileObservatory.setClass(this@SplashScreen, MobileObservatoryNew::class.java)

            mobileObservatory.putExtra("IsFirstInstall", isFirstInstall)
            mobileObservatory.putExtra("LastVersion", lastVersion)
            mobileObservatory.putExtra("LAUNCH_TODAYS_BEST", launchTodaysBest)

            startActivity(mobileObservatory)
            finish()
            return
        }

        val locationListIntent = Intent(this@SplashScreen, LocationListActivity::class.java)
        awaitingLocationResult = true
        locationListIntent.putExtra("AutoDetectLocation", true)
        startActivityForResult(locationListIntent, REQUEST_LOCATION)
    }

    /**
     * The step constants are compared with the stored version through isBelowStep.
     * REQUEST_LOCATION is a request code and unrelated to the STATE values, even though it shares
     * the value 2.
     */
    companion object {
        private const val STATE_SPLASH = 0
        private const val STATE_BETA = 1
        private const val STATE_LOGCAT = 2
        private const val STATE_LEGACY = 3
        private const val REQUEST_LOCATION = 2

        private const val DATABASE_UPGRADE_STEP = 110

        private const val STAR_DATABASE_STEP = 585

        private const val LOCATION_STEP = 110
        private const val CACHE_STEP = 401
        private const val ASTRONOMY_STEP = 542
        private const val TWILIGHT_VERSION = 123

        private const val TIMELAPSE_STEP = 525

        private const val GEO_STEP = 537

        private const val UNUSED_STEP = 488


        private const val SPLASH_STATE = STATE_SPLASH


    }
}
