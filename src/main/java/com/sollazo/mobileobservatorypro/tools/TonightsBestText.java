/*
 * Builds tonight's HTML sky summary for one observer. The sun's rise, set and midnight events and
 * the twilight times at -6, -12 and -18 degrees of sun altitude are computed into fields, then
 * append helpers read those fields to add sentences, and the moon's own summary comes last.
 * forObserver must be called before either build method, since both read observer.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;

public class TonightsBestText {
    private DatePosition observer;
    private final SkyObjectList resultSet;
    private SkyEvent sunEvent, sunrise, sunset, midnight, astroStart, civilStart, civilEnd, nauticalEnd, astroEnd;
    private final Context context;
    private double time;

    public TonightsBestText(Context context) {
        this.context = context;
        // Index 0 of this list must be a SunBody2 and index 1 a Moon2, since the build methods
        // cast them.
        resultSet=ObjectCoordinatesManager.getInstance(context, observer).createObjectTypes(context);
    }

    /**
     * Short form: the sunset sentence and the moon summary only.
     */
    public SpannableString buildSummary() {
        // The event fields must be set here, before appendSunset and appendTwilight read them.
        SunBody2 sun = (SunBody2) resultSet.get(0);
        sun.update(observer);
        sunEvent = sun.computeSetEvent(observer);
        sunrise = sun.computeRiseEvent(observer);
        sunset = sun.computeSetEvent(observer);
        midnight = sun.getMidnightEvent(observer);
        astroStart = sun.positionWithAltitudeOffset(observer, Math.toRadians(-18));
        civilStart = sun.positionWithAltitudeOffset(observer, Math.toRadians(-6));
        civilEnd = sun.settingWithAltitudeOffset(observer, Math.toRadians(-6));
        nauticalEnd = sun.settingWithAltitudeOffset(observer, Math.toRadians(-12));
        astroEnd = sun.settingWithAltitudeOffset(observer, Math.toRadians(-18));
        StringBuilder builder = new StringBuilder();
        double sunsetTime = astroStart.getDegrees();
        appendSunset(builder, sun);
        builder.append(((Moon2) resultSet.get(1)).getSummary(context, observer)).append(" ");
        // Html.fromHtml turns any markup in the string resources into spans.
        return new SpannableString(Html.fromHtml(builder.toString()));
    }

    /**
     * Adds the twilight and midnight sentences between the sunset and moon sentences, in that
     * order.
     */
    public SpannableString buildFullSummary() {
        SunBody2 sun = (SunBody2) resultSet.get(0);
        sun.update(observer);
        sunEvent = sun.computeSetEvent(observer);
        sunrise = sun.computeRiseEvent(observer);
        sunset = sun.computeSetEvent(observer);
        midnight = sun.getMidnightEvent(observer);
        astroStart = sun.positionWithAltitudeOffset(observer, Math.toRadians(-18));
        civilStart = sun.positionWithAltitudeOffset(observer, Math.toRadians(-6));
        civilEnd = sun.settingWithAltitudeOffset(observer, Math.toRadians(-6));
        nauticalEnd = sun.settingWithAltitudeOffset(observer, Math.toRadians(-12));
        astroEnd = sun.settingWithAltitudeOffset(observer, Math.toRadians(-18));
        StringBuilder builder = new StringBuilder();
        double sunsetTime = astroStart.getDegrees();
        appendSunset(builder, sun);
        appendTwilight(builder, sun);
        appendMidnight(builder, sun);
        builder.append(((Moon2) resultSet.get(1)).getSummary(context, observer)).append(" ");
        return new SpannableString(Html.fromHtml(builder.toString()));
    }

    private void appendSunset(StringBuilder summary, SunBody2 sun) {
        String str;
        // Sun event kind one picks the no-sunset string. Kind two writes the no-sunrise string
        // plus the civil and astronomical end times where present. Any other kind gives the sunset
        // time.
        if (sunEvent.isKindOne())
        {
            str = context.getString(R.string.TonightsBestGeneralTextNoSunset);
        }
        else
        {
            String string;
            if (sunEvent.isKindTwo()) {
                summary.append(context.getString(R.string.TonightsBestGeneralTextNoSunrise)).append(" ");
                if (civilEnd.hasDegrees()) {
                    summary.append(context.getString(R.string.TonightsBestGeneralTextCivilTwilight, SkyFormatter.formatTime(civilEnd.getDegrees(), observer.isDaylightSaving()))).append(" ");
                }
                // Without an astronomical end, nothing more is appended, not even the final
                // sentence.
                if (!astroEnd.hasDegrees()) {
                    return;
                }
                string = context.getString(R.string.TonightsBestGeneralTextTwilightEnds, SkyFormatter.formatTime(astroEnd.getDegrees(), observer.isDaylightSaving()));
            } else {
                string = context.getString(R.string.TonightsBestGeneralTextSunset, SkyFormatter.formatTime(sunEvent.getDegrees(), observer.isDaylightSaving()));
            }
            str = string;
        }
        summary.append(str).append(" ");
    }

    private void appendTwilight(StringBuilder builder, SunBody2 sun) {
        SkyEvent se = sun.getMidnightEvent(observer);
        // Converts radians to degrees for comparison with the -6, -12 and -18 limits. For example,
        // -10 with civilEnd present and nauticalEnd missing gives the no-nautical-end sentence
        // quoting 10.
        double decl = se.getDeclination() * (180 / Math.PI);
        String str;
        // All twilight text is skipped when sunEvent has no time.
        if (sunEvent.hasDegrees()) {
            String str2;
            if (civilEnd.hasDegrees()) {
                str2 = context.getString(R.string.TonightsBestGeneralTextCivilTwilight, SkyFormatter.formatTime(civilEnd.getDegrees(), observer.isDaylightSaving()));
                builder.append(str2).append(" ");
            } else if (decl > -6) {
                str2 = context.getString(R.string.TonightsBestGeneralTextNoCivilTwilight, SkyFormatter.formatAngle(Math.abs(decl), 0));
                builder.append(str2).append(" ");
            }
            if (civilEnd.hasDegrees() && !nauticalEnd.hasDegrees() && decl > -12) {
                str2=context.getString(R.string.TonightsBestGeneralTextNoNautTwilightEnds, SkyFormatter.formatAngle(Math.abs(decl), 0));
                builder.append(str2).append(" ");
            }
            if(astroEnd.hasDegrees()) {
                str = context.getString(R.string.TonightsBestGeneralTextTwilightEnds, SkyFormatter.formatTime(astroEnd.getDegrees(), observer.isDaylightSaving()));
            }
            else if(nauticalEnd.hasDegrees()&&decl>-18)
                str = context.getString(R.string.TonightsBestGeneralTextNoTwilightEnds, SkyFormatter.formatAngle(Math.abs(decl), 0));
            else
                return;
            builder.append(str).append(" ");
        }
    }

    /**
     * Recomputes the midnight event rather than reading the midnight field.
     */
    private void appendMidnight(StringBuilder builder, SunBody2 sun) {
        SkyEvent se = sun.getMidnightEvent(observer);
        String str = context.getString(R.string.TonightsBestGeneralTextLocalMidnight, SkyFormatter.formatTime(se.getDegrees(), observer.isDaylightSaving()));
        builder.append(str).append(" ");
    }

    /**
     * Returns this so calls chain, as in new
     * TonightsBestText(ctx).forObserver(obs).buildSummary().
     */
    public TonightsBestText forObserver(DatePosition obs) {
        observer = obs;
        time=observer.getDecimalHour();
        reset();
        return this;
    }

    private void reset() {
    }
}
