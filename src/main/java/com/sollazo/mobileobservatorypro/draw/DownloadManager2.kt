/*
 * Owns nine FileDownloader objects, one for each downloadable data set, and connects them to the
 * rest of the app. A single shared instance comes from getInstance. The public download methods
 * set a downloader's manual flag or completion listener and then start it. setListeners gives each
 * downloader a status listener that, on status 1, unpacks an archive, reloads data in
 * ObjectCoordinatesManager or does nothing. populateDownloadMenu hands seven of the downloaders to
 * the downloads submenu, and resetAll and abortAll pass one call on to all nine.
 */
package com.sollazo.mobileobservatorypro.draw

import android.content.Context
import android.os.AsyncTask
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.sollazo.mobileobservatorypro.DatePosition
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel
import com.sollazo.mobileobservatorypro.database.FaintStarDatabase
import com.sollazo.mobileobservatorypro.database.FeatureFlags
import com.sollazo.mobileobservatorypro.database.FileDownloader
import com.sollazo.mobileobservatorypro.database.FileDownloader.StatusListener
import com.sollazo.mobileobservatorypro.database.ObjectDatabase
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader
import com.sollazo.mobileobservatorypro.database.SkyViewPredefinedDatabase
import com.sollazo.mobileobservatorypro.tools.ZipExtractor
import me.drakeet.support.toast.ToastCompat
import java.io.IOException

/**
 * The constructor is private, so instances come only from getInstance. The context is used here
 * only to build the downloaders below.
 */
class DownloadManager2 private constructor(context: Context, datePosition: DatePosition, fragmentManager: FragmentManager) {

    /**
     * The faint star downloader's preference name comes from
     * FaintStarDatabase.getPreferenceName(). ExtractStarsTask reuses that name through
     * FileDownloader.successKey, so the two must stay in step.
     */
    private val faintStars = FileDownloader(context, context.getFileStreamPath("faint_stars_new.zip").toString(), "https://files.example/MobileObservatory/faint_stars_new.zip", "https://files.example/MobileObservatory/faint_stars_new_version1.txt", R.string.ASUCatalog, FaintStarDatabase.getPreferenceName(), true, 150f)
    private val minorPlanets = FileDownloader(context, FeatureFlags.getMinorPlanetsPath(context), "https://files.example/MobileObservatoryPro/minor_planets_new.db", "https://files.example/MobileObservatoryPro/minor_planets_version3.txt", R.string.MinorPlanetsComets, "MinorPlanets3", true, 7f)
    private val objectDescriptions = FileDownloader(context, ObjectDatabase.getDatabasePath(context), "https://files.example/MobileObservatoryPro/object_descriptions_2.db", "https://files.example/MobileObservatoryPro/object_descriptions_version3.txt", R.string.ObjectDescriptions, "ObjectDescriptions", true, 1f)
    /**
     * This is the only downloader built with null in the fourth argument, where every other
     * downloader passes a text file address.
     */
    private val artificialSatellites = FileDownloader(context, SatelliteFileLoader.getSatelliteFilePath(context), "https://files.example/MobileObservatory/norad_visual.txt", null, R.string.ArtificialSatellites, "ArtificialSatellites", true, 1f)

    /**
     * Kotlin runs property initializers and init blocks in source order. This block can touch
     * artificialSatellites because it is declared above, but the downloaders declared below it do
     * not exist yet when it runs.
     */
    init {
        artificialSatellites.onStatusChanged(1)
        artificialSatellites.setManual(true)
        artificialSatellites.setLastUpdateKey("ArtificialSatelliteDateVisual")
    }

