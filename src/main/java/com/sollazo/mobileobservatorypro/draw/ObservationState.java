/*
 * Holds one observation's per-object data as parallel float lists, with its DatePosition, a count,
 * and visible and dirty flags, and saves or loads it through object streams. read and write must
 * keep the same field order, because the stream carries no names. copy and scaled build new
 * holders through the private constructor: copy shares the lists with the original, while scaled
 * takes lists from FloatListScaler. Failures inside read, write and scaled are caught, so callers
 * get null, a partly written stream or the unscaled instance rather than an exception.
 */
package com.sollazo.mobileobservatorypro.draw;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.tools.FileUtil;
import com.sollazo.mobileobservatorypro.tools.FloatListScaler;

public class ObservationState {

	public List<Float> altitudes = new ArrayList<>();
	public List<Float> azimuths = new ArrayList<>();
	public boolean dirty = false;
    public List<Float> sizes = new ArrayList<>();
	public boolean visible;
	public DatePosition observation;
	public List<Float> xCoordinates = new ArrayList<>();
	public List<Float> yCoordinates = new ArrayList<>();
	public List<Float> radii = new ArrayList<>();
	public List<Float> angles = new ArrayList<>();
	public List<Float> brightnesses = new ArrayList<>();
	public List<Float> magnitudes = new ArrayList<>();
	public List<Float> distances = new ArrayList<>();
	public List<Float> extras = new ArrayList<>();
	public int count;

	public ObservationState() {
	}

	/**
	 * Argument order differs from field order (azimuths, distances, sizes, extras, altitudes and
	 * so on), so callers must match it by position.
	 */
	private ObservationState(DatePosition obs, boolean visible_,
			List<Float> azimuths_, List<Float> distances_, List<Float> sizes_,
			List<Float> extras_, List<Float> altitudes_, List<Float> xCoordinates_,
			List<Float> yCoordinates_, List<Float> radii_, List<Float> angles_,
			List<Float> brightnesses_, List<Float> magnitudes_,
			int count, boolean dirty) {
		observation = obs;
		visible = visible_;
		azimuths = azimuths_;
		distances = distances_;
		sizes = sizes_;
		extras = extras_;
		altitudes = altitudes_;
		this.xCoordinates = xCoordinates_;
		this.yCoordinates = yCoordinates_;
		this.radii = radii_;
		this.angles = angles_;
		this.brightnesses = brightnesses_;
		this.magnitudes = magnitudes_;
		this.count = count;
		this.dirty = dirty;
	}

	public static ObservationState read(
			ObjectInputStream inStream) {
		try {
			// Stream order is observation, count, azimuths, distances, sizes, altitudes, x, y,
			// radii, angles, brightnesses, magnitudes, the visible flag, then extras; write uses
			// the same sequence.
			DatePosition obs = DatePosition.readFromStream(inStream);
			int count = inStream.readInt();
			List<Float> azimuths = FileUtil.readFloatList(inStream);
			List<Float> distances = FileUtil.readFloatList(inStream);
			List<Float> sizes = FileUtil.readFloatList(inStream);
			List<Float> altitudes = FileUtil.readFloatList(inStream);
			List<Float> xCoordinates = FileUtil.readFloatList(inStream);
			List<Float> yCoordinates = FileUtil.readFloatList(inStream);
			List<Float> radii = FileUtil.readFloatList(inStream);
			List<Float> angles = FileUtil.readFloatList(inStream);
			List<Float> brightnesses = FileUtil.readFloatList(inStream);
			List<Float> magnitudes = FileUtil.readFloatList(inStream);
			boolean visible = inStream.readBoolean();
			List<Float> extras = FileUtil.readFloatList(inStream);

			// A state loaded from a stream is marked dirty.
			return new ObservationState(obs, visible, azimuths, distances,
					sizes, extras, altitudes, xCoordinates, yCoordinates, radii,
					angles, brightnesses, magnitudes, count, true);
		} catch (IOException ex) {
		}

		// On IOException any partly read data is dropped and null is returned, so callers must
		// check for null.
		return null;
	}

	/**
	 * Shallow copy: the new holder shares every list with this one, so clearing or editing either
	 * changes both. Only count, visible and dirty are independent values, and the observation
	 * reference is shared.
	 */
	ObservationState copy() {
		return new ObservationState(
                observation,
                visible,
                azimuths,
                distances,
                sizes,
                extras,
                altitudes,
                xCoordinates,
                yCoordinates,
                radii,
                angles,
                brightnesses,
                magnitudes,
                count,
                dirty);
	}

	/**
	 * Empties the lists and resets dirty but leaves count, visible and observation unchanged, so
	 * count can disagree with the now-empty lists.
	 */
	public void clear() {
		azimuths.clear();
		distances.clear();
		sizes.clear();
		extras.clear();
		altitudes.clear();
		xCoordinates.clear();
		yCoordinates.clear();
		radii.clear();
		angles.clear();
		brightnesses.clear();
		magnitudes.clear();
		dirty = false;
	}

	/**
	 * Azimuths use distScale and every other list uses distScale2; count, visible, dirty and
	 * observation carry over unchanged.
	 */
	public ObservationState scaled(float distScale, float distScale2) {
		try {
			return new ObservationState(observation, visible,
                    FloatListScaler.scale(azimuths, distScale),
                    FloatListScaler.scale(distances, distScale2),
                    FloatListScaler.scale(sizes, distScale2),
                    FloatListScaler.scale(extras, distScale2),
                    FloatListScaler.scale(altitudes, distScale2),
                    FloatListScaler.scale(xCoordinates, distScale2),
                    FloatListScaler.scale(yCoordinates, distScale2),
                    FloatListScaler.scale(radii, distScale2),
                    FloatListScaler.scale(angles, distScale2),
                    FloatListScaler.scale(brightnesses, distScale2),
                    FloatListScaler.scale(magnitudes, distScale2), count, dirty);
		} catch (Exception e) {
		}
		// If any scaling throws, the exception is dropped and this unscaled instance is returned
		// instead of a new one.
		return this;
	}

	public void write(ObjectOutputStream outStream) {
		try {
			// observation must be set before this call; otherwise a NullPointerException escapes
			// before anything is written, because only IOException is caught.
			observation.writeToStream(outStream);
			outStream.writeInt(count);
			FileUtil.writeFloatList(azimuths, outStream);
			FileUtil.writeFloatList(distances, outStream);
			FileUtil.writeFloatList(sizes, outStream);
			FileUtil.writeFloatList(altitudes, outStream);
			FileUtil.writeFloatList(xCoordinates, outStream);
			FileUtil.writeFloatList(yCoordinates, outStream);
			FileUtil.writeFloatList(radii, outStream);
			FileUtil.writeFloatList(angles, outStream);
			FileUtil.writeFloatList(brightnesses, outStream);
			FileUtil.writeFloatList(magnitudes, outStream);
			outStream.writeBoolean(visible);
			FileUtil.writeFloatList(extras, outStream);
		}

		catch (IOException ex) {
		}

	}
}
