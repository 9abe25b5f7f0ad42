/*
 * Builds the event for the peak of a meteor shower. The description names the shower and the
 * weekday date; when amount is positive it also gives the hourly rate from getDetails, and
 * otherwise it uses a variable-rate text. After the formatted string, createView appends the
 * object's short description from ObjectDatabase when one exists, separated by an HTML line break.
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
import com.sollazo.mobileobservatorypro.database.ObjectDatabase;

public class MeteorShowerMaxEvent extends CelestialEvent
  {
    public static final Parcelable.Creator<MeteorShowerMaxEvent> CREATOR = new Parcelable.Creator<MeteorShowerMaxEvent>()
      {
        @Override
        public MeteorShowerMaxEvent createFromParcel(Parcel in)
          {
            return new MeteorShowerMaxEvent(in);
          }

        @Override
        public MeteorShowerMaxEvent[] newArray(int size)
          {
            return new MeteorShowerMaxEvent[size];
          }
      };

    public MeteorShowerMaxEvent(Context context, DatePosition datePosition, double value, CelestialObject object)
      {
        super(context, 22, datePosition, value, object);
      }

    protected MeteorShowerMaxEvent(Parcel in)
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
        String details = getDetails();

        NiceTextView text = new NiceTextView(context, null);
        // Amount 60 gives the full description with the rate string, while 0 or a negative amount
        // gives the variable text without it.
        String textString = amount > 0 ? context.getString(R.string.MeteorShowerMaxDescription, title, date, details) : context.getString(R.string.MeteorShowerMaxVariableDescription, title, date);
        text.setTextHtml(textString);
        // The lookup uses the body's identifier. A null result leaves the text exactly as
        // formatted above.
        String webText = ObjectDatabase.getInstance(context).getShortDescription(context, primaryBody.getIdentifier());
        if (webText != null)
          text.appendHtml("<br>" + webText);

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
        // amount is narrowed to float and formatted as a rate per hour.
        return SkyFormatter.formatPerHour(context, (float)amount);
      }

    @Override
    public String getTitle()
      {
        String title = primaryBody.getDisplayName(context);
        return context.getString(R.string.MeteorShowerMaxTitle, title);
      }

    @Override
    public void writeToParcel(Parcel dest, int flags)
      {
        // Only base fields are written, and the database text is looked up again each time a view
        // is built.
        super.writeToParcel(dest, flags);
    }
  }
