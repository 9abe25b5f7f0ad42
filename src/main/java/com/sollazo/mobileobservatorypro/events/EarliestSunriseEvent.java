/*
 * Builds the list entry for the Sun's earliest sunrise. The base CelestialEvent is given the Sun
 * as primary body and a fixed amount of 0.0. This subclass supplies only the icon, the title and
 * an HTML description that shows the weekday date and short time of the event's moment. Parcel
 * round-trips rely entirely on the base class, because writeToParcel adds no fields of its own.
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;

public class EarliestSunriseEvent extends CelestialEvent
  {
    public static final Parcelable.Creator<EarliestSunriseEvent> CREATOR = new Parcelable.Creator<EarliestSunriseEvent>()
      {
        @Override
        public EarliestSunriseEvent createFromParcel(Parcel in)
          {
            return new EarliestSunriseEvent(in);
          }

        @Override
        public EarliestSunriseEvent[] newArray(int size)
          {
            return new EarliestSunriseEvent[size];
          }
      };

    public EarliestSunriseEvent(Context context, DatePosition datePosition)
      {
        // amount is fixed at 0.0 and no method in this class reads it, so the event carries only
        // its time and body.
        super(context, 13, datePosition, 0.0, new SunBody2());
      }

    protected EarliestSunriseEvent(Parcel in)
      {
        super(in);
      }

    @Override
    public int getIconResource()
      {
        return R.drawable.icon_sunrise_early;
      }

    @Override
    public void setIcons(ImageView icon, ImageView detailsIcon)
      {
        // Only the list icon is set; detailsIcon is left as it is.
        icon.setImageResource(getIconResource());
      }

    @Override
    public TextView createView()
      {
        SkyTimeFormatter formatter = SkyTimeFormatter.getInstance(context, moment);
        String date = formatter.formatWeekdayDate(moment.getDateTime());
        String time = formatter.formatShortTime(moment.getDateTime());

        NiceTextView text = new NiceTextView(context, null);
        // Date and time are both taken from the same moment, so the format string gets the day
        // first and the clock time second.
        String textString = context.getString(R.string.EarliestSunRiseDescription, date, time);
        text.setTextHtml(textString);

        text.setTextAppearance(context, R.style.TextViewNormal);
        return text;
      }

    @Override
    public int describeContents()
      {
        return 0;
      }

    @Override
    public String getTitle()
      {
        return context.getString(R.string.EarliestSunRiseTitle);
      }

    @Override
    public void writeToParcel(Parcel dest, int flags)
      {
        // Nothing is written beyond the base fields, which matches the Parcel constructor reading
        // only through super(in). A new field needs a write here and a read there, in the same
        // order.
        super.writeToParcel(dest, flags);
    }
  }
