/*
 * Turns a touch that matched sky objects into a selection on the DatePositionModel, showing a
 * bottom-anchored chooser dialog when several objects match. selectFromList closes any open dialog
 * and then selects nothing, the single match, or the first match when autoSelect is set. Otherwise
 * it posts showObjectList to the UI thread of the Activity passed as context. showObjectList
 * registers each listed object as pending on the model and clears that pending set when its dialog
 * closes, unless a newer dialog has replaced it. reset restores minDistance and pendingName to
 * their starting values.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel
import com.sollazo.mobileobservatorypro.tools.NightLayout
import kotlin.math.pow

class ObjectSelectionDialog(
    private val context: Context,
    threshold: Float,
    protected val model: DatePositionModel)
    {
        /**
         * Holds the most recently created dialog; its identity decides whether a dismissal clears
         * pending objects.
         */
        internal var alertDialog: AlertDialog? = null

        private val radiusSquared =  threshold.pow(2)
        /**
         * minDistance starts at a large sentinel, and reset restores the same value.
         */
        private var minDistance = 9.9999999E7
        private val searchRadius = 5000.0
        private val maxItems = 10

        private var autoSelectSingle = false

        fun reset() {
            minDistance = 9.9999999E7
            pendingName = null
        }

        internal fun showObjectList(list: SkyObjectList) {
            // Closes any previous dialog before its pending objects are replaced below.
            dismissDialog()

            val dialog = AlertDialog.Builder(context, R.style.MyDialogFragmentStyle)
            val view = LayoutInflater.from(context).inflate(R.layout.simple_dialog, null)

            val title = view.findViewById<View>(R.id.textViewTitle) as TextView
            title.text = context.getString(R.string.SelectObject)
            val imageViewClose = view.findViewById<View>(R.id.imageViewClose)
            imageViewClose.setOnClickListener { alertDialog!!.dismiss() }

            val linearLayout = view.findViewById<View>(R.id.linearLayoutContent) as LinearLayout
            val scrollView = view.findViewById<ScrollView>(R.id.scrollView)

            val objectViews: MutableList<View> = ArrayList()
            val h = context.resources.getDimension(R.dimen.ImageViewObjectListHeightCelestialObjects).toInt()

            // Create item views in UI thread
            var id = 1
            // Pending objects are cleared and then refilled in list order, so the model holds the
            // objects this dialog shows.
            model.clearPendingObjects()
            for (obiekt in list) {
                // Each object is prepared for the model's current date and time before its row
                // view is built; row ids start at 1 and follow list order.
                obiekt.onPrepare(model.getDateTime())
                val imageNameView = obiekt.createItemView(context, linearLayout, h, id)
                imageNameView.tag = obiekt
                // The view's tag carries the object, so a click dismisses the dialog and selects
                // that object.
                imageNameView.setOnClickListener { v -> alertDialog!!.dismiss();  model.selectObject(v.tag as CelestialObject, null) }
                objectViews.add(imageNameView)
                model.addPendingObject (obiekt)
                ++id
            }

            // Add views to item list
            val size = list.size()
            for (i in 0 until size) {
                linearLayout.addView(objectViews[i])
            }
            val layoutParams = scrollView.layoutParams as LinearLayout.LayoutParams
            // The scroll area shows at most four rows of 1.2 times the row height; for example, h
            // 100 with 6 objects gives 120 * 4 = 480 pixels.
            layoutParams.height = (h * 1.2f).toInt() * size.coerceAtMost(4)
            scrollView.layoutParams = layoutParams

            dialog.setView(view)
            this.alertDialog = dialog.create()
            this.alertDialog!!.setCanceledOnTouchOutside(true)
            val dialogWindow = this.alertDialog!!.window
            val wlp = dialogWindow!!.attributes
            // The dialog wraps its content at the bottom of the screen, with zero dim amount for
            // the window behind.
            wlp.width = WindowManager.LayoutParams.WRAP_CONTENT
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            wlp.gravity = Gravity.BOTTOM
            wlp.dimAmount = 0.0f
            dialogWindow.attributes = wlp
            val shownDialog = this.alertDialog
            // shownDialog pins this dialog, so an older dialog dismissed after a newer one was
            // assigned does not clear the newer dialog's pending objects.
            this.alertDialog!!.setOnDismissListener { if (alertDialog === shownDialog) model.clearPendingObjects() }
            this.alertDialog!!.setOnCancelListener { if (alertDialog === shownDialog) model.clearPendingObjects() }

            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the window behind it
            // while the dialog stays open.
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            this.alertDialog!!.show()
            // The night layout is attached only after show.
            val nightLayout = NightLayout(context, null)
            nightLayout.attachToDialog(this.alertDialog!!)
        }

        /**
         * Returns this so the setting can be chained after construction.
         */
        fun setAutoSelectSingle(autoSelectSingle: Boolean): ObjectSelectionDialog {
            this.autoSelectSingle = autoSelectSingle
            return this
        }

        /**
         * Selects the object when the list is empty or holds a single object, or when
         * [autoSelect] is set; otherwise shows a dialog to choose among the objects.
         *
         * @param bestCelestialObjectList Objects found near the touched position
         * @param autoSelect              If true, the first object is selected directly
         */
        fun selectFromList(bestCelestialObjectList: SkyObjectList, autoSelect: Boolean) {
            Log.d("showDialog", bestCelestialObjectList.size().toString() + "")
            // An open dialog is closed first, whichever branch follows.
            if (alertDialog != null && alertDialog!!.isShowing) {
                alertDialog!!.dismiss()
            }
            // An empty list clears the selection by passing null.
            if (bestCelestialObjectList.size() == 0) {
                model.selectObject(null, null)
            } else if (bestCelestialObjectList.size() == 1) {
                model.selectObject(bestCelestialObjectList[0], null)
            } else if (bestCelestialObjectList.size() > 1) {
                // With several matches, autoSelect takes the first; otherwise the chooser is built
                // on the UI thread, which needs context to be an Activity.
                if (autoSelect)
                    model.selectObject(bestCelestialObjectList[0], null)
                else
                    (context as Activity).runOnUiThread { showObjectList(bestCelestialObjectList) }
            }
        }

        fun dismissDialog() {
            if (alertDialog != null && alertDialog!!.isShowing) {
                alertDialog!!.dismiss()
            }
        }

        /**
         * Set back to null by reset, together with minDistance.
         */
        private var pendingName: String? = null
    }
