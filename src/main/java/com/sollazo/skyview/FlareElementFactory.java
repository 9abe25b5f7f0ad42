/*
 * Returns a CircleFlareElement when forceDrawFlare is true, otherwise the base FlareElement, which
 * draws nothing.
 */
package com.sollazo.skyview;

public class FlareElementFactory {
    public static FlareElement create(boolean forceDrawFlare){
        FlareElement flareElement;
        if (forceDrawFlare) {
            flareElement = new CircleFlareElement();
        } else {
            flareElement = new FlareElement();
        }
        return flareElement;
    }
}