    /**
     * The file names given to getFileStreamPath for landscapes, milkyWay and sounds are repeated
     * in setListeners. The unzip calls there must use the same names, or they open the wrong path.
     */
    private val landscapes = FileDownloader(context, "${context.getFileStreamPath("landscapes1.zip")}", "https://files.example/MobileObservatory/landscapes1.zip", "https://files.example/MobileObservatory/landscape1_version1.txt", R.string.DownloadLandscapes, "LandscapesDownloadedPreference3", true, 20f)
    private val milkyWay = FileDownloader(context, "${context.getFileStreamPath("milkyway_images1.zip")}", "https://files.example/MobileObservatory/milkyway_images1.zip", "https://files.example/MobileObservatory/milkywayimages1_version1.txt", R.string.DownloadMilkyWay, "MilkyWayDownloadedPreference13", true, 10f)
    private val sounds = FileDownloader(context, "${context.getFileStreamPath("ambient_music.zip")}", "https://files.example/MobileObservatory/ambient_music.zip", "https://files.example/MobileObservatory/ambient_music_version.txt", R.string.DownloadSounds, "SoundsDownloadedPreference", true, 7f)
    /**
     * This is the only downloader exposed as a public property. The others are reached through
     * methods, and only landscapes and milkyWay have getters.
     */
    val predefinedSkySaves = FileDownloader(context, SkyViewPredefinedDatabase.getDatabaseFile(context).toString(), "https://files.example/MobileObservatoryPro/skyview_save_predefined.db", "https://files.example/MobileObservatoryPro/skyview_save_predefined_version.txt", R.string.PredefinedSkySaves, "PREFERENCE_DOWNLOADED", true, 1f)
    private val stars10to14 = FileDownloader(context, "${context.getFileStreamPath("stars10to14.bin")}", "https://files.example/MobileObservatoryPro/stars10to14.bin", "https://files.example/MobileObservatoryPro/stars10to14.txt", R.string.ASUCatalog, "PREFERENCE_STARS_1014_DOWNLOADED", true, 50f)

    /**
     * Calls stopProgressTimer on all nine downloaders in declaration order, passing the possibly
     * null context through unchanged.
     */
    fun resetAll(context: Context?) {
        faintStars.stopProgressTimer(context)
        minorPlanets.stopProgressTimer(context)
        objectDescriptions.stopProgressTimer(context)
        artificialSatellites.stopProgressTimer(context)
        landscapes.stopProgressTimer(context)
        milkyWay.stopProgressTimer(context)
        sounds.stopProgressTimer(context)
        predefinedSkySaves.stopProgressTimer(context)
        stars10to14.stopProgressTimer(context)
    }

    /**
     * Sets the manual flag to true and uses startAutoDownload. startPredefinedSkySavesDownload
     * uses the opposite flag and startDownload on the same downloader.
     */
    fun downloadPredefinedSkySaves(context: Context?) {
        predefinedSkySaves.setManual(true)
        predefinedSkySaves.startAutoDownload(context)
    }

    /**
     * Calls abort on all nine downloaders, one after another. The calls are not wrapped, so an
     * exception in one stops the rest.
     */
    fun abortAll(context: Context?) {
        faintStars.abort(context)
        minorPlanets.abort(context)
        objectDescriptions.abort(context)
        artificialSatellites.abort(context)
        landscapes.abort(context)
        milkyWay.abort(context)
        sounds.abort(context)
        predefinedSkySaves.abort(context)
        stars10to14.abort(context)
    }

    fun downloadArtificialSatellites(context: Context?) {
        artificialSatellites.setManual(true)
        artificialSatellites.startAutoDownload(context)
    }

    /**
     * The completion listener is set before the download starts, so it is already attached when
     * the download reports back.
     */
    fun downloadLandscapes(context: Context?, onCompleteListener: StatusListener?) {
        landscapes.setCompletionListener(onCompleteListener)
        landscapes.setManual(false)
        landscapes.startDownload(context)
    }

    fun downloadMilkyWay(context: Context?, onCompleteListener: StatusListener?) {
        milkyWay.setCompletionListener(onCompleteListener)
        milkyWay.setManual(false)
        milkyWay.startDownload(context)
    }

    /**
     * The enable argument goes straight to setManual. startAutoDownload is called whether enable
     * is true or false.
     */
    fun setMinorPlanetsEnabled(context: Context?, enable: Boolean) {
        minorPlanets.setManual(enable)
        minorPlanets.startAutoDownload(context)
    }

    fun downloadObjectDescriptions(context: Context?) {
        objectDescriptions.setManual(true)
        objectDescriptions.startAutoDownload(context)
    }

    fun startPredefinedSkySavesDownload(context: Context?) {
        predefinedSkySaves.setManual(false)
        predefinedSkySaves.startDownload(context)
    }

    /**
     * Unlike the other download methods, this one never calls setManual, so the downloader keeps
     * whatever flag it already has.
     */
    fun downloadStars10to14(context: Context?, statusListener: StatusListener?) {
        stars10to14.setCompletionListener(statusListener)
        stars10to14.startDownload(context)
    }

