/*
 * Presents one solar eclipse, supplied as an EclipseResult, as a CelestialEvent. The constructor
 * copies the maximum, first and last contact times and the visibility from the eclipse into the
 * superclass fields, with a new SunBody2 as the primary body. createView builds a vertical layout
 * holding the formatted description and the eclipse's own table. getText2 produces the same
 * description as plain text. The eclipse is parceled after the superclass fields and is the only
 * state this class adds.
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.EclipseResult;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;

public class SolarEclipseItem extends CelestialEvent implements Parcelable {


    public static final Creator<SolarEclipseItem> CREATOR = new Creator<SolarEclipseItem>() {
        @Override
        public SolarEclipseItem createFromParcel(Parcel in) {
            return new SolarEclipseItem(in);
        }

        @Override
        public SolarEclipseItem[] newArray(int size) {
            return new SolarEclipseItem[size];
        }
    };
    private EclipseResult eclipse;


    public SolarEclipseItem(Context context, EclipseResult eclipse) {
        // The reference time is passed as the event moment, with nearness 0 and type code 35.
        super(context, 35, eclipse.getReferenceTime(), 0, new SunBody2());

        this.eclipse = eclipse;
        // current is set to the eclipse maximum, while start and end span first to last contact,
        // and observable follows isVisible.
        current = eclipse.getMaxTime();
        start = eclipse.getFirstContact();
        end = eclipse.getLastContact();
        observable = eclipse.isVisible();
    }

    /**
     * Reads the eclipse after the superclass fields, matching the order in writeToParcel.
     */
    protected SolarEclipseItem(Parcel in) {
        super(in);
        eclipse = in.readParcelable(EclipseResult.class.getClassLoader());
    }

    @Override
    public int getIconResource() {
        return R.drawable.icon_solar_eclipse_total;
    }

    @Override
    public View createView() {
        SkyTimeFormatter timeFormatter = SkyTimeFormatter.getInstance(context, moment);
        String sDate = timeFormatter.formatWeekdayDate(eclipse.getReferenceTime().getDateTime());
        String sTime = timeFormatter.formatTime(eclipse.getReferenceTime().getDateTime());

        LinearLayout content = new LinearLayout(context);
        content.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        content.setOrientation(LinearLayout.VERTICAL);

        NiceTextView text = new NiceTextView(context, null);
        // The format arguments are the weekday date, the full time, the hemisphere name resource
        // and the magnitude formatted to two decimals, for example 0.8734 at two decimals.
        String html = context.getString(R.string.SolarEclipseTotalDescription, sDate, sTime, context.getString(eclipse.getHemisphereName()), SkyFormatter.formatNumber(eclipse.getMagnitude(), 2));
        text.setTextHtml(html);
        text.setTextAppearance(context, R.style.TextViewNormal);
        text.append(" " + eclipse.describe(context));

        content.addView(text);
        // showTable adds its content to the layout after the text view, so the description stays
        // on top.
        eclipse.showTable(context, content);
        return content;
    }

    @Override
    public void setIcons(ImageView icon1, ImageView icon2) {
        icon1.setImageResource(getIconResource());
    }

    @Override
    public String getText2() {
        SkyTimeFormatter timeFormatter = SkyTimeFormatter.getInstance(context, moment);
        String sDate = timeFormatter.formatWeekdayDate(eclipse.getReferenceTime().getDateTime());
        String sTime = timeFormatter.formatTime(eclipse.getReferenceTime().getDateTime());
        // The NiceTextView here only builds formatted text. Its text is converted to a plain
        // String and the view itself is discarded, so no text appearance is set.
        NiceTextView text = new NiceTextView(context, null);
        String html = context.getString(R.string.SolarEclipseTotalDescription, sDate, sTime, context.getString(eclipse.getHemisphereName()), SkyFormatter.formatNumber(eclipse.getMagnitude(), 2));
        text.setTextHtml(html);
        text.append(eclipse.describe(context));
        return text.getText().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.SolarEclipseTotalTitle);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(eclipse, flags);
    }
}
