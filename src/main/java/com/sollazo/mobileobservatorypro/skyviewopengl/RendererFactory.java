/*
 * Chooses which sphere drawer to build for a sky object by the category of its solar system body;
 * one shared instance is reached through INSTANCE.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;

public final class RendererFactory {
  public static final RendererFactory INSTANCE = new RendererFactory();

  private RendererFactory() {
  }

  public PlanetSphereDrawer create(Context context, CelestialObject celestialObject, boolean
      solarSystemObject,
                                   SkyViewRenderer openGLLoader, SkyViewParameters skyViewDrawer) {

    SolarSystemBody solarSystemObject2;
    try {
      // An object that is not a SolarSystemBody fails the cast and yields null. A null argument
      // passes the cast, though, and reaches getCategory.
      solarSystemObject2 = (SolarSystemBody) celestialObject;
    } catch (Exception ignored) {
      return null;
    }

    int category = solarSystemObject2.getCategory();
    PlanetSphereDrawer intance;

    // Category 1 gets MoonDrawer and 6 gets PlanetRenderer. Every other value, listed or not, gets
    // a plain PlanetSphereDrawer. Each is built with scale factor 1, and the boolean goes in the
    // position PlanetSphereDrawer names halfResolution.
    switch (category) {
      case 1:
        intance = new MoonDrawer(context, solarSystemObject2, 1f, solarSystemObject, openGLLoader, skyViewDrawer);
        break;
      case 6:
        intance = new PlanetRenderer(context, solarSystemObject2, 1f, solarSystemObject, openGLLoader, skyViewDrawer);
        break;
      case 10:
        intance = new PlanetSphereDrawer(context, solarSystemObject2, 1f, solarSystemObject, openGLLoader, skyViewDrawer);
        break;
      case 300:
        intance = new PlanetSphereDrawer(context, solarSystemObject2, 1f, solarSystemObject, openGLLoader, skyViewDrawer);
        break;
      case 400:
        intance = new PlanetSphereDrawer(context, solarSystemObject2, 1f, solarSystemObject, openGLLoader, skyViewDrawer);
        break;
      case 450:
        intance = new PlanetSphereDrawer(context, solarSystemObject2, 1f, solarSystemObject, openGLLoader, skyViewDrawer);
        break;
      case 5:
        intance = new PlanetSphereDrawer(context, solarSystemObject2, 1f, solarSystemObject, openGLLoader, skyViewDrawer);
        break;
      default:
        intance = new PlanetSphereDrawer(context, solarSystemObject2, 1f, solarSystemObject, openGLLoader, skyViewDrawer);
    }

    return intance;
  }
}
