/*
 * Six navigation request kinds, as plain constants without fields or methods.
 */
package com.sollazo.mobileobservatorypro;

public enum NavigationAction
{
    ChangeFragment,
    ChangeFragmentLiveView,
    ChangeFragmentCelestialObjectInfo,
    ChangeLocation,
    ChangeFragmentObjectList,
    ChangeFragmentSkySave
}
