/*
 * Builds the list entry for the Sun's earliest sunset. It mirrors the sunrise event: the Sun is
 * the primary body, amount is 0.0, and only the icon, the title and the description string differ.
 * The description fills in the weekday date and short time of the event's moment, and parcelling
 * is left to the base class.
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

public class EarliestSunsetEvent extends CelestialEvent
  {
    public static final Parcelable.Creator<EarliestSunsetEvent> CREATOR = new Parcelable.Creator<EarliestSunsetEvent>()
      {
        @Override
        public EarliestSunsetEvent createFromParcel(Parcel in)
          {
            return new EarliestSunsetEvent(in);
          }

        @Override
        public EarliestSunsetEvent[] newArray(int size)
          {
            return new EarliestSunsetEvent[size];
          }
      };

    public EarliestSunsetEvent(Context context, DatePosition datePosition)
      {
        // The amount of 0.0 is not read by any method here; the event is fully described by its
        // moment and the Sun body.
        super(context, 15, datePosition, 0.0, new SunBody2());
      }

    protected EarliestSunsetEvent(Parcel in)
      {
        super(in);
      }

    @Override
    public int getIconResource()
      {
        return R.drawable.icon_sunset_early;
      }

    @Override
    public void setIcons(ImageView icon, ImageView detailsIcon)
      {
        // getIconResource is reused so that the list icon and the icon reported elsewhere stay the
        // same; detailsIcon is not changed.
        icon.setImageResource(getIconResource());
      }

    @Override
    public TextView createView()
      {
        SkyTimeFormatter formatter = SkyTimeFormatter.getInstance(context, moment);
        String date = formatter.formatWeekdayDate(moment.getDateTime());
        String time = formatter.formatShortTime(moment.getDateTime());

        NiceTextView text = new NiceTextView(context, null);
        // Both values come from the same moment, in date-then-time order, as the format arguments.
        String textString = context.getString(R.string.EarliestSunSetDescription, date, time);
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
        return context.getString(R.string.EarliestSunSetTitle);
      }

    @Override
    public void writeToParcel(Parcel dest, int flags)
      {
        // The Parcel constructor reads only through super(in), so this method must stay limited to
        // the base fields unless both sides change together.
        super.writeToParcel(dest, flags);
    }
  }
