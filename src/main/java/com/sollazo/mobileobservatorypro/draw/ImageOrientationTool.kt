/*
 * Presents five number wheels and a fine-mode switch, and reports their combined values as floats
 * to a single OrientationListener. Each wheel's change callback copies the adapter's integer into
 * a matching field and then calls notifyOrientationListener. That method divides rotation and
 * parameter2 by 500, and parameter3 and parameter4 by 10, but only while the switch is on;
 * parameter5 always passes through unscaled. Toggling the switch rescales the stored integers by
 * those same factors and repositions the wheels through setParameters, so the reported floats stay
 * about the same while the wheels gain finer steps.
 */
package com.sollazo.mobileobservatorypro.draw

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import com.sollazo.mobileobservatorypro.R
import com.sollazo.numberwheel.NumberWheelAdapter
import com.sollazo.numberwheel.WheelChangedListener
import com.sollazo.numberwheel.WheelView

class ImageOrientationTool(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs),
    CompoundButton.OnCheckedChangeListener {
    /**
     * Stays null until setImageOrientationListener is called; while null, wheel changes still
     * update the fields but nothing is reported.
     */
    private var listener: OrientationListener? = null
    /**
     * Holds the rotation wheel's raw integer: in 1/500 units while the fine switch is on, whole
     * units while it is off; parameter2Value to parameter4Value follow the same rule with their
     * own factors.
     */
    private var rotation = 0
    private var parameter2Value = 0
    private var parameter3Value = 0
    private var parameter4Value = 0
    private var parameter5Value = 0
    /**
     * Divisor for rotation and parameter2 in fine mode, so their -180000..180000 wheel range then
     * reports as -360..360.
     */
    private val fineScale: Int = 500
    /**
     * Divisor for parameter3 and parameter4 in fine mode, so parameter3's -3600..3600 wheel
     * reports as -360..360; it also sets parameter4's wheel maximum to 50000.
     */
    private val coarseScale: Int = 10

    private val fineSwitch: Switch
    private val rotationWheel: WheelView
    private val rotationAdapter: NumberWheelAdapter
    private val parameter2Wheel: WheelView
    private val parameter2Adapter: NumberWheelAdapter
    private val parameter3Wheel: WheelView
    private val parameter3Adapter: NumberWheelAdapter
    private val parameter4Wheel: WheelView
    private val parameter4Adapter: NumberWheelAdapter
    private val parameter5Wheel: WheelView
    private val parameter5Adapter: NumberWheelAdapter

    interface OrientationListener {
        fun onOrientationChanged(
            rotation: Float,
            parameter2: Float,
            parameter3: Float,
            parameter4: Float,
            parameter5: Float
        )
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.deep_sky_image_orientation_tool, this)
        fineSwitch = findViewById(R.id.switchFine)
        fineSwitch.setOnCheckedChangeListener(this)

        rotationWheel = findViewById(R.id.wheel1)
        rotationWheel.setVisibleItems(3)
        // The range is fixed here and does not change with the fine switch, so in coarse mode the
        // wheel can reach 180000, which is reported unscaled.
        rotationAdapter = NumberWheelAdapter(context, -180000, 180000, "%3d", 0)
        rotationWheel.setViewAdapter(rotationAdapter)

        rotationWheel.addChangedListener(object : WheelChangedListener {
            override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {
                rotation = rotationAdapter.getValue(wheel)

                notifyOrientationListener()
            }
        })

        parameter2Wheel = findViewById(R.id.wheel2)
        parameter2Wheel.setVisibleItems(3)
        parameter2Adapter = NumberWheelAdapter(context, -180000, 180000, "%3d", 0)
        parameter2Wheel.setViewAdapter(parameter2Adapter)

        parameter2Wheel.addChangedListener(object : WheelChangedListener {
            override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {
                parameter2Value = parameter2Adapter.getValue(wheel)

                notifyOrientationListener()
            }
        })

        parameter3Wheel = findViewById(R.id.wheel3)
        parameter3Wheel.setVisibleItems(3)
        parameter3Adapter = NumberWheelAdapter(context, -3600,3600, "%3d",0)
        parameter3Wheel.setViewAdapter(parameter3Adapter)

        parameter3Wheel.addChangedListener(object : WheelChangedListener {
            override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {
                parameter3Value = parameter3Adapter.getValue(wheel)

                notifyOrientationListener()
            }
        })

        parameter4Wheel = findViewById(R.id.wheel4)
        parameter4Wheel.setVisibleItems(3)
        // Starts at 3333, which reports as 3333.0 in coarse mode or 333.3 in fine mode.
        parameter4Adapter = NumberWheelAdapter(context, 0, 5000 * coarseScale, "%3d",3333)
        parameter4Wheel.setViewAdapter(parameter4Adapter)

        parameter4Wheel.addChangedListener(object : WheelChangedListener {
            override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {
                parameter4Value = parameter4Adapter.getValue(wheel)

                notifyOrientationListener()
            }
        })

        parameter5Wheel = findViewById(R.id.wheel5)
        parameter5Wheel.setVisibleItems(3)
        parameter5Adapter = NumberWheelAdapter(context, 0, 255, "%3d",255)
        parameter5Wheel.setViewAdapter(parameter5Adapter)

        parameter5Wheel.addChangedListener(object : WheelChangedListener {
            override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {
                parameter5Value = parameter5Adapter.getValue(wheel)

                notifyOrientationListener()
            }
        })
    }

    /**
     * Picks the divisors from the switch's state at call time, so a raw rotation of 45000 reports
     * 90.0 with the switch on and 45000.0 with it off; this is why onCheckedChanged must rescale
     * the fields before calling here.
     */
    private fun notifyOrientationListener() {
        val l = listener
        if (l != null) {
            val scale1 = if (fineSwitch.isChecked) fineScale else 1
            val scale2 = if (fineSwitch.isChecked) coarseScale else 1
            l.onOrientationChanged(
                rotation / scale1.toFloat(),
                parameter2Value / scale1.toFloat(),
                parameter3Value / scale2.toFloat(),
                parameter4Value / scale2.toFloat(),
                parameter5Value.toFloat()
            )
            Log.d(
                "ImageOrientationTool",
                "${rotation/scale1.toFloat()}, ${parameter2Value/scale1.toFloat()}, ${parameter3Value/scale2.toFloat()}, ${parameter4Value/1000.0f}, ${parameter5Value.toFloat()}"
            )
        }
    }

    /**
     * These getters return the raw wheel integers, not the scaled values the listener receives.
     */
    val parameter2: Float
        get() = parameter2Value.toFloat()
    val parameter3: Float
        get() = parameter3Value.toFloat()
    val parameter4: Float
        get() = parameter4Value.toFloat()
    val parameter5: Float
        get() = parameter5Value.toFloat()

    /**
     * Overrides View.getRotation, so anything reading this view's rotation gets the raw rotation
     * wheel value, unaffected by the fine switch.
     */
    override fun getRotation(): Float {
        return rotation.toFloat()
    }

    /**
     * Stores the values first and then moves each wheel to the adapter index matching its value;
     * values are in the same units as the fields, so callers must already account for the switch's
     * state.
     */
    fun setParameters(
        rotation: Int,
        parameter2: Int,
        parameter3: Int,
        parameter4: Int,
        parameter5: Int
    ) {
        this.rotation = rotation
        this.parameter2Value = parameter2
        this.parameter3Value = parameter3
        this.parameter4Value = parameter4
        this.parameter5Value = parameter5

        rotationWheel.setCurrentItem(rotationAdapter.getItemIndex(rotation))
        parameter2Wheel.setCurrentItem(parameter2Adapter.getItemIndex(parameter2))
        parameter3Wheel.setCurrentItem(parameter3Adapter.getItemIndex(parameter3))
        parameter4Wheel.setCurrentItem(parameter4Adapter.getItemIndex(parameter4))
        parameter5Wheel.setCurrentItem(parameter5Adapter.getItemIndex(parameter5))
    }

    /**
     * Converts the stored integers between unit systems so the reported floats hold steady:
     * turning fine on makes rotation 90 into 45000 (still 90.0 reported), and turning it off makes
     * 45250 into 90 by integer division, dropping the 0.5.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val rotation: Int
        val parameter2: Int
        val parameter3: Int
        val parameter4: Int
        if (isChecked) {
            rotation = this.rotation * fineScale
            parameter2 = this.parameter2Value * fineScale
            parameter3 = this.parameter3Value * coarseScale
            parameter4 = this.parameter4Value * coarseScale
        } else {
            rotation = this.rotation / fineScale
            parameter2 = this.parameter2Value / fineScale
            parameter3 = this.parameter3Value / coarseScale
            parameter4 = this.parameter4Value / coarseScale
        }

        // The fields and wheels are updated before notifying because notifyOrientationListener
        // reads the switch's new state together with these fields; parameter5 is passed back
        // unchanged.
        setParameters(rotation, parameter2, parameter3, parameter4, parameter5Value)

        notifyOrientationListener()
    }

    fun setImageOrientationListener(listener: OrientationListener) {
        this.listener = listener
    }
}
