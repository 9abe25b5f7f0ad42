/*
 * Shows a meteor shower's activity as a one-row table with From, Maximum, To, ZHR and velocity
 * columns. createView builds the table once. bindData then fills it from the MeteorActivityData
 * that EphemerisDataLoader2 produces, and makes the three date cells clickable so they open a time
 * and date dialog at that date. update does nothing, so the table changes only when new data is
 * bound.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.table.TableView;
import com.sollazo.mobileobservatorypro.tools.TimeDateDialog;

public class MeteorActivityView extends EphemerisPage {

	private TableView tableView;

	public MeteorActivityView(final Context context, final CelestialObject object, final DatePositionModel controller, final boolean allowTextSizeChanges) {
		super(context, object, controller, allowTextSizeChanges, 1);
		title = context.getString(R.string.ActivityData);
		helpRawId = R.raw.help_meteor_activity;
	}

	@Override
	public View createView() {
		// Built once and reused. bindData needs this to have run, since it writes straight into
		// tableView.
		if (tableView == null) {
			tableView = new TableView(context, null);
			tableView.setVerticalScroll(false);

			InfoItemList header = new InfoItemList(context, true);
			header.addHeaderItem(ObjectField.From);
			header.addHeaderItem(ObjectField.Maximum);
			header.addHeaderItem(ObjectField.To);
			header.addHeaderItem(ObjectField.ZHR);
			header.addHeaderItem(ObjectField.MeteorVelocity);

			// Placeholder row holding an empty string; bindData overwrites its cells by column
			// field.
			InfoItemList firstItem = new InfoItemList(context);
			firstItem.addHtmlItem(context.getString(R.string.EmptyString));

			tableView.setCellGravity(Gravity.LEFT);
			tableView.setVerticalFieldPadding(1);
			tableView.setAutoColor(true);
			tableView.setDataWithTags(header, firstItem, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
		}
		return tableView;
	}

	@Override
	public void update(final DatePosition datePosition) {
	}

	@Override
	public void bindData(final EphemerisData mydata) {
		// The cast requires data from EphemerisDataLoader2.
		EphemerisDataLoader2.MeteorActivityData data = (EphemerisDataLoader2.MeteorActivityData) mydata;
		// Visibility text comes from the page's own object, not from the loaded data. The header
		// is changed only when that text is non-empty.
		final SpannableString s = this.data.getVisibilityStatus(context, settings.getDateTime());
		if (s.length() > 0) {
			tableView.setHeader(s);
		}
		final View.OnClickListener onClickListener = v -> {
			final DatePosition last = (DatePosition) v.getTag();
			// Cells whose tag is not set do nothing when clicked.
			if (last == null) {
				return;
			}
			TimeDateDialog.showTimeDateDialog(context, last, settings, null);
		};
		tableView.setRowTags(data.rowTags);
		// Tags 0, 1 and 2 pair with start, peak and end, matching the order the loader built them
		// in.
		tableView.setCellObjectWithListenerAndTag(ObjectField.From, data.startTime, onClickListener, data.rowTags.get(0));
		tableView.setCellObjectWithListenerAndTag(ObjectField.Maximum, data.peakTime, onClickListener, data.rowTags.get(1));
		tableView.setCellObjectWithListenerAndTag(ObjectField.To, data.endTime, onClickListener, data.rowTags.get(2));
		tableView.setCellNumber(ObjectField.ZHR, data.zhr);
		tableView.setCellNumber(ObjectField.MeteorVelocity, data.velocity);

	}

}
