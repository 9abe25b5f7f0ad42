package com.sollazo.mobileobservatorypro.skyviewopengl;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the id and distance of a clicked celestial object in the sky view.
 */
public final class CelestialObjectClickInfo {
	/**
	 * The identifier of the clicked celestial object.
	 */
	private final String objectId;

	/**
	 * The distance of the clicked celestial object.
	 */
	private float distance;

	/**
	 * Constructs a new CelestialObjectClickInfo instance.
	 *
	 * @param id       The identifier of the celestial object
	 * @param distance The distance of the celestial object
	 */
	public CelestialObjectClickInfo(String id, float distance) {
		this.objectId = id;
		this.distance = distance;
	}

	public final float getDistance() {
		return this.distance;
	}

	public final String getObjectId() {
		return this.objectId;
	}

	/**
	 * Two instances are equal only when both the id and the distance match. Float.compare treats
	 * NaN as equal to NaN and 0.0 as different from -0.0.
	 */
	@Override
	public boolean equals(Object other) {
		if (this != other) {
			if (other instanceof CelestialObjectClickInfo) {
				CelestialObjectClickInfo that;
				that = (CelestialObjectClickInfo) other;
				if (Intrinsics.areEqual(this.objectId, that.objectId) && Float.compare(this.distance, that.distance) == 0) {
					return true;
				}
			}

			return false;
		} else {
			return true;
		}
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals: a null id hashes as 0, and the distance uses its raw float
		// bits.
		String id = this.objectId;
		return (id != null ? id.hashCode() : 0) * 31 + Float.floatToIntBits(this.distance);
	}

	@Override
	public String toString() {
		return "CelestialObjectClickInfo(id=" + this.objectId + ", distance=" + this.distance + ")";
	}
}