    /**
     * Builds the downloads submenu inside the given view. The menu lists seven items: faint stars,
     * minor planets, object descriptions, satellites, landscapes, Milky Way and sounds. It leaves
     * out predefinedSkySaves and stars10to14.
     */
    fun populateDownloadMenu(context: Context?, view: View, datePositionModel: DatePositionModel?) {
        // The cast throws if the view has no child with this id, or if that child is not a
        // SubMenuDownloadStructure.
        val subMenuStructure = view.findViewById<View>(R.id.subMenuStructureDownloads) as SubMenuDownloadStructure
        subMenuStructure.visibility = View.VISIBLE
        subMenuStructure.setDatePositionModel(datePositionModel)
        subMenuStructure.setTopItem(R.drawable.ic_action_download, R.string.Downloads, R.string.DownloadsDescription, 0)
        PreferenceManager.getDefaultSharedPreferences(context)
        subMenuStructure.addDownloadItem(0, R.string.ASUCatalog, R.string.DownloadASUCatalogDescription, R.drawable.menu_item_download, faintStars)
        subMenuStructure.addDownloadItem(0, R.string.MinorPlanetsComets, R.string.DownloadMinorPlanetsDescription, R.drawable.menu_item_download, minorPlanets)
        subMenuStructure.addDownloadItem(0, R.string.ObjectDescriptions, R.string.ObjectDescriptionsDescription, R.drawable.menu_item_download, objectDescriptions)
        subMenuStructure.addDownloadItem(0, R.string.ArtificialSatellites, R.string.ArtificialSatellitesDescription, R.drawable.menu_item_download, artificialSatellites)
        subMenuStructure.addDownloadItem(0, R.string.DownloadLandscapes, R.string.DownloadLandscapesDescription, R.drawable.menu_item_download, landscapes)
        subMenuStructure.addDownloadItem(0, R.string.DownloadMilkyWay, R.string.DownloadMilkyWayDescription, R.drawable.menu_item_download, milkyWay)
        subMenuStructure.addDownloadItem(0, R.string.DownloadSounds, R.string.DownloadSoundsDescription, R.drawable.menu_item_download, sounds)
    }

    fun getLandscapes(): FileDownloader {
        return landscapes
    }

    fun getMilkyWay(): FileDownloader {
        return milkyWay
    }

    /**
     * Replaces the landscapes completion listener without starting a download, unlike
     * downloadLandscapes.
     */
    fun setLandscapesListener(listener: StatusListener?) {
        landscapes.setCompletionListener(listener)
    }

    /**
     * Must run before the post-download steps can happen. Each downloader first gets
     * startListening and then its status listener, and every listener keeps the context passed
     * here. Statuses other than 1 are ignored by every listener.
     */
    fun setListeners(context: Context, datePosition: DatePosition?) {
        faintStars.startListening(context)
        faintStars.setStatusListener(object : StatusListener {
            override fun onStatus(status: Int) {
                if (status == 1) {
                    // The faint star archive is unpacked on a background thread by
                    // ExtractStarsTask, not inside the listener.
                    ExtractStarsTask(context).execute()
                }
            }
        })
        minorPlanets.startListening(context)
        minorPlanets.setStatusListener(object : StatusListener {
            override fun onStatus(status: Int) {
                if (status == 1) {
                    // Reloads minor planets and artificial satellites on the shared
                    // ObjectCoordinatesManager. It then sets both cached dates to null.
                    val objectCoordinatesManager = ObjectCoordinatesManager.getInstance(context, datePosition)
                    objectCoordinatesManager.loadMinorPlanets(context, true)
                    objectCoordinatesManager.loadArtificialSatellites(context, datePosition)
                    objectCoordinatesManager.lastUpdateDate = null
                    objectCoordinatesManager.lastSunDate = null
                }
            }
        })
        objectDescriptions.startListening(context)
        objectDescriptions.setStatusListener(object : StatusListener {
            override fun onStatus(status: Int) {
                if (status == 1) {
                    // After object descriptions arrive, this only calls releaseResources on the
                    // coordinates manager.
                    ObjectCoordinatesManager.getInstance(context, datePosition).releaseResources(context)
                }
            }
        })
        artificialSatellites.startListening(context)
        artificialSatellites.setStatusListener(object : StatusListener {
            override fun onStatus(status: Int) {
                if (status == 1) {
                    // commit writes the time synchronously, so the saved time is stored before
                    // startBackgroundLoad is called.
                    val editManager = PreferenceManager.getDefaultSharedPreferences(context).edit()
                    editManager.putLong("PREFERENCE_ARTIFICIAL_SATELLITE_DATE", System.currentTimeMillis())
                    editManager.commit()
                    ObjectCoordinatesManager.getInstance(context, datePosition).startBackgroundLoad(context)
                }
            }
        })
        landscapes.startListening(context)
        landscapes.setStatusListener(object : StatusListener {
            override fun onStatus(status: Int) {
                if (status == 1) {
                    val zipExtractor = ZipExtractor()
                    try {
                        // Extracts into the files directory, next to the archive. On an
                        // IOException the failure is logged and the download is marked as not
                        // done.
                        zipExtractor.unzip(context, "${context.getFileStreamPath("landscapes1.zip")}", context.filesDir.toString())
                    } catch (e: IOException) {
                        e.printStackTrace()
                        landscapes.markNotDone(context)
                    }

                }
            }
        })
        milkyWay.startListening(context)
        milkyWay.setStatusListener(object : StatusListener {
            override fun onStatus(status: Int) {
                if (status == 1) {
                    // Same pattern as landscapes: unzip into filesDir, and call markNotDone if an
                    // IOException is thrown.
                    val zipExtractor = ZipExtractor()
                    try {
                        zipExtractor.unzip(context, "${context.getFileStreamPath("milkyway_images1.zip")}", context.filesDir.toString())
                    } catch (e: IOException) {
                        e.printStackTrace()
                        milkyWay.markNotDone(context)
                    }

                }
            }
        })
        sounds.startListening(context)
        sounds.setStatusListener(object : StatusListener {
            override fun onStatus(status: Int) {
                if (status == 1) {
                    val zipExtractor = ZipExtractor()
                    try {
                        zipExtractor.unzip(context, "${context.getFileStreamPath("ambient_music.zip")}", context.filesDir.toString())
                    } catch (e: IOException) {
                        e.printStackTrace()
                        sounds.markNotDone(context)
                    }

                }
            }
        })
        predefinedSkySaves.startListening(context)
        // Both of the last two downloaders get listeners that ignore every status, so no unpacking
        // or reloading follows their downloads.
        predefinedSkySaves.setStatusListener(IgnoreDownloadListener)
        stars10to14.startListening(context)
        stars10to14.setStatusListener(IgnoreDownloadListener2)
    }

