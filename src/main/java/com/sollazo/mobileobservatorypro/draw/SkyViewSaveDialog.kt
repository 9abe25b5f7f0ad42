/*
 * A dialog fragment that saves the current sky view as a named EventItem. The item holds the date
 * and time, projection centre, zoom, selected object identifier, path type and a thumbnail.
 * newInstance injects the sky view, settings model, optional adapter and SaveStore. The dialog is
 * built with a preview, and on Save the item is stored, added to the adapter and the dialog
 * closes. Retained-instance handling in onCreate and onDestroyView keeps those injected fields
 * across configuration changes. It also closes a copy rebuilt by the system, which lacks them.
 */
package com.sollazo.mobileobservatorypro.draw

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.sollazo.mobileobservatorypro.EventItem
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel
import com.sollazo.mobileobservatorypro.database.SaveStore
import com.sollazo.mobileobservatorypro.tools.NightLayout
import com.sollazo.mobileobservatorypro.tools.SavedSkyViewAdapter
import com.sollazo.mobileobservatorypro.tools.SettingsFragment
import com.sollazo.skyview.SkyView

class SkyViewSaveDialog : SettingsFragment() {

    /**
     * On API 26 and above, this holds the 400-pixel-wide preview and is then replaced by a
     * 200-pixel-wide copy on save. If that second capture throws, the preview bitmap is what gets
     * saved.
     */
    private var thumbnail: Bitmap? = null
    private var fullBitmap: Bitmap? = null

    /**
     * Set only by newInstance; onCreate checks whether it is initialized.
     */
    private lateinit var skyView: SkyView
    /**
     * May be null, in which case the item is still written to saveHelper.
     */
    private var adapter: SavedSkyViewAdapter? = null
    private lateinit var saveHelper: SaveStore

    override fun onDestroyView() {
        val dialog = getDialog()
        // With a retained instance, clearing the dismiss message stops the view teardown on
        // recreation from dismissing the fragment.
        if (dialog != null && retainInstance) dialog.setDismissMessage(null)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = getContext()
        val builder = AlertDialog.Builder(context, R.style.MyDialogFragmentStyle)

        val inflater = requireActivity().layoutInflater
        @SuppressLint("InflateParams") val view =
            inflater.inflate(R.layout.save_skyview_situation_layout, null)

        setStyle(2, theme)

        builder.setTitle(R.string.SaveDateLocation)

        val input = view.findViewById<EditText>(R.id.editText)
        input.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        input.setHint(R.string.SaveSkyViewHint)

        // Preview of the current sky view, shown in the dialog
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The drawing cache is enabled just long enough to grab a bitmap. The height keeps the
            // aspect ratio: a 1080×1920 view gives a ratio of about 1.778 and a 400×711 preview.
            skyView.isDrawingCacheEnabled = true
            // If the cache bitmap is null, the !! throws and the catch leaves the preview empty.
            try {
                fullBitmap = skyView.getDrawingCache(true)

                val ratio =
                    fullBitmap!!.height.toDouble() / fullBitmap!!.width.toDouble()
                thumbnail =
                    Bitmap.createScaledBitmap(fullBitmap!!, 400, (400 * ratio).toInt(), true)
                skyView.isDrawingCacheEnabled = false

                val imageView = view.findViewById<ImageView>(R.id.imageView)
                imageView.setImageBitmap(thumbnail)
            } catch (ignored: Exception) {
            }
        }

        view.findViewById<View>(R.id.buttonSave).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val temp = input.text.toString()
                // isNotEmpty accepts a name made only of spaces. An empty name instead shows a
                // message while this dialog stays open.
                if (temp.isNotEmpty()) {
                    var id: String? = null

                    // id stays null when no object is selected.
                    if (settings.getSelectedObject() != null) id = settings.getSelectedObject()!!.identifier

                    // A fresh capture at 200 pixels wide is made for the stored item, so the same
                    // 1080×1920 view gives 200×355. Below API 26 the item is saved without a
                    // thumbnail.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        skyView.isDrawingCacheEnabled = true
                        try {
                            fullBitmap = skyView.getDrawingCache(true)

                            val ratio =
                                fullBitmap!!.height.toDouble() / fullBitmap!!.width.toDouble()
                            thumbnail =
                                Bitmap.createScaledBitmap(
                                    fullBitmap!!,
                                    200,
                                    (200 * ratio).toInt(),
                                    true
                                )
                            skyView.isDrawingCacheEnabled = false
                        } catch (ignored: Exception) {
                        }
                    } else
                        thumbnail = null


                    val type = EventItem.EventType.None
                    // tour is null when the drawer returns no path type.
                    val tour =
                        skyView.skyPathDrawer.getPathType()
                            ?.toString()

                    val item = EventItem(
                        0, temp, "", settings.getDateTime().copy(),
                        settings.getProjectionCenter().getAzimuth(),
                        settings.getProjectionCenter().getAltitude(),
                        settings.getZoom(), id, tour, thumbnail, type
                    )
                    // The item is stored before it is added to the adapter and before the dialog
                    // closes.
                    saveHelper.addSave(item)
                    adapter?.add(item)
                    dismiss()
                } else {
                    val context = getContext()
                    // The message cannot be dismissed by back or by an outside tap, only by its OK
                    // button, which cancels it through CancelClickListener.
                    val builder = AlertDialog.Builder(context)
                    builder
                        .setMessage(R.string.PleaseEnterName)
                        .setCancelable(false)
                        .setNegativeButton(
                            getString(R.string.Ok),
                            CancelClickListener
                        )
                    builder.create().show()
                }
            }
        })

        view.findViewById<View>(R.id.buttonCancel).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        builder.setView(view)
        val dialog = builder.create()
        // Tapping outside the dialog cancels it without saving.
        dialog.setCanceledOnTouchOutside(true)

        val context1 = requireContext()
        val nightLayout = NightLayout(context1, null)
        nightLayout.attachToDialog(dialog)
        return dialog
    }

    companion object Factory {
        /**
         * The collaborators are set as fields, not put in the arguments Bundle, which stays empty.
         * They therefore exist only on instances made here.
         */
        fun newInstance(
            skyView: SkyView,
            model: DatePositionModel,
            adapter: SavedSkyViewAdapter?,
            dataBaseSkyViewSaveHelper: SaveStore
        ): SkyViewSaveDialog {
            val f = SkyViewSaveDialog()
            f.skyView = skyView
            f.setSettings(model)
            f.adapter = adapter
            f.saveHelper = dataBaseSkyViewSaveHelper

            val args = Bundle()
            f.arguments = args

            return f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining keeps the fields set by newInstance across configuration changes. On a system
        // rebuild, showsDialog = false stops onCreateDialog from running, where reading the
        // uninitialized skyView would throw on API 26 and above.
        setRetainInstance(true)
        // Rebuilt by the system, it has none of the collaborators newInstance sets, so it closes.
        if (!::skyView.isInitialized) { showsDialog = false; dismiss() }
    }
}
