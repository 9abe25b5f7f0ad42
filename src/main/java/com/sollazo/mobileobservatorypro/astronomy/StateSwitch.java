/*
 * Fills the StarBuffer's xyr array through RenderScript kernels: updateXyr converts the az/alt/mag
 * allocation, updateRenderData the ra/dec/mag allocation, and each copies the output allocation
 * back into the array so Java code can read it.
 */
package com.sollazo.mobileobservatorypro.astronomy;

public final class StateSwitch extends StarBuffer {
    @Override
    public void updateXyr() {
        getRenderScript().convertAzAltMag(
                getAllocAzAltMag(),
                getAllocXyr());
        getAllocXyr().copyTo(getXyr());
    }

    @Override
    public void updateRenderData(boolean highResolution) {
        // highResolution picks the precise kernel, otherwise the regular one.
        if (highResolution)
            getRenderScript().convertRaDecMagPrecise(
                    getAllocRaDecMag(),
                    getAllocXyr());
        else
            getRenderScript().convertRaDecMag(
                    getAllocRaDecMag(),
                    getAllocXyr());
        getAllocXyr().copyTo(getXyr());
    }
}
