/*
 * Represents a lunar phase, where amount selects the phase by exact value. The values 0, 0.25, 0.5
 * and 0.75 map to the new, first-quarter, full and last-quarter strings used by the description,
 * the label and the title. The constructor runs RiseSetCalculator over the event's start and end,
 * and clears observable when findAlternating finds nothing. For the full Moon only, createView
 * computes the Moon's distance and a size value at the event moment, and adds an extra sentence
 * when that value exceeds 1990.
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
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;

public class MoonPhaseEvent extends CelestialEvent
  {
    public static final Parcelable.Creator<MoonPhaseEvent> CREATOR = new Parcelable.Creator<MoonPhaseEvent>()
      {
        @Override
        public MoonPhaseEvent createFromParcel(Parcel in)
          {
            return new MoonPhaseEvent(in);
          }

        @Override
        public MoonPhaseEvent[] newArray(int size)
          {
            return new MoonPhaseEvent[size];
          }
      };

    public MoonPhaseEvent(Context context, DatePosition datePosition, double value)
      {
        super(context, 21, datePosition, value, new Moon2());

        // start and end are inherited fields, so super must have set them before the calculator is
        // built here.
        RiseSetCalculator calculator = new RiseSetCalculator(moment, start, end);
        // A null result from findAlternating with 10 as its second argument is the only case that
        // marks the event unobservable.
        if (calculator.findAlternating(primaryBody, 10) == null)
          observable = false;
      }

    protected MoonPhaseEvent(Parcel in)
      {
        super(in);
      }

    @Override
    public void setIcons(ImageView icon, ImageView detailsIcon)
      {
        icon.setImageResource(primaryBody.getStringIdFor(moment, context));
      }

    @Override
    public TextView createView()
      {
        SkyTimeFormatter formatter = SkyTimeFormatter.getInstance(context, moment);
        String date = formatter.formatWeekdayDate(moment.getDateTime());
        String time = formatter.formatShortTime(moment.getDateTime());

        NiceTextView text = new NiceTextView(context, null);
        // The comparison is exact double equality, so any amount other than the four phase values
        // leaves the text empty.
        if (amount == 0)
          {
            String textString = context.getString(R.string.NewMoonDescription, date, time);
            text.setTextHtml(textString);
          } else if (amount == 0.25)
          {
            String textString = context.getString(R.string.FirstQuarterDescription, date, time);
            text.setTextHtml(textString);
          } else if (amount == 0.5)
          {
            // The return value is discarded. The call comes before getEarthDistance, which takes
            // no date, so the distance read next belongs to this moment.
            primaryBody.getPosition(moment);
            double distance = primaryBody.getEarthDistance();
            double radius = primaryBody.getAltitudeAt(distance);
            String textString = context.getString(R.string.FullMoonDescription, date, time);
            text.setTextHtml(textString);
            // For example, a radius of 2010 passes the test and is shown as 2010 / 60 = 33.5 with
            // one decimal and a ' suffix, followed by the formatted distance.
            if (radius > 1990)
              {
                // append adds this sentence as plain text after the HTML set above.
                text.append(" " + context.getString(R.string.LargeMoonDescription, SkyFormatter.formatWithSuffix(radius / 60, 1, "'"), SkyFormatter.formatDistanceHtml(context, distance)));
              }
          } else if (amount == 0.75)
          {
            String textString = context.getString(R.string.LastQuarterDescription, date, time);
            text.setTextHtml(textString);
          }

        text.setTextAppearance(context, R.style.TextViewNormal);
        return text;
      }

    @Override
    public int describeContents()
      {
        return 0;
      }

    @Override
    public String getLabel()
      {
        // The label starts empty, so an amount outside the four phases returns an empty string,
        // not null.
        String label = "";
        if (amount == 0)
          {
            label = context.getString(R.string.NewMoon);
          } else if (amount == 0.25)
          {
            label = context.getString(R.string.FirstQuarterOfMoon);
          } else if (amount == 0.5)
          {
            label = context.getString(R.string.FullMoon);
          } else if (amount == 0.75)
          {
            label = context.getString(R.string.LastQuarterOfMoon);
          }
        return label;
      }

    @Override
    public String getTitle()
      {
        // Unlike getLabel, the quarter titles join the Moon name and the quarter name with ": ",
        // while new and full Moon use single strings.
        String title = "";
        if (amount == 0)
          {
            title = context.getString(R.string.NewMoon);
          } else if (amount == 0.25)
          {
            title = context.getString(R.string.Moon) + ": " + context.getString(R.string.FirstQuarter);
          } else if (amount == 0.5)
          {
            title = context.getString(R.string.FullMoon);
          } else if (amount == 0.75)
          {
            title = context.getString(R.string.Moon) + ": " + context.getString(R.string.LastQuarter);
          }
        return title;
      }

    @Override
    public void writeToParcel(Parcel dest, int flags)
      {
        // Only base fields are parcelled; observable comes from the base class state restored by
        // super(in).
        super.writeToParcel(dest, flags);
    }
  }
