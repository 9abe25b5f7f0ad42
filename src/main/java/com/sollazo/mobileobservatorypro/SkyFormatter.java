/*
 * Static helpers that turn astronomical quantities (degrees, hours, days, astronomical units,
 * light years, kilometres) into display text. Most results carry sup/small markup meant for
 * Html.fromHtml; a few return Spanned directly, and the append variants write plain text into a
 * caller's StringBuilder. Decimal output goes through formatNumber, which picks one of the shared
 * DecimalFormat patterns by decimal count. Sexagesimal splitters write the sign once, work on the
 * absolute value and truncate each field, and several first nudge the value with keepWholeUnits.
 * The sentinels -99.9990005493164 and -9.999999E06 render as "-", and distance units follow the
 * "preferenceImperialUnits" shared preference.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;

import java.text.DecimalFormat;

import static java.lang.Math.abs;

public class SkyFormatter {
    /**
     * Shared pattern instances for 7 down to 0 fraction digits, reused by formatNumber,
     * appendNumber and formatValue instead of building a new format per call. Rounding is
     * DecimalFormat's default half-even.
     */
    private final static DecimalFormat format7Decimals = new DecimalFormat("0.0000000");
    private final static DecimalFormat format6Decimals = new DecimalFormat("0.000000");
    private final static DecimalFormat format5Decimals = new DecimalFormat("0.00000");
    private final static DecimalFormat format4Decimals = new DecimalFormat("0.0000");
    private final static DecimalFormat format3Decimals = new DecimalFormat("0.000");
    private final static DecimalFormat format2Decimals = new DecimalFormat("0.00");
    private final static DecimalFormat format1Decimal = new DecimalFormat("0.0");
    private final static DecimalFormat format0Decimals = new DecimalFormat("0");

    /**
     * The input is in astronomical units. Below one million of the chosen unit it shows whole
     * units; otherwise it shows millions with two decimals. Example: 0.005 AU is 747,989.35 km and
     * gives "747989" with the km label, while 1 AU is 149,597,870.7 km and gives "149.60" with the
     * million-km label (decimal separator from the default locale).
     */
    public static String formatDistanceAu(Context context, double value) {
        double adjustedValue;
        if (isImperial(context)) {
            // miles per astronomical unit
            adjustedValue = value * 9.295580727297556E07;
            if (adjustedValue < 1E06) {
                return formatNumber(adjustedValue, 0) + " " + context.getString(R.string.mi);
            }
            return formatNumber(adjustedValue * 1e-06, 2) + " " + context.getString(R.string.miomi);
        }
        // kilometres per astronomical unit
        adjustedValue = value * 1.495978707E08;
        if (adjustedValue < 1E06) {
            return formatNumber(adjustedValue, 0) + " " + context.getString(R.string.km);
        }
        return formatNumber(adjustedValue * 1e-06, 2) + " " + context.getString(R.string.miokm);
    }
    
    /**
     * Degrees, minutes and seconds are each truncated toward zero. Example: 1.5 gives degrees 1,
     * minutes 30 and seconds 0.
     */
    public static String formatArcMinSec(double value){
    	int degrees=(int)value;
    	int minutes=(int)((value-degrees)*60.0);
		int seconds=(int)(((value-degrees)*60.0-minutes)*60.0);
		return joinArcMinSec(degrees,minutes,seconds);
    }

    private static String joinArcMinSec(int degrees, int minutes, int seconds){
        StringBuilder builder = new StringBuilder();
        // A minus sign is written if any field is negative, and then all fields are made positive,
        // so the sign appears only once at the front.
        if (degrees < 0 || minutes < 0 || seconds < 0) {
            builder.append("-");
        }
        degrees = abs(degrees);
        minutes = abs(minutes);
        seconds = abs(seconds);
        builder.append(minutes)
                .append("<sup><small>m</small></sup> ")
                .append(twoDigits(seconds))
                .append("<sup><small>s</small></sup>");
        return builder.toString();
    }

    public static String formatValue(double value, int decimals) {
        if(value==-99.9990005493164) return "-";
        switch (decimals){
        case 2:
            return format2Decimals.format(value);
        case 1:
            return format1Decimal.format(value);
        case 0:
            return format0Decimals.format(value);
        default:
            return String.format("%d", value);
        }
    }
    
    /**
     * The right ascension is divided by 15 to turn degrees into hours, and the declination is
     * passed as it is to formatDegMin.
     */
    public static Spanned formatRaDec(Coordinates c)
    {
    	return Html.fromHtml("\u03b1=" + formatRaHoursMinutes(c.getRightAscension()/15) + " \u03b4=" + formatDegMin(c.getDeclination()));
    }

    /**
     * Here the coordinates are converted from radians with Math.toDegrees before the divide by 15.
     * The output is plain text, without the sup markup that formatRaDec uses.
     */
    public static void appendRaDec(StringBuilder builder, Coordinates c) {
        builder.append("\u03b1=");
        SkyFormatter.appendHoursMinutes(builder, Math.toDegrees(c.getRightAscension()) / 15);
        builder.append(" \u03b4=");
        SkyFormatter.appendDegMin(builder, Math.toDegrees(c.getDeclination()));
    }
    
    /**
     * The input is in hours. Example: 5.75 gives hours 5 and minutes (0.75 * 60) = 45, so "5h 45m"
     * with markup. keepWholeUnits is applied after abs, so the nudge always pushes upward.
     */
    public static String formatRaHoursMinutes(double value) {
        StringBuilder builder = new StringBuilder();
        if (value < 0) {
            builder.append("-");
        }
        value = abs(value);
        value = keepWholeUnits(value);
        int hours = (int)value;
        int minutes = (int)((value - hours) * 60);
        builder.append(hours)
                .append("<sup><small>h</small></sup> ")
                .append(twoDigits(minutes))
                .append("<sup><small>m</small></sup> ");
        return builder.toString();
    }

    /**
     * This is the plain-text counterpart of formatRaHoursMinutes, used by appendRaDec. It has no
     * markup and no keepWholeUnits nudge.
     */
    private static void appendHoursMinutes(StringBuilder builder, double value) {
        if (value < 0) {
            builder.append("-");
        }
        value = abs(value);
        int hours = (int)value;
        int minutes = (int)((value - hours) * 60);
        builder.append(hours)
                .append("h")
                .append(twoDigits(minutes))
                .append("m");
    }

    /**
     * It splits into hours and minutes like formatRaHoursMinutes but uses plain "h " and "m "
     * labels and no nudge.
     */
    public static String formatHoursMinutesPlain(double value) {
        StringBuilder builder = new StringBuilder();
        if (value < 0) builder.append("-");
        value = abs(value);
        int degrees = (int)value;
        int minutes = (int)((value-degrees) * 60);
        builder.append(degrees)
                .append("h ")
                .append(twoDigits(minutes))
                .append("m ");
        return builder.toString();
    }

    /**
     * Adds one day of hours to a negative input, so -1 becomes 23 and gives "23h 00m". Inputs
     * below -24 stay negative after the single addition.
     */
    public static String formatHoursWrapped(double h) {
        if(h < 0.0) h += 24.0;
        return formatRaHoursMinutes(h);
    }

    /**
     * Example: 1.2525 gives hours 1, minutes (0.2525 * 60 = 15.15) 15 and seconds (0.15 * 60) 9,
     * which renders as 1h 15m 09s.
     */
    public static String formatHmsHours(double value) {
        StringBuilder builder = new StringBuilder();
        if (value < 0) builder.append("-");
        value = abs(value);
        value = keepWholeUnits(value);
        int hours = (int)value;
        int minutes = (int)((value - hours) * 60);
        int seconds = (int)(((value - hours) * 60 - minutes) * 60);
        builder.append(hours)
                .append("<sup><small>h</small></sup> ")
                .append(twoDigits(minutes))
                .append("<sup><small>m</small></sup> ")
                .append(twoDigits(seconds))
                .append("<sup><small>s</small></sup>");
        return builder.toString();
    }

    public static String formatHmsWrapped(double h) {
        if(h < 0.0) h += 24.0;
        return formatHmsHours(h);
    }

    /**
     * The circumpolar or does-not-rise text is used only when both events are missing. If both are
     * missing and neither flag is set, the arrow form is still built from the events' getDegrees
     * values.
     */
    public static String formatRiseSetTimes(Context context, SkyEvent riseTime, SkyEvent setTime, boolean use24HourFormat) {
        StringBuilder builder = new StringBuilder();
        if(riseTime.isMissing() && setTime.isMissing()) {
            if(riseTime.isCircumpolar()) {
                return context.getString(R.string.Circumpolar);
            }else if(riseTime.isNeverRising()) {
                return context.getString(R.string.DoesNotRise);
            }
        }
        builder.append("\u2191")
                .append(SkyFormatter.formatTime(riseTime.getDegrees(), use24HourFormat))
                .append(" ")
                .append("\u2193")
                .append(SkyFormatter.formatTime(setTime.getDegrees(), use24HourFormat));

        return builder.toString();
    }
    
    /**
     * The input is in days, with a year taken as 365.25 days. Example: 400 gives 1 year and 34.75
     * days, shown as "1a 34d" because the days are truncated.
     */
    public static String formatYearsDays(double value) {
        if(value==-9.999999E06) return "-";
        StringBuilder builder = new StringBuilder();
        if (value < 0) builder.append("-");
        value = abs(value);
        int years = (int)(value/365.25);
        double days = value - years * 365.25;
        builder.append(years)
                .append("<sup><small>a</small></sup> ")
                .append(twoDigits((int)days))
                .append("<sup><small>d</small></sup>");
        return builder.toString();
    }
    
    /**
     * Negative input means a variable rate and shows the R.string.var text. Otherwise the
     * whole-number value is followed by the per-hour label, with &nbsp; turned into a non-breaking
     * space by Html.fromHtml.
     */
    public static String formatPerHour(Context context, float value) {
        if (value >= 0){
            return formatWithSuffix(value, 0, "&nbsp;" + context.getString(R.string.perh));
        }else{
            return context.getString(R.string.var);
        }
    }
    
    /**
     * Above 1 the value is shown in degrees. From 1 down to just above 1/30 degree (2 arcminutes)
     * it is shown in arcminutes, and anything lower in arcseconds. Example: 0.5 gives 30' and 0.02
     * gives 72".
     */
    public static String formatAngle(double value, int decimal) {
        String result;
        if (value > 1) {
            result = formatNumber(value, decimal) + "\u00b0";
        } else {
            if (value<=1 && value > 1.0 / 30) {
                result = formatNumber(value * 60, decimal) + "'";
            } else {
                result = formatNumber(value * 3600, decimal) + "\"";
            }
        }
        return result;
    }   
    
    /**
     * The sign is replaced by a direction label (S for negative, N otherwise), and the magnitude
     * goes through formatDegrees with the requested decimals.
     */
    public static String formatLatitude(Context context, double value, int decimal) {
        String sign = value < 0 ? context.getString(R.string.DirectionS) : context.getString(R.string.DirectionN); 
		return formatDegrees(abs(value),decimal) + " " + sign; 
    }
    
    public static String formatLongitude(Context context, double value, int decimal) { 
        String sign = value < 0 ? context.getString(R.string.DirectionW) : context.getString(R.string.DirectionE); 
		return formatDegrees(abs(value),decimal) + " " + sign; 
    }
    
    /**
     * The returned String is Html.fromHtml(...).toString(), which keeps the characters but no
     * spans, so the <br> turns into a line break and the size and colour tags leave no styling.
     * The part after the time shows se.getRightAscension converted from radians to whole degrees,
     * plus a direction name.
     */
    public static String formatRiseSetAzimuth(Context context, SkyEvent se, boolean use24HourFormat, boolean lineBreak){
    	String azimuthText = "";
        if (lineBreak){
        	azimuthText = azimuthText + "<br>" + "<small><font color=\"#AAAAAA\">";
        }else{
        	azimuthText = azimuthText + " (";
        }
        String azimuthTextEnd = "";
        if(!lineBreak)
        	azimuthTextEnd = azimuthTextEnd + ")";

        // This sentinel check comes after the wrapper strings are built but before any value is
        // formatted, so a missing event gives just "-".
        if(se.getDegrees()==-9.999999E06) return "-";
        	
        String prefixString = SkyFormatter.formatTime(se.getDegrees(), use24HourFormat) + azimuthText;  
        String postfixString = formatNumber(Math.toDegrees(se.getRightAscension()), 0) + "\u00b0 " + CelestialMath.getDirectionName(context, se.getRightAscension()) + azimuthTextEnd;
         
        return Html.fromHtml(prefixString+postfixString).toString();
    }
    
    /**
     * The suffix is parsed as HTML and concatenated as a string, so entities such as &nbsp; become
     * characters and any styling spans are dropped.
     */
    public static String formatWithSuffix(double value, int decimal, String suffix) {
        return formatNumber(value, decimal) + Html.fromHtml(suffix);
    }

    public static String formatWithText(double value, int decimal, String suffix) {
        return formatNumber(value, decimal) + suffix;
    }
    
    /**
     * The default shared preferences are read on every call, and the result is false when the key
     * was never set.
     */
    private static boolean isImperial(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("preferenceImperialUnits", false);
    }
    
    /**
     * Zero and the sentinel both give "-". Values up to 100 get two decimals and larger ones none,
     * and from one million upward the value switches to millions of light years with two decimals.
     * Example: 2.5e6 gives "2.50" with the Mly label.
     */
    public static String formatLightYears(Context context, double value) {
        if(value==-99.9990005493164 || value==0) return "-";
        int decimal = value > 100 ? 0 : 2;
        if(value < 1E06)
        {
            return formatWithSuffix(value, decimal, " " + context.getResources().getString(R.string.ly));
        }
        else
        {
            return formatWithSuffix(value / 1E06, 2, " " + context.getResources().getString(R.string.Mly));
        }
    }
    
    /**
     * This mirrors formatRiseSetAzimuth, but the bracketed part is " (h=" followed by
     * se.getDeclination converted from radians to whole degrees.
     */
    public static String formatAltitudeHeight(Context context, SkyEvent se, boolean use24HourFormat, boolean lineBreak) {
        String azimuthText = "";
        if (lineBreak) {
            azimuthText = azimuthText + "<br>" + "<small><font color=\"#AAAAAA\">";
        } else {
            azimuthText = azimuthText + " (h=";
        }
        String azimuthTextEnd = "";
        if (!lineBreak)
            azimuthTextEnd = azimuthTextEnd + ")";

        if (se.getDegrees() == -9.999999E06) return "-";

        String prefixString = SkyFormatter.formatTime(se.getDegrees(), use24HourFormat) + azimuthText;
        String postfixString = formatNumber(Math.toDegrees(se.getDeclination()), 0) + "\u00b0" + azimuthTextEnd;

        return Html.fromHtml(prefixString + postfixString).toString();
    }

    /**
     * Expects a non-negative value. Values 0 to 9 get a leading zero and larger ones are
     * unchanged, so 7 gives "07" and 123 gives "123".
     */
    private static String twoDigits(int value) {
        return value >= 10 ? String.valueOf(value) : "0" + String.valueOf(value);
    }

    private static void appendTwoDigits(StringBuilder builder, int value) {
        if(value < 10) builder.append("0");
        builder.append(String.valueOf(value));
    }

    /**
     * Decimal counts 0 to 7 select the matching shared pattern; other counts fall to the
     * String.format branch.
     */
    public static String formatNumber(double value, int decimals){
        DecimalFormat format = null;
        switch (decimals) {
            case 7: format = format7Decimals; break;
            case 6: format = format6Decimals; break;
            case 5: format = format5Decimals; break;
            case 4: format = format4Decimals; break;
            case 3: format = format3Decimals; break;
            case 2: format = format2Decimals; break;
            case 1: format = format1Decimal; break;
            case 0: format = format0Decimals; break;
        }
        if (format != null) {
            return format.format(value);
        } else {
            return String.format("%d",value);
        }
    }

    /**
     * Uses the same pattern selection as formatNumber but appends the text to the builder instead
     * of returning it.
     */
    public static void appendNumber(StringBuilder builder, double value, int decimals) {
        String text = null;
        DecimalFormat format = null;
        switch (decimals) {
            case 7: format = format7Decimals; break;
            case 6: format = format6Decimals; break;
            case 5: format = format5Decimals; break;
            case 4: format = format4Decimals; break;
            case 3: format = format3Decimals; break;
            case 2: format = format2Decimals; break;
            case 1: format = format1Decimal; break;
            case 0: format = format0Decimals; break;
        }
        if (format != null) {
            text = format.format(value);
        } else {
            text = String.format("%d",value);
        }
        builder.append(text);
    }
    
    /**
     * The minute and second branches format abs(value), so -0.5 gives 30' without a sign. At one
     * degree or more the signed value keeps its sign. Example: 0.01 is 0.6 arcminutes, so it shows
     * 36".
     */
    public static String formatArcDegrees(double value, int decimal) {
        if(value==-99.9990005493164) return "-"; 
        String result;
        if (abs(value) >= 1) {
            result = formatNumber(value, decimal) + "\u00b0";
        } else {
            double arcMinutes = abs(value)*60.0;
            if (arcMinutes >= 1) {
                result = formatNumber(arcMinutes, decimal) + "'";
            } else {
                result = formatNumber(arcMinutes*60.0, decimal) + "\"";
            }
        }
        return result;
    }

    /**
     * This is the append version of formatArcDegrees with the same thresholds. It has no sentinel
     * check.
     */
    public static void appendArcDegrees(StringBuilder builder, double value, int decimals) {
        if(abs(value) >= 1) {
            SkyFormatter.appendNumber(builder, value, decimals);
            builder.append("\u00b0");
        } else {
            double arcMinutes = abs(value) * 60.0;
            if(arcMinutes >= 1) {
                SkyFormatter.appendNumber(builder, arcMinutes, decimals);
                builder.append("'");
            } else {
                SkyFormatter.appendNumber(builder, arcMinutes * 60.0, decimals);
                builder.append("\"");
            }
        }
    }
    
    /**
     * The bearing from position1 to position2 is named as a direction. Separations under 0.1
     * degree use formatMinSec, which shows only minutes and seconds, since whole degrees are
     * always 0 there; wider ones use degrees with the given decimals.
     */
    public static String formatSeparation(Context context, Coordinates position1, Coordinates position2, int decimals){
    	double azimuth = CoordinateMath.bearingOf(position1, position2);
        double distance = CoordinateMath.greatCircleDistance(position1, position2);
        double distanceDeg = Math.abs(Math.toDegrees(distance));
        String directionText = CelestialMath.getDirectionName(context, azimuth);
        String separationText;
        if (distanceDeg < 0.1){
        	separationText = SkyFormatter.formatMinSec(distanceDeg);
        	separationText = separationText + " " + directionText;
        }else{
			separationText = SkyFormatter.formatNumber(distanceDeg, decimals) + "\u00b0 " + directionText;	
        }    	
    	return separationText;
    }

    /**
     * Both angles are truncated to whole degrees by the one-argument formatDegrees.
     */
    public static Spanned formatAzAltHtml(Coordinates coordinates){
    	return Html.fromHtml("Az=" + formatDegrees(coordinates.getAzimuth()) + " Alt=" + formatDegrees(coordinates.getAltitude()));
    }
    
    public static Spanned formatAzAlt(Context context, Coordinates coordinates) {
        return Html.fromHtml(
        		context.getString(R.string.Azimuth)  + " = " + formatDegrees(coordinates.getAzimuth()) + CelestialMath.getDirectionName(context, coordinates.getAzimuth()) 
        		+ ", " +  context.getString(R.string.Altitude)  + " = " + formatDegrees(coordinates.getAltitude()));
    }
    
    /**
     * The input is in days, and the fractional part is turned into floored hours. Example: 2.75
     * gives 2d and 18h.
     */
    public static String formatDaysHours(double value){
    	if(value==-9.999999E06) return "-"; 
    	
    	StringBuilder builder = new StringBuilder();
        if (value < 0) builder.append("-");
        value = abs(value);
        int days = (int)value;
        int hours = (int)(Math.floor(((value - (int) value) * 24)));

		builder.append(days)
                .append("<sup><small>d</small></sup> ")
                .append(twoDigits(hours))
                .append("<sup><small>h</small></sup>");

		return builder.toString();
    }
        
    /**
     * Truncates toward zero and keeps a trailing space after the degree sign. Example: -12.9 gives
     * "-12° ".
     */
    public static String formatDegrees(double value) {
        StringBuilder builder = new StringBuilder();
        if (value < 0) {
            builder.append("-");
        }
        value = abs(value);
        int degrees = (int) value;
        builder.append(degrees)
                .append("\u00b0 ");
        return builder.toString();
    }

    /**
     * Example: -23.5 gives "-23° 30' ". keepWholeUnits runs after abs, so a value stored just
     * below a whole minute still counts that minute.
     */
    public static String formatDegMin(double value) {
        StringBuilder builder = new StringBuilder();
        if (value < 0) {
            builder.append("-");
        }
        value = abs(value);
        value = keepWholeUnits(value);
        int degrees = (int) value;
        int minutes = (int) ((value - degrees) * 60);
        builder.append(degrees)
                .append("\u00b0 ")
                .append(twoDigits(minutes))
                .append("' ");
        return builder.toString();
    }

    /**
     * This is the plain-text counterpart used by appendRaDec, without keepWholeUnits.
     */
    private static void appendDegMin(StringBuilder builder, double value) {
        if (value < 0) {
            builder.append("-");
        }
        value = abs(value);
        int degrees = (int) value;
        int minutes = (int) ((value - degrees) * 60);
        builder.append(degrees)
                .append("\u00b0 ")
                .append(twoDigits(minutes))
                .append("' ");
    }

    /**
     * Minutes are floored and seconds truncated from the nudged value. Example: 10.2525 gives 10°
     * 15' 09".
     */
    public static String formatDegMinSec(double value) {
        StringBuilder builder = new StringBuilder();
        if (value < 0) {
            builder.append("-");
        }
        value = abs(value);
        value = keepWholeUnits(value);
        int degrees = (int) value;
        int minutes = (int) (Math.floor(((value - degrees) * 60)));
        int seconds = (int) (((value - degrees) * 60 - minutes) * 60);
        builder.append(degrees)
                .append("\u00b0 ")
                .append(twoDigits(minutes))
                .append("' ")
                .append(twoDigits(seconds))
                .append("\"");
        return builder.toString();
    }
    
    /**
     * Whole degrees are split off but not printed. Example: 0.0125 degree is 0.75 arcminute, which
     * gives minutes 0 and seconds 45, so 0' 45".
     */
    public static String formatMinSec(double value) {
        StringBuilder builder = new StringBuilder();
        if (value < 0) builder.append("-");
        value = abs(value);
        int degrees = (int)value;
        int minutes = (int)(Math.floor(((value - degrees)*60)));
        int seconds = (int)(((value - degrees)*60 - minutes)*60);
		builder.append(minutes)
                .append("' ")
                .append(twoDigits(seconds))
                .append("\"");
        return builder.toString();
    }
    
    public static String formatDegrees(double value, int decimal) {
        if(value==-99.9990005493164) return "-"; 
        return formatNumber(value, decimal) + "\u00b0";
    }
    
    /**
     * Only the whole hour is shown. In 12-hour form 0 becomes 12am, 12 stays 12pm and 13 becomes
     * 1pm.
     */
    public static String formatHourOfDay(double value, boolean use24HourFormat) {
        if(value==-9.999999E06) return "-";
        
	    StringBuilder builder = new StringBuilder();
	    if (value < 0) {
	        builder.append("-");
	    }
    	int hours = (int)abs(value);

        if(use24HourFormat){
            builder.append(hours)
                    .append("<sup><small>h</small></sup>");
        }else{
            String suffix = hours>=12?"<sup><small>pm</small></sup>":"<sup><small>am</small></sup>";
            if(hours > 12) hours -= 12;
            if(hours == 0) hours += 12;
            builder.append(hours)
                    .append(suffix);		    		    
        }
	    
	    return builder.toString();
    }

    /** A whole minute or second held a hair below in floating point keeps its count when the fields are truncated. */
    private static double keepWholeUnits(double value) {
        // Example: -1.5 becomes -1.500000001; for 0, signum is 0, so the value is unchanged.
        return value + Math.signum(value) * 1e-9;
    }

    /**
     * The input is a fractional hour. Example: 13.5 is nudged to 13.500000001, giving hours 13 and
     * minutes floor(0.500000001 * 60) = 30, so "13:30" in 24-hour form or "1:30" with a pm
     * superscript otherwise.
     */
    public static String formatTime(double value, boolean use24HourFormat) {
    	if(value==-9.999999E06) return "-"; 
	    value = keepWholeUnits(value);
        
	    StringBuilder builder = new StringBuilder();
	    if (value < 0) {
	        builder.append("-");
	    }
    	int hours = (int)abs(value);
    	int minutes = (int)(Math.floor(((abs(value)-hours)*60)));
        if(use24HourFormat){
            builder.append(hours)
                    .append(":")
                    .append(twoDigits(minutes));
        }else{
            String suffix = hours>=12?"<sup><small>pm</small></sup>":"<sup><small>am</small></sup>";
            if(hours > 12) hours -= 12;
            if(hours == 0) hours += 12;
            builder.append(hours)
                    .append(":")
                    .append(twoDigits(minutes))
                    .append(suffix);
        }

	    return builder.toString();
    }

    /**
     * Plain-text version of formatTime that appends to the builder with bare "am"/"pm" suffixes.
     * It applies no keepWholeUnits nudge.
     */
    public static void appendTime(StringBuilder builder, double value, boolean use24HourFormat) {
        if(value==-9.999999E06) {
            builder.append("-");
            return;
        }

        if (value < 0) {
            builder.append("-");
        }
        int hours = (int)abs(value);
        int minutes = (int)(Math.floor(((abs(value)-hours)*60)));
        if(use24HourFormat){
            builder.append(hours)
                    .append(":");
            appendTwoDigits(builder, minutes);
        }else{
            String suffix = hours >= 12 ? "pm" : "am";
            if(hours > 12) hours -= 12;
            if(hours == 0) hours += 12;
            builder.append(hours)
                    .append(":");
            appendTwoDigits(builder, minutes);
            builder.append(suffix);
        }
    }

    public static String formatHoursMinutesShort(double value) {
    	// argument in days
        StringBuilder builder = new StringBuilder();
        if (value < 0) builder.append("-");
        // The sign is written once and the fields are split from the signed hours, so abs is
        // applied to each field when it is appended. Example: 0.03125 day is 0.75 hour, giving
        // hours 0, which shows only "45m".
        double n_hours = value * 24;
        int hours = (int) n_hours;
        int minutes = (int) ((n_hours - hours) * 60);
        if (hours == 0) {
            builder.append(abs(minutes))
                    .append("<sup><small>m</small></sup> ");
        } else {
            builder.append(abs(hours))
                    .append("<sup><small>h</small></sup> ")
                    .append(twoDigits(abs(minutes)))
                    .append("<sup><small>m</small></sup> ");
        }
        return builder.toString();
    }

    /**
     * Example: 14.5 gives hour 14, minutes 30 and seconds 0, which shows "2:30:00" with pm in
     * 12-hour form.
     */
    public static String formatHmsTime(double h, boolean use24HourFormat){
        if(h==-9.999999E06) return "-";
        h = keepWholeUnits(h);
        int hour = (int) h;
        int min = (int) ((h - hour) * 60);
        int sec = (int) (((h - hour) * 60 - min) * 60);

        return joinTime(hour, min, sec, use24HourFormat);
    }

    private static String joinTime(int hour, int minute, int second, boolean use24HourFormat){
        StringBuilder builder = new StringBuilder();
        if (hour < 0 || minute < 0 || second < 0) {
           builder.append("-");
        }
        hour = abs(hour);
        minute = abs(minute);
        second = abs(second);
        if(use24HourFormat) {
            builder.append(hour)
                    .append(":")
                    .append(twoDigits(minute))
                    .append(":")
                    .append(twoDigits(second));
        } else {
            String suffix = hour>=12 ? "<sup><small>pm</small></sup>" : "<sup><small>am</small></sup>";
            if(hour > 12) hour -= 12;
            if(hour == 0) hour += 12;
            builder.append(hour)
                    .append(":")
                    .append(twoDigits(minute))
                    .append(":")
                    .append(twoDigits(second))
                    .append(suffix);
        }
        return builder.toString();
    }

    /**
     * No keepWholeUnits nudge is applied here. Minutes are not zero-padded but seconds are, so 1.5
     * gives 1h 30m 00s.
     */
    public static String formatHmsSeconds(double h){
        if(h==-9.999999E06) return "-";
        int hour = (int) h;
        int min = (int) ((h - hour) * 60);
        int sec = (int) (((h - hour) * 60 - min) * 60);

        return joinHmsSeconds(hour, min, sec);
    }

    private static String joinHmsSeconds(int hour, int minute, int second){
        StringBuilder builder = new StringBuilder();
        if (hour < 0 || minute < 0 || second < 0) builder.append("-");
        hour = abs(hour);
        minute = abs(minute);
        second = abs(second);

        builder.append(hour)
                .append("<sup><small>h</small></sup> ")
                .append(minute)
                .append("<sup><small>m</small></sup> ")
                .append(twoDigits(second))
                .append("<sup><small>s</small></sup>");
        return builder.toString();
    }

	/**
	 * Uses the same unit choice and one-million threshold as formatDistanceAu but returns the
	 * parsed Spanned.
	 */
	public static Spanned formatDistanceHtml(Context context, double value) {
        if (isImperial(context)) {
            double miles_value = value * 9.295580727297556E07;
            if (miles_value < 1E06) {
                return Html.fromHtml(formatNumber(miles_value, 0) + " " + context.getString(R.string.mi));
            }
            return Html.fromHtml(formatNumber(miles_value * 1e-06, 2) + " " + context.getString(R.string.miomi));
        } else {
            double km_value = value * 1.495978707E08;
            if (km_value < 1E06) {
                return Html.fromHtml(formatNumber(km_value, 0) + " " + context.getString(R.string.km));
            }
            return Html.fromHtml(formatNumber(km_value * 1e-06, 2) + " " + context.getString(R.string.miokm));
        }
		
	}

	/**
	 * The input is already in kilometres. The result is always whole units, with no switch to
	 * millions.
	 */
	public static Spanned formatDistanceKmMi(Context context, double km) {
		if (isImperial(context)) {
            // miles per kilometre
            double miles_value = km * 0.621371192237;
            return Html.fromHtml(formatNumber(miles_value, 0) + " " + context.getString(R.string.mi));
        } else {
			return Html.fromHtml(formatNumber(km, 0) + " " + context.getString(R.string.km));
		}
	}
}
