/*
 * Formats astronomical, physical and time values into one text view and shows a dash when a value
 * equals a sentinel. Each setter turns a raw number, event or coordinate into a string using
 * SkyFormatter, resource unit strings and CelestialMath direction names. Most setters then replace
 * the text, often after passing it through Html.fromHtml. The only shared state is the
 * imperial-units flag, read once when the view is built, which chooses between metric and imperial
 * distances and speeds. Label and header setters also attach click listeners that open tooltips
 * through PopupHelper.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Constellation;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.astronomy.Vector3;
import com.sollazo.mobileobservatorypro.table.CellBinder;
import com.sollazo.mobileobservatorypro.tools.ObjectLabel;
import com.sollazo.mobileobservatorypro.tools.PopupHelper;

public class NiceTextView extends AppCompatTextView {

	/**
	 * Field initializers run after the superclass constructor, so getContext() is already
	 * available here. The flag is read only once, so changing the preference later does not affect
	 * views that already exist.
	 */
	private final boolean _useImperialUnits = PreferenceManager.getDefaultSharedPreferences(getContext())
			.getBoolean("preferenceImperialUnits", false);

	public NiceTextView(final Context context1, final AttributeSet attributeset) {
		super(context1, attributeset);
	}

	/**
	 * Appends to the current text rather than replacing it, so it must follow a setter that has
	 * already written the first part.
	 */
	private void appendValueWithUnit(final double d, final int i,
			final String s) {
		append(Html.fromHtml(SkyFormatter.formatNumber(d, i) + " " + s));
	}

	public void setTextAltAzDetail(CelestialObject celestialobject,
			DatePosition DatePosition, int i) {
		// Takes the object's coordinates at the given date and place and converts them into
		// horizontal coordinates in a separate object. The altitude comes back in radians and is
		// converted to degrees for display; the azimuth goes to getDirectionName.
		Coordinates coordinates = celestialobject.getPosition(DatePosition);
		Coordinates coordinates_horizontal_ = new Coordinates();
		CelestialMath.computePositionFromPoint(DatePosition, coordinates, coordinates_horizontal_,
				ObjectCoordinatesManager.fallbackRenderer);
		double rotation = coordinates_horizontal_.getAltitude();
		setText(Html.fromHtml(SkyTimeFormatter.getInstance(getContext(), DatePosition)
				.formatTime(DatePosition.getDateTime()) + "<br><small><font color=\"#AAAAAA\">"
				+ CelestialMath.getDirectionName(getContext(), coordinates_horizontal_.getAzimuth())
				+ ", " + SkyFormatter.formatNumber(Math.toDegrees(rotation), i) + "°"));
	}

	/**
	 * The html flag is passed to formatTime, while as_html chooses the layout of the angle. It is
	 * either a small grey second line or inline text such as "(h=12°)". The angle shown is
	 * getDeclination in degrees, rounded to 0 decimals.
	 */
	public void setTextTransit(SkyEvent skyevent, boolean html,
                                        boolean as_html) {
		String begin_angle, end_angle;
		if(as_html) {
			begin_angle = "<br><small><font color=\"#AAAAAA\">";
			end_angle = "";
		} else {
			begin_angle = " (h=";
			end_angle = ")";
		}
		setText(
				skyevent.getDegrees() == -9999999.0 ?
						"-" : Html.fromHtml(SkyFormatter.formatTime(skyevent.getDegrees(), html) + begin_angle
						+ SkyFormatter.formatNumber(Math.toDegrees(skyevent.getDeclination()), 0) + "°" + end_angle));
	}

	// -99.999 marks a missing value
	public void setTextValueWithUnit(final double value, final int decimals, final String unit) {
		// Exact equality is used, so only this exact double counts as missing; values near it are
		// still formatted.
		setText(
				value == -99.999000549316406 ?
						"-" : Html.fromHtml(SkyFormatter.formatNumber(value, decimals) + " " + unit)
		);
	}

	public void setTextSpeed(final float speed, final int decimals) {
		// 0.621371192237 converts kilometres to miles, so 100 km/h shows as 62.14 mi/h with 2
		// decimals.
		if(_useImperialUnits) {
			setTextValueWithUnit(0.621371192237 * speed,
					decimals, getContext().getString(R.string.Unitmih));
		} else {
			setTextValueWithUnit(speed,
					decimals, getContext().getString(R.string.Unitkmh));
		}
	}

	public void setTextKilometers(final double value, final int decimals) {
		setText(
				value == -99.999000549316406 ?
						"-" : Html.fromHtml(SkyFormatter.formatNumber(value, decimals) + " " + getContext().getString(R.string.kms))
		);
	}

	public void appendLineBreak() {
		append(Html.fromHtml("<br>"));
	}

	public void appendHtml(final String fragment) {
		append(Html.fromHtml(fragment));
	}

	public void setTextDegrees(final double degrees, final int decimals) {
		setText(SkyFormatter.formatNumber(degrees, decimals) + "°");
	}

	public void setTextAngleAuto(final double degrees, final int decimals) {
		// Picks the largest unit that keeps the value readable. For example, 2.5 gives 2.5°, 0.5
		// gives 30' and 0.02 gives 72". The lower threshold of 1/30 degree (2 arcminutes) means
		// anything under 2' is shown in arcseconds.
		if (degrees == -99.999000549316406D) {
			setText("-");
		} else {
			double value = degrees;
			String unit;
			if (value > 1.0D) {
				unit = "°";
			} else if (value  <= 1.0D && value  > 1.0D / 30.0D) {
				value *= 60.0D;
				unit = "'";
			} else {
				value *= 3600.0D;
				unit = "\"";
			}
			setText(SkyFormatter.formatNumber(value, decimals) + unit);
		}
	}

	public void setTextDimensions(String label, double degxwidth, double degywidth, int decimals) {
		String unit = "";
		// Only the x width chooses the unit, and both widths are scaled the same way, so 0.25 by
		// 0.1 degrees becomes 15'x6'. The arcminute threshold here is 1/60 degree, unlike the 1/30
		// used in setTextAngleAuto.
		if (degxwidth > 1.0D) {
		    unit = "°";
		} else if (degxwidth  <= 1.0D && degxwidth  > 1.0D / 60.0D) {
			degxwidth *= 60.0D;
			degywidth *= 60.0D;
			unit = "'";
		} else {
			degxwidth *= 3600.0D;
			degywidth *= 3600.0D;
			unit = "\"";
		}
		setText(label + SkyFormatter.formatNumber(degxwidth, decimals)
				+ unit + "x" + SkyFormatter.formatNumber(degywidth, decimals) + unit);
	}

	public void setTextDegreesWithRadians(final double value, final int decimals, final boolean html) {
		String begin_angle, end_angle;
		if(html) {
			begin_angle = "<br><small><font color=\"#AAAAAA\">";
			end_angle = "";
		} else {
			begin_angle = "  <small>(";
			end_angle = ")";
		}
		// The same value is shown in degrees and, after conversion to radians, passed to
		// getDirectionName. In the non-HTML case the small tag is never closed, so the direction
		// text is shown smaller.
		setText(Html.fromHtml(SkyFormatter.formatNumber(value, decimals) + "°"
				+ begin_angle + CelestialMath.getDirectionName(getContext(), Math.toRadians(value))
				+ end_angle));
	}

	public void setTextDmsWithRadians(final double degrees, final boolean html) {
		String begin_angle, end_angle;
		if(html) {
			begin_angle = "<br><small><font color=\"#AAAAAA\">";
			end_angle = "";
		} else {
			begin_angle = "  <small>(";
			end_angle = ")";
		}
		setText(Html.fromHtml(SkyFormatter.formatDegMinSec(degrees) + begin_angle
				+ CelestialMath.getDirectionName(getContext(),
				Math.toRadians(degrees)) + end_angle));
	}

	public void setTextNumber(final double value, final int decimals) {
		setText("" + SkyFormatter.formatNumber(value, decimals));
	}

	public void setTextDegreesPlain(final double degrees, final int decimals) {
		setText(SkyFormatter.formatNumber(degrees, decimals) + "°");
	}

	public void setTextLongitudeDirection(final double longitude, final int decimals) {
		// The sign of the value selects the East or West resource string and is then dropped, so
		// -73.5 with 1 decimal shows "73.5° W". Zero counts as East.
		if(longitude == -99.999000549316406) {
			setText("-");
			return;
		}
		String direction = getResources().getString(R.string.DirectionE);
		if (longitude < 0.0D)
			direction = getResources().getString(R.string.DirectionW);
		setText(SkyFormatter.formatNumber(Math.abs(longitude), decimals) + "° " + direction);
	}

	public void setTextTime(final double hours, final boolean html) {
		setText(
				hours == -9999999.0 ?
						"-" :
						Html.fromHtml(SkyFormatter.formatTime(hours, html))
		);
	}

	public void setTextSexagesimalAlt(final double hours, final boolean html) {
		setText(
				hours == -9999999.0 ?
						"-" :
						Html.fromHtml(SkyFormatter.formatHmsTime(hours, html))
		);
	}

	public void setTextPercent(final double value, final int decimals) {
		// Zero and negative values both show a dash, so 0% can never be displayed.
		if(value <= 0.0) {
			setText("-");
		} else {
			setTextValueWithUnit(value, decimals, "%");
		}
	}

	public void setHeaderText(final ObjectField field) {
		// super.setText is called with the label text directly, so none of the overloads in this
		// class run. When the field has no max lines, the listener is cleared so that a tooltip
		// from an earlier field does not stay attached.
		super.setText(field.getSortLabel(getContext()));
		if(field.hasMaxLines()) {
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupHelper.showTooltip(getContext(),
							NiceTextView.this, field);
				}
			});
		} else {
			setOnClickListener(null);
		}
	}

	public void setText(final CellBinder cellBinder) {
		// Wraps the binder in an ObjectLabel and delegates, so the tooltip listener below is also
		// applied.
		setText(new ObjectLabel(getContext(), cellBinder));
	}

	public void setText(final ObjectLabel label) {
		super.setText(label);
		if(label.isValid()) {
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupHelper.showLabelTooltip(getContext(),
							NiceTextView.this, label);
				}
			});
		}
	}

	public void setText1024kg(float value) {
		// Values of 1 or below are multiplied by 1000 and shown with the Unit1021kg string. For
		// example, 0.5 gives 500.00 instead of 0.50.
		if(value > 1.0f) {
			setTextValueWithUnit(value, 2, getContext().getString(R.string.Unit1024kg));
		} else {
			setTextValueWithUnit(value * 1000.0f, 2, getContext().getString(R.string.Unit1021kg));
		}
	}

	public void setText1024kgEarthUnits(float value) {
		if(value > 1.0f) {
			setTextValueWithUnit(value, 2, getContext().getString(R.string.Unit1024kg));
		} else {
			setTextValueWithUnit(value * 1000.0f, 2, getContext().getString(R.string.Unit1021kg));
		}
		appendLineBreak();
		// Divides by 5.9722, Earth's mass in these units, so 5.9722 appends 1.000 Earth masses on
		// a new line.
		appendValueWithUnit(value / 5.9722f, 3, getContext().getString(R.string.UnitEarthMasses));
	}

	public void setTextAU(double value) {
		setTextValueWithUnit(value, 6, getContext().getString(R.string.AU));
	}

	public void setTextAltitudeLong(double altitude) {
		setText(SkyFormatter.formatDegMinSec(altitude));
	}

	public void setTextAngularVelocity(double value) {
		String perDay = getResources().getString(R.string.perday);
		setText(SkyFormatter.formatDegMinSec(value) + " " + perDay);
	}

	public void setTextConstellation(final Constellation constellation) {
		// Plain setText is used here, so the newline puts the short name on its own line; in the
		// Html.fromHtml setters a line break needs <br>.
		setText(constellation.getEnglishName() + "\n(" + constellation.getShortName() + ")");
	}

	public void setTextDH(final double value) {
		setText(
				value == -9999999.0 ?
						"-" :
						Html.fromHtml(SkyFormatter.formatDaysHours(value))
		);
	}

	public void setTextDegreesDM(final double value) {
		setText(SkyFormatter.formatDegMin(value));
	}

	public void setTextDegreesDMS(final double value) {
		setText(SkyFormatter.formatDegMinSec(value));
	}

	public void setTextDegreesMS(final double value) {
		setText(SkyFormatter.formatMinSec(value));
	}

	public void setTextDensitykgm3(final float value) {
		setTextValueWithUnit(value, 0, getContext().getString(R.string.Unitkgm3));
	}

	public void setTextDiscoveryYear(final float value) {
		// Zero or negative years show a dash. Otherwise the year is formatted with 0 decimals,
		// followed by a space and an empty unit.
		if(value <= 0) {
			setText("-");
		} else {
			setTextValueWithUnit(value, 0, "");
		}
	}

	public void setTextHMSDuration(final double value) {
		setText(
				value == -9999999.0 ?
						"-" :
						Html.fromHtml(value >= 1 ? SkyFormatter.formatHmsSeconds(value) :
								SkyFormatter.formatArcMinSec(value))
		);
	}

	public void setTextHtml(final String text) {
		setText(Html.fromHtml(text));
	}

	public void setTextKmMi(final double value) {
		double temp = value;
		String unit = "";
		// Imperial values always end up with 2 decimals, even below a million miles. Metric values
		// below a million kilometres return early with 0 decimals, so 500000 km shows "500000 km"
		// and 2000000 km shows "2.00" with the miokm unit.
		if(_useImperialUnits) {
			temp = 0.621371192237 * temp;
			if(temp < 1e6) {
				unit = getContext().getString(R.string.mi);
			} else {
				// > million mi
				temp = 1e-6 * temp;
				unit = getContext().getResources().getString(R.string.miomi);
			}
		} else {
			if (temp < 1e6) {
				// < million km
				setTextValueWithUnit(temp, 0, getContext().getString(R.string.km));
				return;
			}
			temp = 1e-6 * temp;
			unit = getContext().getResources().getString(R.string.miokm);
		}
		setTextValueWithUnit(temp, 2, unit);
	}

	public void setTextKmMiFromAU(final double au) {
		double temp;
		String unit = "";
		if(_useImperialUnits) {
			// These factors are the kilometres and miles in one astronomical unit. For example, 3
			// AU in metric is 448795612 km, which is over a million, so it shows as 448.80 with
			// the miokm unit.
			temp = au * 9.295580727297556E07;
			if(temp < 1e6) {
				unit = getContext().getString(R.string.mi);
			} else {
				// > million mi
				temp = 1e-6 * temp;
				unit = getContext().getResources().getString(R.string.miomi);
			}
		} else {
			double km = au * 1.49597870700E08;
			temp = km;
			if (temp < 1e6) {
				// < million km
				setTextValueWithUnit(temp, 0, getContext().getString(R.string.km));
				return;
			}
			temp = 1e-6 * temp;
			unit = getContext().getResources().getString(R.string.miokm);
		}
		setTextValueWithUnit(temp, 2, unit);
	}

	public void setTextLightyears(final double value) {
		// Zero is treated as missing as well. For example, 4.24 shows with 2 decimals, 2500 with 0
		// decimals, and 2500000 switches to Mly as 2.50.
		if((value == -99.999000549316406) || (value == 0)) {
			setText("-");
			return;
		}
		int decimals = 2;
		if(value > 100) {
			decimals = 0;
		}
		if(value < 1000000) {
			// less than a million ly
			setTextValueWithUnit(value, decimals, getContext().getResources()
					.getString(R.string.ly));
		} else {
			// million ly and more
			setTextValueWithUnit(value / 1e6, 2, getContext().getResources()
					.getString(R.string.Mly));
		}
	}

	public void setTextMS(final double value) {
		setText(
				value == -9999999.0 ?
						"-" :
						Html.fromHtml(SkyFormatter.formatArcMinSec(value))
		);
	}

	public void setTextRADec(final Vector3 pos) {
		// Dividing x by 15 turns degrees of right ascension into hours, so 90 becomes 6.00.
		// Declination is formatted from y in degrees and minutes.
		setText("α=" + SkyFormatter.formatNumber(pos.getXCopy() / 15.0D, 2) + ", δ="
				+ SkyFormatter.formatDegMin(pos.getY()));
	}

	public void setTextRAHM(final double value) {
		setText(
				value == -9999999.0 ?
						"-" :
						Html.fromHtml(SkyFormatter.formatRaHoursMinutes(value))
		);
	}

	public void setTextRAHMS(final double value) {
		setText(
				value == -9999999.0 ?
						"-" :
						Html.fromHtml(SkyFormatter.formatHmsHours(value))
		);
	}

	public void setTextRAHMSPositive(final double value) {
		setText(
				value == -9999999.0 ?
						"-" :
						Html.fromHtml(SkyFormatter.formatHmsWrapped(value))
		);
	}

	public void setTextUnitBar(final float value) {
		// Zero is still shown; only negative pressures become a dash.
		if(value >= 0) {
			setTextValueWithUnit(value, 2, getContext().getString(R.string.UnitBar));
		} else {
			setText("-");
		}
	}

	public void setTextUnitCelsius(final float value) {
		setTextValueWithUnit(value, 0, getContext().getString(R.string.UnitCelsius));
	}

	public void setTextUnitkms(final float value) {
		setTextValueWithUnit(value, 1, getContext().getString(R.string.Unitkms));
	}

	public void setTextUnitms2(final float value) {
		setTextValueWithUnit(value, 2, getContext().getString(R.string.Unitms2));
	}

	public void setTextYDHMAuto(final double d) {
		setText(
				d == -9999999.0 ?
						"-" :
						Html.fromHtml(Math.abs(d) > 365 ?
								SkyFormatter.formatYearsDays(d) :
								(Math.abs(d) > 2 ?
										SkyFormatter.formatDaysHours(d) :
										SkyFormatter.formatHoursMinutesShort(d)))
		);
	}

	public void setTextZHR(final float value) {
		// Zero or negative rates show the R.string.var text instead of a number.
		if(value > 0) {
			setTextNumber(value, 0);
		} else {
			setText(getContext().getString(R.string.var));
		}
	}

	public void setTextZHRUnit(final double value) {
		if(value > 0) {
			setTextValueWithUnit(value, 0, getContext().getString(R.string.perh));
		} else {
			setText(getContext().getString(R.string.var));
		}
	}

	public void setTextTwoLines(final double value1, final double value2) {
		// The first value goes through formatLatitude and the second through formatLongitude, both
		// with 0 decimals, on two lines.
		setText(SkyFormatter.formatLatitude(getContext(), value1, 0) + "\n"
				+ SkyFormatter.formatLongitude(getContext(), value2, 0));
	}

	public void setTextFormattedDistance(final double distance, final int decimals) {
		setText(SkyFormatter.formatLatitude(getContext(), distance, decimals));
	}

	public void setTextFormattedAlt(final double alt, final int decimals) {
		setText(SkyFormatter.formatLongitude(getContext(), alt, decimals));
	}

	public void setTextWithinRange(final double value, final int decimals) {
		// Only values from -30 to 30 inclusive are shown; the sentinel already falls outside that
		// range.
		if(value == -99.9990005493164 || value < -30 || value > 30) {
			setText("-");
		} else {
			setText("" + SkyFormatter.formatNumber(value, decimals));
		}
	}

	public void setTextMagnitude(final double mag, final int decimals) {
		// Unlike the other setters, an out-of-range or NaN magnitude hides the whole view instead
		// of showing a dash.
		if(mag == -99.9990005493164 || mag < -30 || mag > 30 || Double.isNaN(mag)) {
			setVisibility(GONE);
		} else {
			setText(Html.fromHtml(getContext().getString(R.string.mag) + "="
					+ SkyFormatter.formatNumber(mag, decimals)));
		}
	}

	public void setTextRiseSet(final SkyEvent skyevent, boolean html, boolean as_html) {
		String begin_angle, end_angle;
		if(as_html) {
			begin_angle = "<br><small><font color=\"#AAAAAA\">";
			end_angle = "";
		} else {
			begin_angle = " (";
			end_angle = ")";
		}
		setText(
				skyevent.getDegrees() == -9999999.0 ?
						"-" :
						Html.fromHtml(SkyFormatter.formatTime(skyevent.getDegrees(), html) + begin_angle
								+ SkyFormatter.formatNumber(Math.toDegrees(skyevent.getRightAscension()), 0) + "° "
								+ CelestialMath.getDirectionName(
								getContext(), skyevent.getRightAscension())
		+ end_angle));
	}

	public void setTextAltAzSummary(CelestialObject celestialobject,DatePosition DatePosition, int i) {
		Coordinates coordinates = celestialobject.getPosition(DatePosition);
		Coordinates coordinates_horizontal_ = new Coordinates();
		CelestialMath.computePositionFromPoint(DatePosition, coordinates, coordinates_horizontal_,
				ObjectCoordinatesManager.fallbackRenderer);
		double rotation = coordinates_horizontal_.getAltitude();
		// Same computation as setTextAltAzDetail, but the time uses formatShortTime.
		setText(Html.fromHtml(SkyTimeFormatter.getInstance(getContext(), DatePosition)
				.formatShortTime(DatePosition.getDateTime()) + "<br><small><font color=\"#AAAAAA\">"
				+ CelestialMath.getDirectionName(getContext(), coordinates_horizontal_.getAzimuth())
				+ ", " + SkyFormatter.formatNumber(Math.toDegrees(rotation), i) + "°"));
	}
}
