/*
 * A bar of time-step buttons tied to a DatePositionModel that hides itself in full-screen mode and
 * colors the Now button by how near the shown time is to the device clock. The chosen step is an
 * index kept in the default shared preferences under TimeSliderView.preferenceKey. Long-pressing
 * either button of a pair writes that index, and refreshButtons highlights the matching pair.
 * bindController must run before any long press or refresh because both read m_Controller, and
 * unbindController removes the three listeners it added.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.CheckableView;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.callbacks.ToggleListener;
import com.sollazo.mobileobservatorypro.tools.FontFitTextView;
import com.sollazo.mobileobservatorypro.tools.NightLayout;

import java.util.Objects;

public class TimeChangeButtonsView extends RelativeLayout implements ToggleListener, ItemChangeListener, CheckableView {

	/**
	 * The Now button, recolored by onItemChanged. setNowText reaches the same view by its id.
	 */
	private final FontFitTextView nowButton;
	/**
	 * Text color of the Now button when the shown time is within five seconds of the device clock.
	 * Otherwise inactiveColor is used.
	 */
	private final int activeColor = Color.parseColor("#CC3333");
	private final int inactiveColor = Color.parseColor("#CCCCCC");
	/**
	 * Set by bindController and null before it, so every method that reads it needs that call
	 * first.
	 */
	private DatePositionModel m_Controller;

	/**
	 * Only inflates the layout and keeps the Now button. Listeners and highlighting wait for
	 * bindController, since they need the model.
	 */
	public TimeChangeButtonsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.time_change_buttons, this);

		nowButton = findViewById(R.id.ButtonNow);
	}

	/**
	 * Sets every step button to the off background, then turns on the pair matching the stored
	 * index, and finally reapplies the Now color for the model's current time.
	 */
	private void refreshButtons() {
		findViewById(R.id.Buttonm1h).setBackgroundResource(R.drawable.time_change_button_off);
		findViewById(R.id.Buttonp1h).setBackgroundResource(R.drawable.time_change_button_off);
		findViewById(R.id.Buttonm1d).setBackgroundResource(R.drawable.time_change_button_off);
		findViewById(R.id.Buttonp1d).setBackgroundResource(R.drawable.time_change_button_off);
		findViewById(R.id.Buttonm1w).setBackgroundResource(R.drawable.time_change_button_off);
		findViewById(R.id.Buttonp1w).setBackgroundResource(R.drawable.time_change_button_off);
		findViewById(R.id.Buttonm1m).setBackgroundResource(R.drawable.time_change_button_off);
		findViewById(R.id.Buttonp1m).setBackgroundResource(R.drawable.time_change_button_off);
		// These pairs are optional in the layout, and findViewById returns null when they are
		// absent, so each is checked before use.
		if (this.findViewById(R.id.Buttonp1sd) != null)
			findViewById(R.id.Buttonp1sd).setBackgroundResource(R.drawable.time_change_button_off);
		if (this.findViewById(R.id.Buttonm1sd) != null)
			findViewById(R.id.Buttonm1sd).setBackgroundResource(R.drawable.time_change_button_off);
		if (this.findViewById(R.id.Buttonm1min) != null)
			findViewById(R.id.Buttonm1min).setBackgroundResource(R.drawable.time_change_button_off);
		if (this.findViewById(R.id.Buttonp1min) != null)
			findViewById(R.id.Buttonp1min).setBackgroundResource(R.drawable.time_change_button_off);

		// highlight the button pair of the selected time step
		switch (PreferenceManager.getDefaultSharedPreferences(this.getContext()).getInt(TimeSliderView.preferenceKey, 0)) {
			// Index 0 is hours, 1 days, 2 weeks, 3 months, 4 the Buttonm1sd/Buttonp1sd pair and 5
			// the Buttonm1min/Buttonp1min pair. The default of 0 lights the hour pair on first
			// use, and any other value leaves all buttons off.
			case 0:
				findViewById(R.id.Buttonm1h).setBackgroundResource(R.drawable.time_change_button_on);
				findViewById(R.id.Buttonp1h).setBackgroundResource(R.drawable.time_change_button_on);
				break;
			case 1:
				findViewById(R.id.Buttonm1d).setBackgroundResource(R.drawable.time_change_button_on);
				findViewById(R.id.Buttonp1d).setBackgroundResource(R.drawable.time_change_button_on);
				break;
			case 2:
				findViewById(R.id.Buttonm1w).setBackgroundResource(R.drawable.time_change_button_on);
				findViewById(R.id.Buttonp1w).setBackgroundResource(R.drawable.time_change_button_on);
				break;
			case 3:
				findViewById(R.id.Buttonm1m).setBackgroundResource(R.drawable.time_change_button_on);
				findViewById(R.id.Buttonp1m).setBackgroundResource(R.drawable.time_change_button_on);
				break;
			case 4:
				if (this.findViewById(R.id.Buttonp1sd) != null)
					findViewById(R.id.Buttonm1sd).setBackgroundResource(R.drawable.time_change_button_on);
				if (this.findViewById(R.id.Buttonm1sd) != null)
					findViewById(R.id.Buttonp1sd).setBackgroundResource(R.drawable.time_change_button_on);
				break;
			case 5:
				if (this.findViewById(R.id.Buttonp1min) != null)
					findViewById(R.id.Buttonm1min).setBackgroundResource(R.drawable.time_change_button_on);
				if (this.findViewById(R.id.Buttonm1min) != null)
					findViewById(R.id.Buttonp1min).setBackgroundResource(R.drawable.time_change_button_on);
				break;
		}

		// Reads m_Controller, so this must not run before bindController. It reuses onItemChanged
		// to refresh the Now color along with the highlight.
		onItemChanged(m_Controller.getDateTime(), true);
	}

	/**
	 * A long press on either button of a pair stores that pair's index (both day buttons store 1,
	 * for example) and redraws the highlight. The Now button gets its own handler at the end.
	 */
	private void registerLongClickListeners() {
		findViewById(R.id.Buttonm1h).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TimeChangeButtonsView.this.getContext()).edit();
				editor.putInt(TimeSliderView.preferenceKey, 0);
				// commit writes synchronously, so the refreshButtons call that follows, which
				// reads the same key, already sees the new index.
				editor.commit();
				refreshButtons();
				return true;
			}
		});

		findViewById(R.id.Buttonp1h).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TimeChangeButtonsView.this.getContext()).edit();
				editor.putInt(TimeSliderView.preferenceKey, 0);
				editor.commit();
				refreshButtons();
				return true;
			}
		});

		findViewById(R.id.Buttonm1d).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TimeChangeButtonsView.this.getContext()).edit();
				editor.putInt(TimeSliderView.preferenceKey, 1);
				editor.commit();
				refreshButtons();
				return true;
			}
		});

		findViewById(R.id.Buttonp1d).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TimeChangeButtonsView.this.getContext()).edit();
				editor.putInt(TimeSliderView.preferenceKey, 1);
				editor.commit();
				refreshButtons();
				return true;
			}
		});

		// The optional buttons receive listeners only when they exist in the inflated layout.
		if (this.findViewById(R.id.Buttonp1sd) != null)
			findViewById(R.id.Buttonp1sd).setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TimeChangeButtonsView.this.getContext()).edit();
					editor.putInt(TimeSliderView.preferenceKey, 4);
					editor.commit();
					refreshButtons();
					return true;
				}
			});

		if (this.findViewById(R.id.Buttonm1sd) != null)
			findViewById(R.id.Buttonm1sd).setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TimeChangeButtonsView.this.getContext()).edit();
					editor.putInt(TimeSliderView.preferenceKey, 4);
					editor.commit();
					refreshButtons();
					return true;
				}
			});

		if (this.findViewById(R.id.Buttonp1min) != null)
			findViewById(R.id.Buttonp1min).setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TimeChangeButtonsView.this.getContext()).edit();
					editor.putInt(TimeSliderView.preferenceKey, 5);
					editor.commit();
					refreshButtons();
					return true;
				}
			});

		if (this.findViewById(R.id.Buttonm1min) != null)
			findViewById(R.id.Buttonm1min).setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TimeChangeButtonsView.this.getContext()).edit();
					editor.putInt(TimeSliderView.preferenceKey, 5);
					editor.commit();
					refreshButtons();
					return true;
				}
			});

		findViewById(R.id.Buttonm1w).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TimeChangeButtonsView.this.getContext()).edit();
				editor.putInt(TimeSliderView.preferenceKey, 2);
				editor.commit();
				refreshButtons();
				return true;
			}
		});

		findViewById(R.id.Buttonp1w).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TimeChangeButtonsView.this.getContext()).edit();
				editor.putInt(TimeSliderView.preferenceKey, 2);
				editor.commit();
				refreshButtons();
				return true;
			}
		});

		findViewById(R.id.Buttonm1m).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TimeChangeButtonsView.this.getContext()).edit();
				editor.putInt(TimeSliderView.preferenceKey, 3);
				editor.commit();
				refreshButtons();
				return true;
			}
		});

		findViewById(R.id.Buttonp1m).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TimeChangeButtonsView.this.getContext()).edit();
				editor.putInt(TimeSliderView.preferenceKey, 3);
				editor.commit();
				refreshButtons();
				return true;
			}
		});

		findViewById(R.id.ButtonNow).setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// If the model's object name is anything other than "SkyView", the date-time
				// setter opens directly. Otherwise a menu offers more actions.
				if (!Objects.equals(m_Controller.getObjectName(), "SkyView"))
				{
					// The context is cast to FragmentActivity to reach the support fragment
					// manager, so this view has to sit inside one.
					DateTimeSetterDialog.newInstance(m_Controller, false).show(((FragmentActivity) getContext()).getSupportFragmentManager(), "TimeDateSetterDialogNew");
				}
				else {
					// The running and paused variants differ so item 1 can read as pause or start.
					final int dialogItems = m_Controller.isTimeRunning() ? R.array.NowButtonClickRunning : R.array.NowButtonClickPaused;
					final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setItems(dialogItems, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Positions 0 to 3 open the setter, toggle running time, load view
							// preferences and save view preferences. Other positions do nothing.
							switch (which) {
								case 0:
									final DateTimeSetterDialog dia = DateTimeSetterDialog.newInstance(m_Controller, false);
									dia.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "TimeDateSetterDialogNew");
									break;
								case 1:
									// Checks the model again at click time instead of relying on
									// the array chosen when the menu opened.
									if (m_Controller.isTimeRunning())
										m_Controller.pauseTime();
									else
										m_Controller.startTime();
									break;
								case 2:
									m_Controller.loadViewPrefs();
									break;
								case 3:
									m_Controller.saveViewPrefs();
									break;
							}
						}
					});
					final AlertDialog reset = builder.create();
					// Touching outside the menu dismisses it without choosing an item.
					reset.setCanceledOnTouchOutside(true);
					reset.show();
					new NightLayout(getContext(), null).attachToDialog(reset);
				}
				return true;
			}
		});
	}

	/**
	 * Registers this view as time-button, full-screen and date listener, then wires the long
	 * presses, highlights the stored step and applies the current full-screen state. The order
	 * matters because refreshButtons needs m_Controller set.
	 */
	public void bindController(DatePositionModel controller) {
		m_Controller = controller;
		m_Controller.addTimeButtonListener(this);
		m_Controller.addFullScreenListener(this);
		m_Controller.addDateListener(this);
		registerLongClickListeners();
		refreshButtons();
		// Sets the initial visibility from the model's current full-screen flag.
		onToggle(controller.isFullScreen());
	}

	@Override
	public void setChecked(boolean b_checked) {

	}

	@Override
	public void onToggle(boolean fullScreen) {
		// GONE rather than INVISIBLE, so the bar also gives up its layout space in full screen.
		setVisibility(fullScreen ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onItemChanged(DatePosition datum, boolean fullUpdate) {
		// The background is reset to off on every update. Example: a datum 3,000 ms behind the
		// device clock gives |−3000| < 5000, so the text turns active, while 6,000 ms off turns it
		// inactive.
		nowButton.setBackgroundResource(R.drawable.time_change_button_off);
		if (Math.abs(datum.getMillis() - System.currentTimeMillis()) < 5000)
			nowButton.setTextColor(activeColor);
		else
			nowButton.setTextColor(inactiveColor);
	}

	/**
	 * Removes the three listeners added by bindController but leaves m_Controller set. Like the
	 * other methods, it needs bindController to have run first.
	 */
	public void unbindController() {
		m_Controller.removeTimeButtonListener(this);
		m_Controller.removeFullScreenListener(this);
		m_Controller.removeDateListener(this);
	}

	/**
	 * ButtonNow is the same view held in nowButton, cast here to TextView for setText.
	 */
	public void setNowText(String text) {
		((TextView) findViewById(R.id.ButtonNow)).setText(text);
	}

	@Override
	public void setVisibility(boolean show) {
		// The boolean overload from CheckableView: true shows the bar, false hides it with GONE by
		// delegating to the int version of setVisibility.
		setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
