/*
 * Marks a date when earthshine on the Moon can be seen. The amount field acts as a selector:
 * exactly 0.09 picks the evening icon and the first description, and 0.91 picks the second
 * description. createView also looks for a better time to show the event: it uses
 * RiseSetCalculator to find the Moon's highest point and stores that time through updateMoment. As
 * a result, building the view can change the event's moment.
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
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;

public class EarthshineEvent extends CelestialEvent
  {
    public static final Parcelable.Creator<EarthshineEvent> CREATOR = new Parcelable.Creator<EarthshineEvent>()
      {
        @Override
        public EarthshineEvent createFromParcel(Parcel in)
          {
            return new EarthshineEvent(in);
          }

        @Override
        public EarthshineEvent[] newArray(int size)
          {
            return new EarthshineEvent[size];
          }
      };

    public EarthshineEvent(Context context, DatePosition datePosition, double value)
      {
        super(context, 34, datePosition, value, new Moon2());
      }

    protected EarthshineEvent(Parcel in)
      {
        super(in);
      }

    @Override
    public int getIconResource()
      {
        // The test is exact double equality, so only a value of exactly 0.09 gives the evening
        // icon; 0.91 and every other value fall to the morning icon.
        return amount == 0.09 ? R.drawable.small_earthshine_evening : R.drawable.small_earthshine_morning;
      }

    @Override
    public void setIcons(ImageView icon, ImageView detailsIcon)
      {
        icon.setImageResource(amount == 0.09 ? R.drawable.small_earthshine_evening : R.drawable.small_earthshine_morning);
      }

    @Override
    public TextView createView()
      {
        SkyTimeFormatter formatter = SkyTimeFormatter.getInstance(context, moment);
        // The date is formatted before updateMoment runs below, so the text shows the day of the
        // original moment even if the moment is then moved.
        String date = formatter.formatWeekdayDate(moment.getDateTime());

        RiseSetCalculator calculator = new RiseSetCalculator(moment);
        Moon2 moon = new Moon2();
        // findHighest is tried with 30 first and then with 10. If both return null, the original
        // moment is kept, so earthshineTime is never null when it reaches updateMoment.
        DatePosition earthshineTime = calculator.findHighest(moon, 30);
        if (earthshineTime == null)
          earthshineTime = calculator.findHighest(moon, 10);
        if (earthshineTime == null)
          earthshineTime = moment;

        updateMoment(earthshineTime);

        NiceTextView text = new NiceTextView(context, null);
        // For an amount other than 0.09 or 0.91, no text is set and a styled but empty view is
        // returned.
        if (amount == 0.09)
          {
            String textString = context.getString(R.string.EarthshineDescription1, date);
            text.setTextHtml(textString);
          } else if (amount == 0.91)
          {
            String textString = context.getString(R.string.EarthshineDescription2, date);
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
        return context.getString(R.string.EarthshineOfMoon);
      }

    @Override
    public String getTitle()
      {
        // Both branches return the same string, so the title does not depend on amount.
        return amount > 0.09 ? context.getString(R.string.Earthshine) : context.getString(R.string.Earthshine);
      }

    @Override
    public void writeToParcel(Parcel dest, int flags)
      {
        // Only base fields are parcelled, and that includes the moment that updateMoment may have
        // changed.
        super.writeToParcel(dest, flags);
    }
  }
