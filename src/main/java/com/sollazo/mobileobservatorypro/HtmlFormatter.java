/*
 * Static helpers that turn numbers and sky events into styled text through Html.fromHtml. Number
 * layout is delegated to SkyFormatter, so these methods only add units, HTML entities and small
 * grey second lines. Many of them check for particular input values and return a single dash from
 * emptyValue instead.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;

public class HtmlFormatter {
    public static Spanned emptyValue() {
        return Html.fromHtml("-");
    }

    public static Spanned html(String value) {
        return Html.fromHtml(value);
    }

    public static Spanned degrees(double value, int fractionDigits) {
        return html(SkyFormatter.formatNumber(value, fractionDigits) + "&deg;");
    }

    /**
     * Picks a unit from the size of a value given in degrees. Above 1 it stays in degrees. Above
     * 1/30 it is multiplied by 60 and shown as arcminutes, so 0.5 becomes 30'. Otherwise it is
     * multiplied by 3600 and shown as arcseconds, so 0.02 becomes 72". Negative input gives the
     * dash.
     */
    public static Spanned angle(double value, int fractionDigits) {
        if (value < 0) return emptyValue();
        String suffix;
        if (value > 1) {
            suffix = "&deg;";
        } else if (value > 1 / 30.0) {
            value *= 60.0;
            suffix = "\'";
        } else {
            value *= 3600.0;
            suffix = "\"";
        }
        return html(SkyFormatter.formatNumber(value, fractionDigits) + suffix);
    }

    public static Spanned degreesWithRadians(Context context, double degrees, int decimals1, boolean secondLine) {
        // With secondLine the extra text moves to a new line in small grey type and takes no
        // closing bracket. Otherwise it stays on the same line inside parentheses.
        String prefix = secondLine ? "<br><small><font color=\"#AAAAAA\">" : "  <small>(";
        String suffix = secondLine ? "" : ")";
        // The direction name is computed from the same angle converted to radians.
        return html(SkyFormatter.formatNumber(degrees, decimals1) + "&deg;" + prefix + CelestialMath.getDirectionName(context, Math.toRadians(degrees)) + suffix);
    }

    public static Spanned decimal(double value, int fractionDigits) {
        return html(SkyFormatter.formatNumber(value, fractionDigits));
    }

    public static Spanned hours(double hours) {
        return html(SkyFormatter.formatDegMin(hours));
    }

    public static Spanned direction(Context context, double azimuthDegrees, int fractionDigits) {
        if (Math.toRadians(azimuthDegrees) == -99.9990005493164) return emptyValue();
        String direction = context.getString(R.string.DirectionE);
        // The sign chooses the direction word: zero and positive values use R.string.DirectionE,
        // negative values use DirectionW. The number is printed without its sign, so -12.5 is
        // printed as 12.5 followed by the West string.
        if (azimuthDegrees < 0) direction = context.getString(R.string.DirectionW);
        return html(SkyFormatter.formatNumber(Math.abs(azimuthDegrees), fractionDigits) + "&deg; " + direction);
    }

    public static Spanned coordinate(double degrees, boolean isRightAscension) {
        if (degrees == -9999999) return emptyValue();
        return html(SkyFormatter.formatTime(degrees, isRightAscension));
    }

    public static Spanned percent(double value, int fractionDigits) {
        // Zero and negative percentages both give the dash.
        if (value <= 0) return emptyValue();
        return withUnit(value, fractionDigits, "%");
    }

    public static Spanned distance(Context context, boolean imperialUnits, double distanceKm) {
        // With imperialUnits, kilometres are converted to miles. Values under one million show two
        // decimals. Larger values are scaled by 1e-6 and use R.string.miomi, so 2,000,000 km
        // becomes about 1.24 with that unit.
        if (imperialUnits) {
            double distanceMiles = distanceKm * 0.621371192237;
            if (distanceMiles < 1000000) return withUnit(distanceMiles, 2, context.getString(R.string.mi));
            return withUnit(distanceMiles * 0.000001, 2, context.getResources().getString(R.string.miomi));
        }
        // Metric distances under one million km show no decimals. Larger ones are scaled by 1e-6,
        // shown with two decimals and use R.string.miokm.
        if (distanceKm < 1000000) return withUnit(distanceKm, 0, context.getString(R.string.km));
        return withUnit(distanceKm * 0.000001, 2, context.getResources().getString(R.string.miokm));
    }

    public static Spanned latitude(double latitudeDegrees, int fractionDigits) {
        if (latitudeDegrees == -99.9990005493164 || latitudeDegrees < -30.0 || latitudeDegrees > 30.0) return emptyValue();
        return html(SkyFormatter.formatNumber(latitudeDegrees, fractionDigits));
    }

    public static Spanned duration(double hoursFromMidnight) {
        if (hoursFromMidnight == -9999999) return emptyValue();
        return html(SkyFormatter.formatRaHoursMinutes(hoursFromMidnight));
    }

    public static Spanned period(double hours) {
        if (hours == -9999999) return emptyValue();
        return html(SkyFormatter.formatHoursWrapped(hours));
    }

    public static Spanned position(Context context, SkyEvent skyEvent, boolean isRightAscension, boolean secondLine, boolean showExtra) {
        String prefix = secondLine ? "<br><small><font color=\"#AAAAAA\">" : " (";
        String suffix = secondLine ? "" : ")";
        // The check happens before anything is built, so an event whose getDegrees is -9999999
        // shows only the dash, even when showExtra is set.
        if (skyEvent.getDegrees() == -9999999) return emptyValue();
        StringBuilder positionText = new StringBuilder();
        positionText.append(SkyFormatter.formatTime(skyEvent.getDegrees(), isRightAscension));
        if (showExtra) {
            positionText.append(prefix);
            // getAzimuth is in radians: it is converted to degrees for the number but passed
            // unchanged to getDirectionName.
            positionText
                    .append(SkyFormatter.formatNumber(Math.toDegrees(skyEvent.getAzimuth()), 0))
                    .append("&deg; ")
                    .append(CelestialMath.getDirectionName(context, skyEvent.getAzimuth()))
                    .append(suffix);
        }
        return html(positionText.toString());
    }

    public static Spanned elevation(SkyEvent skyEvent, boolean isRightAscension, boolean secondLine, boolean showExtra) {
        String prefix = secondLine ? "<br><small><font color=\"#AAAAAA\">" : " (h=";
        String suffix = secondLine ? "" : ")";
        if (skyEvent.getDegrees() == -9999999) return emptyValue();
        StringBuilder elevation = new StringBuilder();
        elevation.append(SkyFormatter.formatTime(skyEvent.getDegrees(), isRightAscension));
        if (showExtra) {
            // Appends the altitude, converted from radians to whole degrees, in the same
            // first-line or second-line styling as position.
            elevation.append(prefix)
                    .append(SkyFormatter.formatNumber(Math.toDegrees(skyEvent.getAltitude()), 0))
                    .append("&deg;")
                    .append(suffix);
        }
        return html(elevation.toString());
    }

    public static Spanned withUnit(double value, int fractionDigits, String unit) {
        // percent and distance go through here, so this check covers them as well.
        if (value == -99.9990005493164) return emptyValue();
        return html(SkyFormatter.formatNumber(value, fractionDigits) + " " + unit);
    }

    public static Spanned variation(Context context, float value) {
        // Positive values print as whole numbers. Zero and negative values show the R.string.var
        // text.
        if (value > 0) return decimal(value, 0);
        return html(context.getString(R.string.var));
    }

    public static Spanned interval(double hours) {
        if (hours == -9999999) return emptyValue();
        // The size of the value picks the layout. Above 365 it uses years and days, above 2 days
        // and hours, otherwise hours and minutes. So 48 goes to formatDaysHours and 1.5 to
        // formatHoursMinutesShort; the sign is kept for the formatter.
        if (Math.abs(hours) > 365) return html(SkyFormatter.formatYearsDays(hours));
        else if (Math.abs(hours) > 2) return html(SkyFormatter.formatDaysHours(hours));
        else return html(SkyFormatter.formatHoursMinutesShort(hours));
    }
}
