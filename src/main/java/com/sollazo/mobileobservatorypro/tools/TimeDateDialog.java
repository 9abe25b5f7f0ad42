/*
 * Shows a dialog with the given date's weekday, date and time, and does nothing when that date is
 * null. The set button pushes a copy of the date into the DatePositionModel, closes the dialog and
 * then calls the optional DismissListener; the cancel button only closes it. A NightLayout overlay
 * is attached last, after show, so it is added to the dialog's content straight away.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

public class TimeDateDialog {
	public interface DismissListener {
		void onDismiss();
	}

	public static void showTimeDateDialog(final Context context, final DatePosition currentDate, final DatePositionModel datePosition, final DismissListener listener) {
		if (currentDate == null) return;

		LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.time_tapped_dialog, null);
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setView(view);
		b.setTitle(R.string.SetTimeDate);

		TextView txtViewTime = (TextView)view.findViewById(R.id.textViewTime);
		TextView txtViewDate = (TextView)view.findViewById(R.id.textViewDate);
		SkyTimeFormatter formatter = SkyTimeFormatter.getInstance(context, currentDate);
		txtViewDate.setText(formatter.formatWeekdayAndDate(currentDate.getDateTime()));
		txtViewTime.setText(formatter.formatTime(currentDate.getDateTime()));

		Button buttonSet = (Button)view.findViewById(R.id.buttonClose);
		Button buttonQuit = (Button)view.findViewById(R.id.buttonCancel);

		final AlertDialog d = b.create();
		// A touch outside closes the dialog without calling the listener, just as the cancel
		// button does.
		d.setCanceledOnTouchOutside(true);
		d.show();
		
		buttonSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePosition.updateDate(context, currentDate.copy(), false, true);
				d.dismiss();
				
				// Called after dismiss, and only from this button.
				if (listener != null) listener.onDismiss();
			}
		});
		buttonQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});

		new NightLayout(context, null).attachToDialog(d);
	}
}
