/*
 * Builds a meteor-shower event whose view shows only the shower's display name and the weekday
 * date of the event's moment. Unlike the start and peak events, it shows no rate, so amount is not
 * read by any method here. Icon, title and parcelling follow the same pattern as its sibling
 * events.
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
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;

public class MeteorShowerToEvent extends CelestialEvent
  {
    public static final Parcelable.Creator<MeteorShowerToEvent> CREATOR = new Parcelable.Creator<MeteorShowerToEvent>()
      {
        @Override
        public MeteorShowerToEvent createFromParcel(Parcel in)
          {
            return new MeteorShowerToEvent(in);
          }

        @Override
        public MeteorShowerToEvent[] newArray(int size)
          {
            return new MeteorShowerToEvent[size];
          }
      };

    public MeteorShowerToEvent(Context context, DatePosition datePosition, double value, CelestialObject object)
      {
        super(context, 22, datePosition, value, object);
      }

    protected MeteorShowerToEvent(Parcel in)
      {
        super(in);
      }

    @Override
    public void setIcons(ImageView icon, ImageView detailsIcon)
      {
        // The getStringIdFor result is used directly as the image resource.
        icon.setImageResource(primaryBody.getStringIdFor(moment, context));
      }

    @Override
    public TextView createView()
      {
        SkyTimeFormatter formatter = SkyTimeFormatter.getInstance(context, moment);
        String title = primaryBody.getDisplayName(context);
        String date = formatter.formatWeekdayDate(moment.getDateTime());

        NiceTextView text = new NiceTextView(context, null);
        // The format takes two arguments: the shower's display name and the date, with no time of
        // day.
        String textString = context.getString(R.string.MeteorShowerToDescription, title, date);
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
        String title = primaryBody.getDisplayName(context);
        // The title is the display name inserted into the title format string.
        return context.getString(R.string.MeteorShowerToTitle, title);
      }

    @Override
    public void writeToParcel(Parcel dest, int flags)
      {
        // The Parcel constructor reads only through super(in), so no extra fields may be written
        // here.
        super.writeToParcel(dest, flags);
    }
  }
