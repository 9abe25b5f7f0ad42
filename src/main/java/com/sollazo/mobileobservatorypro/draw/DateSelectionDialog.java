/*
 * Offers a dialog of times at which to centre a celestial object: its own date position plus
 * riseTime, closestTime and bestTime when RiseSetCalculator finds them. newInstance packs the date
 * positions, object identifiers and action codes into the arguments bundle, and it sets settings,
 * context and listener directly on the instance. onCreateDialog reads the bundle back, rebuilds
 * the objects through ObjectFactory and adds one button per time. Each button stores its time in
 * selectedPosition, dismisses the dialog, then calls applySelection, which moves the shared
 * settings to that time and either dispatches the object action or hands the object to the
 * listener.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow.CenterListener;
import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.mobileobservatorypro.tools.SettingsFragment;

public class DateSelectionDialog extends SettingsFragment
{

	// instance variables:
	private DatePosition	datePosition;
	private DatePosition	earliestPosition;
	private DatePosition	latestPosition;
	private CelestialObject	celestialObject;
	private CelestialObject	secondaryObject;
	private String			infoText;
	private int				titleResId;
	private DatePosition	riseTime;
	private DatePosition	closestTime;
	private DatePosition	bestTime;
	private DatePosition	selectedPosition;
	private int				eventType;
	private int				menuClickAction;
	private int				viewAction;

	/**
	 * Objects travel as identifier strings, null when absent, and are recreated in onCreateDialog.
	 * Settings, fallback context and listener are not in the bundle and live only on this
	 * instance.
	 */
	public static DateSelectionDialog newInstance(Context context, DatePosition datePosition,
			DatePosition earliestPosition, DatePosition latestPosition, CelestialObject celestialObject,
			CelestialObject input2, String infoText, int menuClickAction, int eventType, DatePositionModel settings,
			CenterListener listener7, int viewAction) {
		DateSelectionDialog dialog = new DateSelectionDialog();
		dialog.setSettings(settings);
		dialog.setFallbackContext(context);
		dialog.setListener(listener7);

		Bundle extras = new Bundle();
		extras.putParcelable("datePosition", datePosition);
		extras.putParcelable("datePositionEarliest", earliestPosition);
		extras.putParcelable("datePositionLatest", latestPosition);

		String celestialObjectID = null;
		if (celestialObject != null)
			celestialObjectID = celestialObject.getIdentifier();
		extras.putString("celestialObject", celestialObjectID);

		String celestialObject2ID = null;
		if (input2 != null)
			celestialObject2ID = input2.getIdentifier();
		extras.putString("celestialObject2", celestialObject2ID);

		extras.putString("infoTextPart", infoText);
		extras.putInt("menuClickAction", menuClickAction);
		extras.putInt("eventType", eventType);
		extras.putInt("viewAction", viewAction);
		dialog.setArguments(extras);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps settings, listener and fallback context across
		// configuration changes, since the bundle does not hold them.
		setRetainInstance(true);
	}

	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();
		// For a retained fragment the dismiss message is cleared, so tearing down the view does
		// not send the dialog's dismissal.
		if (dialog != null && getRetainInstance())
			dialog.setDismissMessage(null);
		super.onDestroyView();
	}

	// offers the current, visibility, closest and best observing times to center the object at
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		// retrieve arguments:
		datePosition = getArguments().getParcelable("datePosition");
		earliestPosition = getArguments().getParcelable("datePositionEarliest");
		latestPosition = getArguments().getParcelable("datePositionLatest");
		// The second identifier is null when newInstance got no secondary object; whatever
		// createFromId returns then is only passed on in applySelection.
		celestialObject = ObjectFactory.createFromId(getContext(), getArguments().getString("celestialObject"), datePosition);
		secondaryObject = ObjectFactory.createFromId(getContext(), getArguments().getString("celestialObject2"), datePosition);
		infoText = getArguments().getString("infoTextPart");
		menuClickAction = getArguments().getInt("menuClickAction");
		eventType = getArguments().getInt("eventType");
		viewAction = getArguments().getInt("viewAction");
		titleResId = R.string.Center;

		// Prepare layout and dialog
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.date_selection_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		// Set view of dialog to created view
		builder.setView(view);

		// fill title with icon and text of the object:
		TextView title = (TextView) view.findViewById(R.id.textViewTitle);
		ImageView icon = (ImageView) view.findViewById(R.id.imageView);
		// Title and icon dereference celestialObject, so a primary object is required.
		title.setText(Html.fromHtml(celestialObject.getDetailText(getContext())));
		icon.setImageResource(celestialObject.getStringIdFor(datePosition, getContext()));
		LinearLayout linearLayoutContent = (LinearLayout) view.findViewById(R.id.linearLayoutContent);

		// stringId stays 0 and textView stays empty when menuClickAction is neither 0 nor 1.
		int stringId = 0;
		TextView textView = new TextView(getContext());
		textView.setTextAppearance(getContext(), R.style.TextViewNormal);
		textView.setPadding(0, 7, 0, 2);

		// Visibility picks the wording below and decides whether the no-time message and the
		// closestTime button appear.
		boolean celestialObjectIsVisible = celestialObject.isVisibleAtNight(datePosition);
		switch (menuClickAction)
		{
			case 0:
				stringId = R.string.EventTime;
				String eventMessage = celestialObjectIsVisible ? getContext().getString(R.string.DescriptionObjectCurrentlyVisibleEvent,
								infoText) : getContext().getString(R.string.DescriptionObjectCurrentlyNotVisibleEvent, infoText);
				textView.setText(eventMessage);
				break;
			case 1:
				stringId = R.string.Time;
				String message = celestialObjectIsVisible ? getContext().getString(R.string.DescriptionObjectCurrentlyVisible,
						infoText) : getContext().getString(R.string.DescriptionObjectCurrentlyNotVisible, infoText);

				textView.setText(message);
				break;
		}

		// Category 0 objects get the plain Visible label on the riseTime button; all others get
		// the at-night wording.
		int visibilityString = celestialObject.getCategory() == 0 ?
				R.string.Visible : R.string.VisibilityAtNight;

		RiseSetCalculator calculator = new RiseSetCalculator(datePosition, earliestPosition, latestPosition);
		// riseTime uses the negated sample count and the other two use the positive one. Any of
		// them may come back null, and a null time gets no button.
		riseTime = calculator.findAlternating(celestialObject, -celestialObject.getSampleCount());
		closestTime = calculator.findRising(celestialObject, celestialObject.getSampleCount());
		bestTime = calculator.findHighest(celestialObject, celestialObject.getSampleCount());

		View button;
		// The first button always offers the dialog's own datePosition, labelled by stringId.
		button = new VisibilityTimeButton(getContext(), datePosition, celestialObject, stringId);
		button.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectedPosition = datePosition;
				dismiss();
				applySelection();
			}
		});

		linearLayoutContent.addView(button);

		// Event type 38 discards all three times. This leaves only the current-time button, plus
		// the no-time message when the object is not visible.
		if (eventType == 38)
		{
			riseTime = null;
			closestTime = null;
			bestTime = null;
		}

		if (riseTime != null)
		{
			linearLayoutContent.addView(textView);
			// The riseTime button is skipped when it lies within 20 minutes (1200 s) of bestTime,
			// though the explanatory text is still added. For example, rise at 21:00 and best at
			// 21:10 give only the best-time button.
			if (!riseTime.isWithinSeconds(bestTime, 20 * 60.0))
			{
				button = new VisibilityTimeButton(getContext(), riseTime, celestialObject, visibilityString);
				button.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						selectedPosition = riseTime;
						dismiss();
						applySelection();
					}
				});

				linearLayoutContent.addView(button);
			}
		}

		if (!celestialObjectIsVisible)
		{
			if (riseTime == null)
			{
				TextView textViewNever = new TextView(getContext());
				textViewNever.setTextAppearance(getContext(), R.style.TextViewNormal);
				// When isAboveHorizon does not hold and no rise time was found, the all-day-below-horizon
				// message is shown; otherwise the not-observable wording, with the daytime variant
				// for category 0.
				if (!calculator.isAboveHorizon(celestialObject))
					textViewNever.setText(getContext().getString(R.string.ObjectAllDayBelowHorizon));
				else
					textViewNever.setText(celestialObject.getCategory() == 0 ?
							getContext().getString(R.string.ObjectNotObservable) :
							getContext().getString(R.string.ObjectNotObservableAtNight));
				linearLayoutContent.addView(textViewNever);
			}

			// closestTime is offered only while the object is not visible, with the sun wording
			// for category 0.
			if (closestTime != null)
			{
				int stringSummary = celestialObject.getCategory() == 0 ?
						R.string.ClosestTimeAboveHorizonSun :
						R.string.ClosestTimeAboveHorizon;
				button = new VisibilityTimeButton(getContext(), closestTime, celestialObject, stringSummary);
				button.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				linearLayoutContent.addView(button);
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						selectedPosition = closestTime;
						dismiss();
						applySelection();
					}
				});
			}
		}

		// bestTime gets a button whenever one was found, whatever the visibility.
		if (bestTime != null)
		{
			int stringZenit = celestialObject.getCategory() == 0 ?
					R.string.BestObservingTimeSun :
					R.string.BestObservingTime;
			button = new VisibilityTimeButton(getContext(), bestTime, celestialObject, stringZenit);
			button.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			linearLayoutContent.addView(button);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selectedPosition = bestTime;
					dismiss();
					applySelection();
				}
			});
		}

		// Close button
		Button closeButton = (Button) view.findViewById(R.id.buttonClose);
		closeButton.setText(getContext().getString(R.string.Close));
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Closing clears the selection and skips applySelection, so the settings keep
				// their date and object.
				selectedPosition = null;
				dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setTitle(titleResId);
		dialog.setCanceledOnTouchOutside(true);
		// The dialog is created and shown here, and NightLayout is attached to the shown dialog
		// before it is returned.
		dialog.show();

		NightLayout n = new NightLayout(getContext(), null);
		n.attachToDialog(dialog);

		return dialog;
	}

	/**
	 * Set through setListener by newInstance. When it is non-null, applySelection hands the object
	 * to it instead of dispatching through settings.
	 */
	private CenterListener	listener7	= null;

	/**
	 * Returns this so calls can be chained.
	 */
	public DateSelectionDialog setListener(CenterListener listener) {
		this.listener7 = listener;
		return this;
	}

	/** Sets the host that centres the object (see applySelection); returns this dialog. */
	public DateSelectionDialog setLayoutHost(FragmentHost host) {
		setLayout(host);
		return this;
	}

	/**
	 * Each time button sets selectedPosition before calling this. Live mode is stopped,
	 * celestialObject is selected, and the date is moved to selectedPosition with both flags
	 * false. The layout set by setLayoutHost is passed on only in the dispatch branch.
	 */
	public void applySelection() {
		settings.stopLive();
		settings.selectObject(celestialObject, null);
		settings.updateDate(getContext(), selectedPosition, false, false);
		// When a listener is present, eventType, viewAction and secondaryObject are not passed on;
		// only onCenterRequested runs.
		if (listener7 == null)
			settings.dispatchObjectAction(getContext(), selectedPosition, celestialObject, secondaryObject, eventType,
					layout, viewAction);
		else
			listener7.onCenterRequested(celestialObject);
	}
}
