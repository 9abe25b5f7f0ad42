/*
 * Shows a date-and-time picker built from wheels for year, month, day, hour, minute, second and an
 * optional AM/PM wheel, and writes the chosen moment back to a DatePositionModel. The dialog edits
 * savedDateTime, which is a copy of the model's date or the value restored from saved state, and
 * the model is touched only when Set is pressed. Every wheel change rebuilds the title text from a
 * further copy. Month and year changes rebuild the day wheel so it has the right number of days.
 * The wheels and adapters are created in onCreateDialog, and onSaveInstanceState and
 * updateWheelsFromDate read them, so both depend on onCreateDialog having run first.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.ClockSettings;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;
import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.mobileobservatorypro.tools.SettingsFragment;
import com.sollazo.numberwheel.ArrayWheelAdapter;
import com.sollazo.numberwheel.NumericWheelAdapter;
import com.sollazo.numberwheel.OnWheelChangedListener;
import com.sollazo.numberwheel.WheelView;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

public class DateTimeSetterDialog extends SettingsFragment {
	/**
	 * Year wheel item 0 is this year, so item index = year - minYear, for example 2024 is item
	 * 124; every read of the year wheel adds it back.
	 */
	private final int minYear = 1900;

	private WheelView hourWheel;
	private WheelView minuteWheel;
	private WheelView secondWheel;
	private WheelView dayWheel;
	private WheelView monthWheel;
	private WheelView yearWheel;
	private TextView titleView;
	private NumericWheelAdapter hourAdapter;
	private NumericWheelAdapter minuteAdapter;
	private NumericWheelAdapter secondAdapter;
	private NumericWheelAdapter dayAdapter;
	private NumericWheelAdapter yearAdapter;
	private boolean setQuietly; //set date quietly or regular date
	/**
	 * Working date that the wheels edit; it reaches the model only through the Set button.
	 */
	private DatePosition savedDateTime;

	/**
	 * Hour adapter showing 0 to 23; the AM/PM wheel is hidden because the hour wheel alone gives
	 * the full hour.
	 */
	private class TwentyFourHourAdapter extends NumericWheelAdapter {

		TwentyFourHourAdapter(Context context, WheelView amPmWheel) {
			super(context, 0, 23, "%2d", 23);
			amPmWheel.setVisibility(View.GONE);
		}
	}

	/**
	 * Hour adapter showing 1 to 12, which keeps the AM/PM wheel so it can turn the display into a
	 * 0 to 23 hour and back.
	 */
	private class TwelveHourAdapter extends NumericWheelAdapter {
		private final WheelView amPmWheel;

		TwelveHourAdapter(Context context, WheelView amPmWheel) {
			super(context, 1, 12, "%2d", 11);
			amPmWheel.setVisibility(View.VISIBLE);
			this.amPmWheel = amPmWheel;
		}

		@Override
		public int getCurrentValue(WheelView dialog) {
			// A displayed 12 stands for hour 0 before the AM/PM offset, so 12 on item 0 gives 0,
			// 12 on item 1 gives 12, and 3 on item 1 gives 15.
			int hour = getValue(dialog.getCurrentItem());
			if (hour == 12) hour = 0;
			if (this.amPmWheel.getCurrentItem() == 0) return hour;
			return hour + 12;
		}//getCurrentValue

		@Override
		public int getItemIndex(int dateTimeHour) {
			// Maps a 0 to 23 hour to the 1 to 12 display and sets the AM/PM wheel as a side
			// effect; for example 0 gives 12 (index 11, item 0), and 15 gives 3 (index 2, item 1).
			int hour = dateTimeHour % 12;
			if (hour == 0) hour = 12;
			if (dateTimeHour < 12) amPmWheel.setCurrentItem(0);
			else amPmWheel.setCurrentItem(1);
			// A value outside the adapter range falls back to the first item.
			if ((hour < minValue) || (hour > maxValue)) return 0;
			return hour - minValue;
		}//getItemIndex
	}//class TwelveHourAdapter

	/*
	 * Detect day change due to month change or year change
	 */
	private void updateDayWheel(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
		MutableDateTime mDateTime = new MutableDateTime(DateTimeZone.UTC);
		// Only the maximum day of this month is needed, so the time fields of the starting instant
		// don't matter; UTC avoids local time-zone effects on the month length.
		mDateTime.set(DateTimeFieldType.year(), minYear + yearWheel.getCurrentItem());
        mDateTime.set(DateTimeFieldType.monthOfYear(), 1 + monthWheel.getCurrentItem());

		int maxDaysOfMonth = mDateTime.dayOfMonth().getMaximumValue();
        // Clamps the chosen day to the new month length, for example day 31 changing to February
        // 2023 becomes 28.
        int currentDay = Math.min(maxDaysOfMonth, 1 + dayWheel.getCurrentItem());
		// The field is replaced each time, so any later use of dayAdapter must follow this call.
		dayAdapter = new NumericWheelAdapter(getContext(), 1, maxDaysOfMonth, "%2d", 26);
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCurrentItem(currentDay - 1, false);
	}//updateDayWheel

	/**
	 * The model goes straight onto the fragment, while the quiet flag travels in the arguments
	 * bundle and is read back in onCreateDialog.
	 */
	public static DateTimeSetterDialog newInstance(DatePositionModel puc2, boolean setQuietly) {
		DateTimeSetterDialog f = new DateTimeSetterDialog();
		f.setSettings(puc2);
		Bundle args = new Bundle();
		args.putBoolean("setDateQuietly", setQuietly);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the fragment across configuration changes; onDestroyView then clears the dismiss
		// message so the retained dialog is not dismissed along with its old view.
		setRetainInstance(true);
	}

	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();
		if (dialog != null && getRetainInstance())
			dialog.setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Captures the wheels' current selection so that a recreated dialog reopens on the edited
		// values, not on the model's date.
		savedDateTime.setDateTimeFields(minYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1,
		 hourAdapter.getCurrentValue(hourWheel), minuteWheel.getCurrentItem(), secondWheel.getCurrentItem());
		outState.putParcelable("datePosition", savedDateTime);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		setQuietly = getArguments().getBoolean("setDateQuietly");
		// A fresh copy keeps the model unchanged while the user scrolls; after recreation the
		// parcelled edit is used instead.
		savedDateTime = savedInstanceState == null ? settings.getDateTime().copy(): savedInstanceState.getParcelable("datePosition");

		AlertDialog.Builder editDateTimeBox = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Load layout
		View layout = inflater.inflate(R.layout.time_date_setter_view_new, null);

		boolean use24HourFormat = ClockSettings.getInstance(getContext()).is24Hour();

		// Set the layout view for the dialog
		editDateTimeBox.setView(layout);

		titleView = (TextView) layout.findViewById(R.id.textViewTitleTime);
		// Applies all wheels to a throwaway copy, so savedDateTime stays as it was until Set, and
		// shows the result as "date, time" in the title.
		OnWheelChangedListener updatePositionListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				DatePosition temp = savedDateTime.copy();
				temp.setDateTimeFields(minYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1,
				 hourAdapter.getCurrentValue(hourWheel), minuteWheel.getCurrentItem(), secondWheel.getCurrentItem());
				SkyTimeFormatter dateTimeFormatter = SkyTimeFormatter.getInstance(getContext(), temp);
				String timeTxt = dateTimeFormatter.formatTime(temp.getDateTime()).toUpperCase(LanguageSetting.getLocale());
                String dateTxt = dateTimeFormatter.formatDate(temp.getDateTime());
                titleView.setText(dateTxt + ", " + timeTxt);
			}
		};

		// hour
		hourWheel = (WheelView) layout.findViewById(R.id.wheelHour);
		hourWheel.setVisibleItems(4);
		// minute
		minuteWheel = (WheelView) layout.findViewById(R.id.wheelMinute);
		minuteWheel.setVisibleItems(4);
		minuteAdapter = new NumericWheelAdapter(getContext(), 0, 59, "%02d", 58);
		minuteWheel.setViewAdapter(minuteAdapter);

		// second
		secondWheel = (WheelView) layout.findViewById(R.id.wheelSecond);
		secondWheel.setVisibleItems(4);
		secondAdapter = new NumericWheelAdapter(getContext(), 0, 59, "%02d", 58);
		secondWheel.setViewAdapter(secondAdapter);

		// am-pm
		WheelView amPmWheel = (WheelView) layout.findViewById(R.id.wheelAMPM);
		ArrayWheelAdapter amPmAdapter = new ArrayWheelAdapter<>(getContext(), getContext().getResources().getStringArray(R.array.AMPM), 0);
		amPmWheel.setVisibleItems(4);
		amPmWheel.setViewAdapter(amPmAdapter);

		// The adapter constructors set the AM/PM wheel's visibility, so the AM/PM wheel must be
		// looked up before this line.
		hourAdapter = !use24HourFormat ? new TwelveHourAdapter(getContext(), amPmWheel) : new TwentyFourHourAdapter(getContext(), amPmWheel);
		hourWheel.setViewAdapter(hourAdapter);

		// These first selections come before any change listener is attached, so they don't update
		// the title.
		hourWheel.setCurrentItem(hourAdapter.getItemIndex(savedDateTime.getField(DateTimeFieldType.hourOfDay())));
		minuteWheel.setCurrentItem(minuteAdapter.getItemIndex(savedDateTime.getField(DateTimeFieldType.minuteOfHour())));
		secondWheel.setCurrentItem(secondAdapter.getItemIndex(savedDateTime.getField(DateTimeFieldType.secondOfMinute())));

		// day
		dayWheel = (WheelView) layout.findViewById(R.id.wheelDay);
		dayWheel.setVisibleItems(4);

		// month
		monthWheel = (WheelView) layout.findViewById(R.id.wheelMonth);
		monthWheel.setVisibleItems(4);
		// Month names map item index to month - 1; reads add 1 back.
		ArrayWheelAdapter monthAdapter = new ArrayWheelAdapter<>(getContext(),
		 getContext().getResources().getStringArray(R.array.MonthNames), 8);
		monthWheel.setViewAdapter(monthAdapter);

		// Registered on both the month and year wheels because either one can change the month
		// length.
		OnWheelChangedListener monthUpdateListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDayWheel(yearWheel, monthWheel, dayWheel);
			}
		};
		monthWheel.addChangingListener(monthUpdateListener);

		// year
		yearWheel = (WheelView) layout.findViewById(R.id.wheelYear);
		yearWheel.setVisibleItems(4);
		yearAdapter = new NumericWheelAdapter(getContext(), minYear, 2100, "%4d", 2000);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.addChangingListener(monthUpdateListener);

		// Title updates are attached only after the initial wheel setup.
		hourWheel.addChangingListener(updatePositionListener);
		minuteWheel.addChangingListener(updatePositionListener);
		secondWheel.addChangingListener(updatePositionListener);
		amPmWheel.addChangingListener(updatePositionListener);
		dayWheel.addChangingListener(updatePositionListener);
		monthWheel.addChangingListener(updatePositionListener);
		yearWheel.addChangingListener(updatePositionListener);


		// set current date
		updateWheelsFromDate();

		// add action buttons
		Button cancelButton = (Button) layout.findViewById(R.id.buttonCancel);
		Button setButton = (Button) layout.findViewById(R.id.buttonSet);
		Button currentTimeButton = (Button) layout.findViewById(R.id.buttonCurrentTime);

		final AlertDialog dialog = editDateTimeBox.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		setButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// update saved date
				int year = minYear + DateTimeSetterDialog.this.yearWheel.getCurrentItem();
				int month = DateTimeSetterDialog.this.monthWheel.getCurrentItem() + 1;
				int day = DateTimeSetterDialog.this.dayWheel.getCurrentItem() + 1;
				int hour = DateTimeSetterDialog.this.hourAdapter.getCurrentValue(hourWheel);
				int min = DateTimeSetterDialog.this.minuteWheel.getCurrentItem();
				int sec = DateTimeSetterDialog.this.secondWheel.getCurrentItem();

				savedDateTime.setDateTimeFields(year, month, day, hour, min, sec);

				// The quiet flag from newInstance picks between setDateSilently and updateDate on
				// the model.
				if (setQuietly)
					// update date quietly
					settings.setDateSilently(getContext(), savedDateTime);
				else
					settings.updateDate(getContext(), savedDateTime, false, true);

				dialog.dismiss();
            }
		});

		currentTimeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set current date/time
				savedDateTime.loadLocation(getContext());
				updateWheelsFromDate();
			}
		});

		NightLayout nightLayout = new NightLayout(getContext(), null);
		nightLayout.attachToDialog(dialog);

		return dialog;
	}

	/**
	 * Sets month and year before rebuilding the day wheel, so the day index is looked up in an
	 * adapter sized for the saved month.
	 */
	private void updateWheelsFromDate() {
		hourWheel.setCurrentItem(hourAdapter.getItemIndex(savedDateTime.getField(DateTimeFieldType
		 .hourOfDay())));
		minuteWheel.setCurrentItem(minuteAdapter.getItemIndex(savedDateTime.getField(DateTimeFieldType
		 .minuteOfHour())));
		secondWheel.setCurrentItem(minuteAdapter.getItemIndex(savedDateTime.getField(DateTimeFieldType
		 .secondOfMinute())));
		// Month needs no adapter lookup because item index is month - 1.
		monthWheel.setCurrentItem(savedDateTime.getField(DateTimeFieldType.monthOfYear()) - 1);
		yearWheel.setCurrentItem(yearAdapter.getItemIndex(savedDateTime.getField(DateTimeFieldType
				.year())));
		updateDayWheel(yearWheel, monthWheel, dayWheel);
		dayWheel.setCurrentItem(dayAdapter.getItemIndex(savedDateTime.getField(DateTimeFieldType
				.dayOfMonth())));
	}
}
