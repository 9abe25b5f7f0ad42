package com.sollazo.mobileobservatorypro;

import android.content.Context;

import java.util.Locale;

import org.joda.time.DateTimeFieldType;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import com.sollazo.mobileobservatorypro.tools.LanguageSetting;
import com.sollazo.skyview.DateFormatStyle;

/**
 * A single shared instance serves the whole process. It is replaced whenever the 24-hour clock
 * setting no longer matches the one it was built with.
 */
public class SkyTimeFormatter
{
   private static SkyTimeFormatter instance = null;

   private final DateTimeFormatter timeFormat24;
   private final DateTimeFormatter timeFormat12;
   private final DateTimeFormatter shortTimeFormat24;
   private final DateTimeFormatter shortTimeFormat12;
   private final DateTimeFormatter dayMonthFormat;
   private final DateTimeFormatter monthYearFormat;
   private final DateTimeFormatter weekdayFormat;
   private DateTimeFormatter dateFormat;
   private DateTimeFormatter fullDateFormat;
   private final boolean use24Hour;

   /**
    * Returns the shared formatter, creating a new one if there is none yet
    * or if the 24-hour setting has changed.
    * 
    * @param c
    *           The context.
    * @param location
    *           The date and location.
    * @return the formatter
    */
   public static synchronized SkyTimeFormatter getInstance (Context c, DatePosition location)
   {
      ClockSettings settings = ClockSettings.getInstance (c.getApplicationContext ());
      // Only a change of the 24-hour setting rebuilds the instance. Passing a different location
      // alone returns the existing formatter.
      if ((instance == null) || (instance.use24Hour != settings.is24Hour ()))
      {
         // The application context is used so the static instance does not hold on to the caller's
         // context.
         instance = new SkyTimeFormatter (c.getApplicationContext (), location);

      }

      return instance;
   }

   private SkyTimeFormatter (Context c, DatePosition location)
   {
      DateTimeFormat.shortDate ().withLocale (LanguageSetting.getDisplayLocale ());
      dateFormat = DateTimeFormat.forPattern ("MM/dd/YYY").withLocale (LanguageSetting.getDisplayLocale ());
      fullDateFormat = DateTimeFormat.fullDate ().withLocale (LanguageSetting.getDisplayLocale ());
      timeFormat24 = DateTimeFormat.forPattern ("H:mm:ss");
      // The 12-hour patterns are fixed to Locale.US, so the AM/PM marker stays the same whatever
      // the display locale is.
      timeFormat12 = DateTimeFormat.forPattern ("h:mm:ss a").withLocale (Locale.US);
      shortTimeFormat24 = DateTimeFormat.forPattern ("H:mm");
      shortTimeFormat12 = DateTimeFormat.forPattern ("h:mm a").withLocale (Locale.US);
      dayMonthFormat = DateTimeFormat.forPattern ("dd/MM").withLocale (LanguageSetting.getDisplayLocale ());
      monthYearFormat = DateTimeFormat.forPattern ("MMM/YYY").withLocale (LanguageSetting.getDisplayLocale ());
      weekdayFormat = DateTimeFormat.forPattern ("EEE, ").withLocale (LanguageSetting.getDisplayLocale ());

      // getInstance compares against this captured value to decide whether a rebuild is needed.
      use24Hour = ClockSettings.getInstance (c).is24Hour ();
   }

   /**
    * Returns a short form of the month name.
    * 
    * @param month
    * @return
    */
   public static String formatMonthName (Context c, int month)
   {
      MutableDateTime dateTime = ClockSettings.getInstance (c).getDateTime ().copy ();

      // If setting the month throws, the year is raised by one and the month is set again. A
      // second failure is not caught and reaches the caller.
      try
      {
         dateTime.set (DateTimeFieldType.monthOfYear (), month);
      }
      catch (Exception IllegalArgumentException)
      {
         // if the value cannot be set, move to the next year and set it again
         int year = dateTime.getHourOfDay ();
         year++;
         dateTime.set (DateTimeFieldType.hourOfDay (), year);
         dateTime.set (DateTimeFieldType.monthOfYear (), month);
      }

      // The month name follows the display locale, not the 12/24-hour setting.
      return dateTime.toString (DateTimeFormat.forPattern ("MMM").withLocale (LanguageSetting.getDisplayLocale ()));
   }

   /**
    * Return a formatted date in "dd/MM" format.
    * 
    * @param d
    * @return
    */
   public String formatDayMonth (MutableDateTime d)
   {
      return d.toString (dayMonthFormat);
   }

   /**
    * Return a formatted date with the short day of the week in front.
    * 
    * @param d
    * @return
    */
   public String formatWeekdayDate (MutableDateTime d)
   {
      String formattedDate = formatWeekdayAndDate (d);
      return formattedDate;
   }

   /**
    * Return a formatted date in the current date pattern.
    * 
    * @param d
    * @return
    */
   public String formatDate (MutableDateTime d)
   {
      return d.toString (dateFormat);
   }

   /**
    * Return a formatted date in MMM/YYY format
    * 
    * @param d
    * @return MMM/YYY
    */
   public String formatMonthYear (MutableDateTime d)
   {
      return d.toString (monthYearFormat);
   }

   /**
    * Return a formatted date in the current date pattern.
    * 
    * @param d
    * @return
    */
   public String formatDateOnly (MutableDateTime d)
   {
      // This gives the same result as formatDate, using the pattern last set by setDatePatterns or
      // the default.
      return d.toString (dateFormat);
   }

   /**
    * Return a formatted date in the full date pattern.
    * 
    * @param d
    * @return
    */
   public String formatDateTime (MutableDateTime d)
   {
      return d.toString (fullDateFormat);
   }

   public String formatWeekdayAndDate (MutableDateTime d)
   {
      if (d == null)
      {
         return "";
      }

      // The weekday pattern ends in ", ", so the output is the weekday, a comma and a space, then
      // the date.
      return d.toString (weekdayFormat) + d.toString (dateFormat);
   }

   /**
    * Formats a dateTime into a string, in 24-hour or 12-hour form
    * depending on the setting.
    * 
    * @param d
    *           the dateTime to be formatted
    * @return returns the formatted dateTime
    */
   public String formatTime (MutableDateTime d)
   {
      if (d == null)
      {
         return "";
      }

      // A null value gives an empty string instead of a formatted time.
      return d.toString (use24Hour ? timeFormat24 : timeFormat12);
   }

   public String formatShortTime (MutableDateTime d)
   {
      return d.toString (use24Hour ? shortTimeFormat24 : shortTimeFormat12);
   }

   /**
    * Sets the date patterns.
    * 
    * @param dateFormat
    *           the style providing the date patterns
    */
   public void setDatePatterns (DateFormatStyle dateFormat)
   {
      // This changes the shared instance for every caller. A rebuild in getInstance after a
      // 24-hour change goes back to the constructor's patterns and drops these.
      this.dateFormat = DateTimeFormat
            .forPattern (dateFormat.getPattern ())
            .withLocale (LanguageSetting.getDisplayLocale ());
      // fullDateFormat takes the style's short pattern here, not its long one.
      this.fullDateFormat = DateTimeFormat
            .forPattern (dateFormat.getShortPattern ())
            .withLocale (LanguageSetting.getDisplayLocale ());
   }
}
