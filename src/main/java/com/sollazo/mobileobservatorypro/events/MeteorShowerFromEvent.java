/*
 * Builds the event for the start of a meteor shower. The primary body's descriptor must be a
 * MeteorShower. amount holds the expected hourly rate: when it is positive, getDetails formats the
 * rate and the description includes it; at zero or below, a variable-rate description without a
 * rate is used. The second date in the text comes from the shower's linked date, so the view names
 * both the moment of this event and that later date.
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
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.MeteorShower;

public class MeteorShowerFromEvent extends CelestialEvent
  {
    public static final Parcelable.Creator<MeteorShowerFromEvent> CREATOR = new Parcelable.Creator<MeteorShowerFromEvent>()
      {
        @Override
        public MeteorShowerFromEvent createFromParcel(Parcel in)
          {
            return new MeteorShowerFromEvent(in);
          }

        @Override
        public MeteorShowerFromEvent[] newArray(int size)
          {
            return new MeteorShowerFromEvent[size];
          }
      };

    public MeteorShowerFromEvent(Context context, DatePosition datePosition, double value, CelestialObject object)
      {
        super(context, 22, datePosition, value, object);
      }

    protected MeteorShowerFromEvent(Parcel in)
      {
        super(in);
      }

    @Override
    public void setIcons(ImageView icon, ImageView detailsIcon)
      {
        // The value from getStringIdFor is passed straight to setImageResource, the same as in the
        // other meteor and Moon events.
        icon.setImageResource(primaryBody.getStringIdFor(moment, context));
      }

    @Override
    public TextView createView()
      {
        SkyTimeFormatter formatter = SkyTimeFormatter.getInstance(context, moment);
        CelestialObject object = primaryBody;
        // The cast throws ClassCastException if the descriptor is not a MeteorShower, so this
        // event needs a shower object as its body.
        MeteorShower shower = (MeteorShower)object.getDescriptor();
        String title = object.getDisplayName(context);
        String startDate = formatter.formatWeekdayDate(moment.getDateTime());
        String endDate = formatter.formatWeekdayDate(
                shower.getLink().getDateTime());
        // The rate string is built even when amount is not positive, but only the positive branch
        // uses it.
        String details = getDetails();

        NiceTextView text = new NiceTextView(context, null);
        // For example, amount 80 selects the full description with the formatted rate as the
        // fourth argument, while amount 0 selects the variable description with three arguments.
        String textString = amount > 0 ? context.getString(R.string.MeteorShowerFromDescription, title, startDate, endDate, details) : context.getString(R.string.MeteorShowerFromVariableDescription, title, startDate, endDate);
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
    public String getDetails()
      {
        // amount is narrowed to float before formatting as a per-hour rate.
        return SkyFormatter.formatPerHour(context, (float)amount);
      }

    @Override
    public String getTitle()
      {
        String title = primaryBody.getDisplayName(context);
        return context.getString(R.string.MeteorShowerFromTitle, title);
      }

    @Override
    public void writeToParcel(Parcel dest, int flags)
      {
        // Only base fields are parcelled; the descriptor and its link are reached again through
        // primaryBody.
        super.writeToParcel(dest, flags);
    }
  }
