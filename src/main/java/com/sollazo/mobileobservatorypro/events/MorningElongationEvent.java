/*
 * Describes a body's separation from an anchor body at elongation, with the separation kept in
 * amount. The constructor asks RiseSetCalculator for an observation time within the event's
 * window. When one exists, getMoment, getTime and getHeader report it instead of the elongation
 * moment; when none exists, the event is marked unobservable and the view says so. observationTime
 * is written to the parcel after the base fields and read back in the same order.
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;
import com.sollazo.mobileobservatorypro.astronomy.VisibilityDescriber;
import com.sollazo.mobileobservatorypro.tools.ObjectLabel;

public class MorningElongationEvent extends CelestialEvent
  {
    public static final Parcelable.Creator<MorningElongationEvent> CREATOR = new Parcelable.Creator<MorningElongationEvent>()
      {
        @Override
        public MorningElongationEvent createFromParcel(Parcel in)
          {
            return new MorningElongationEvent(in);
          }

        @Override
        public MorningElongationEvent[] newArray(int size)
          {
            return new MorningElongationEvent[size];
          }
      };
    /**
     * This field is null when no observation time was found; each method that reads it falls back
     * to moment.
     */
    private DatePosition observationTime;

    public MorningElongationEvent(Context context, DatePosition datePosition, double separation, CelestialObject object, CelestialObject anchor)
      {
        super(context, 5, datePosition, separation, object, anchor);

        RiseSetCalculator calculator = new RiseSetCalculator(moment, start, end);
        // findAlternating is called with 5 as its second argument over the window from start to
        // end.
        observationTime = calculator.findAlternating(primaryBody, 5);
        if (observationTime == null)
          observable = false;
      }

    protected MorningElongationEvent(Parcel in)
      {
        super(in);
        // This read must follow super(in), because writeToParcel writes the field after the base
        // fields.
        observationTime = in.readParcelable(DatePosition.class.getClassLoader());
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
        String title = primaryBody.getDisplayName(context);
        // The date and time in the text come from moment, the elongation itself, not from
        // observationTime.
        String date = formatter.formatWeekdayDate(moment.getDateTime());
        String time = formatter.formatShortTime(moment.getDateTime());
        String details = getDetails();

        NiceTextView text = new NiceTextView(context, null);
        String textString = context.getString(R.string.MorningElongationDescription, title, date, time, details);
        text.setTextHtml(textString);

        text.setTextAppearance(context, R.style.TextViewNormal);

        String description;
        if (observationTime == null)
          description = " " + context.getString(R.string.ObjectNotObservableAtNight);
        else
          {
            VisibilityDescriber describer = new VisibilityDescriber(context, primaryBody);
            describer.updateForDate(moment);
            // Html.fromHtml followed by toString turns the visibility text into plain text,
            // because append adds it after the HTML already set.
            description = " " + Html.fromHtml(describer.getVisibilityDescription()).toString();
          }
        text.append(description);

        return text;
      }

    @Override
    public int describeContents()
      {
        return 0;
      }

    @Override
    public DatePosition getMoment()
      {
        // A copy is returned, so callers cannot shift the stored time.
        return observationTime != null ? observationTime.copy() : moment.copy();
      }

    @Override
    public String getTitle()
      {
        String title = primaryBody.getDisplayName(context);
        return context.getString(R.string.MorningElongationTitle, title);
      }

    @Override
    public double getTime()
      {
        return observationTime != null ? observationTime.getJulianDay() : moment.getJulianDay();
      }

    @Override
    public ObjectLabel getHeader()
      {
        // The header follows the observation time when there is one, so it can show a different
        // day from the date in the description.
        DatePosition date = (observationTime != null ? observationTime : moment).copy();
        SkyTimeFormatter formatter = SkyTimeFormatter.getInstance(context, date);
        return new ObjectLabel(Html.fromHtml("" + formatter.formatWeekdayDate(date.getDateTime())));
      }

    @Override
    public void writeToParcel(Parcel dest, int flags)
      {
        super.writeToParcel(dest, flags);
        // This write comes after the base fields, matching the read order in the Parcel
        // constructor.
        dest.writeParcelable(observationTime, flags);
      }

    @Override
    public String getDetails()
      {
        // The separation is measured at getMoment(), so when an observation time exists it gives
        // the anchor-to-body distance at that time, not at the elongation moment.
        return super.getDetails() + SkyFormatter.formatSeparation(context, secondaryBody.getPosition(getMoment()), primaryBody.getPosition(getMoment()), 0);
      }
  }