    fun setMilkyWayListener(listener: StatusListener?) {
        milkyWay.setCompletionListener(listener)
    }

    companion object {
        /**
         * The single shared instance, created on the first getInstance call.
         */
        private var instance: DownloadManager2? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, datePosition: DatePosition, fragmentManager: FragmentManager): DownloadManager2? {
            if (instance == null) {
                instance = DownloadManager2(context, datePosition, fragmentManager)
            }
            return instance
        }
    }

    // Unpacks the downloaded faint star archive and reloads the star databases.
    private inner class ExtractStarsTask internal constructor(private val context: Context) : AsyncTask<Void, Void, Void>() {

        /**
         * Set only when unzip throws an IOException. onPostExecute reads it to decide whether to
         * show the ready toast.
         */
        private var failed = false

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg args: Void): Void? {
            val zipExtractor = ZipExtractor()
            return try {
                // Unpacks into the star directory rather than filesDir. An IOException here marks
                // the download as not done.
                zipExtractor.unzip(context, "${context.getFileStreamPath("faint_stars_new.zip")}", FaintStarDatabase.getStarsDirectory(context))
                val editManager = PreferenceManager.getDefaultSharedPreferences(context).edit()
                try {
                    // The coordinates manager is fetched with a null DatePosition here, unlike in
                    // setListeners.
                    ObjectCoordinatesManager.getInstance(context, null).loadStarDatabases(context)
                } catch (e: Exception) {
                    editManager.putBoolean(FileDownloader.successKey(FaintStarDatabase.getPreferenceName()), false)
                }

                // Commits even when nothing was put, so the success flag is written only when
                // loading the star databases threw.
                editManager.commit()
                null
            } catch (e: IOException) {
                e.printStackTrace()
                failed = true
                faintStars.markNotDone(context)
                null
            }

        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(result: Void?) {
            // This "ready" toast is shown only after a successful extraction.
            if (!failed) ToastCompat.makeText(context, context.getString(R.string.ExtendedStarsReady), Toast.LENGTH_LONG).show()
        }

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            // Runs on the main thread before doInBackground, so the extracting toast appears
            // before the unzip starts.
            ToastCompat.makeText(context, context.getString(R.string.ExtractingArchive), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * A listener that does nothing for any status. It is used for predefinedSkySaves.
     */
    private object IgnoreDownloadListener : StatusListener {
        override fun onStatus(status: Int) {}
    }

    /**
     * A second listener that does nothing, used for stars10to14. Apart from its name, it matches
     * IgnoreDownloadListener.
     */
    private object IgnoreDownloadListener2 : StatusListener {
        override fun onStatus(status: Int) {}
    }
}
