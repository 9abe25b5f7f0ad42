/*
 * Empty interface with no methods, so implementing it adds no behaviour.
 */
package com.sollazo.mobileobservatorypro.callbacks;

public interface Marker
{
}
