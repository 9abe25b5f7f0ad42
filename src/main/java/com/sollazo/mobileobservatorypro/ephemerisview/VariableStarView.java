/*
 * Shows a variable star's description above an eight-column table of its name, class, type,
 * magnitudes, amplitude, period and frequency. createView inflates the layout once and prepares
 * the table header. bindData fills the text and each cell from the VariableStarData that
 * VariableStarLoader builds. update does nothing, so the content does not follow the time.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.table.TableView;

public class VariableStarView extends EphemerisPage {

	private TextView infoText;
	private View infoView;
	private TableView tableView;

	public VariableStarView(final Context context, final CelestialObject object, final DatePositionModel controller, final boolean allowTextSizeChanges) {
		super(context, object, controller, allowTextSizeChanges, 1);
		title = context.getString(R.string.Variable);
		helpRawId = -1;
	}

	@Override
	public View createView() {
		// Inflated once. infoText and tableView come from this layout, and bindData requires them.
		if (infoView == null) {
			infoView = LayoutInflater.from(context).inflate(R.layout.variable_information, null);
			infoText = infoView.findViewById(R.id.textViewInfo);
			tableView = infoView.findViewById(R.id.tableView);

			// Header order sets the column order. bindData addresses cells by field, so its order
			// need not match.
			InfoItemList header = new InfoItemList(context, true);
			header.addHeaderItem(ObjectField.VarName);
			header.addHeaderItem(ObjectField.VarClass);
			header.addHeaderItem(ObjectField.VarType);
			header.addHeaderItem(ObjectField.VarMagMin);
			header.addHeaderItem(ObjectField.VarMagMax);
			header.addHeaderItem(ObjectField.VarMagAmp);
			header.addHeaderItem(ObjectField.VarPeriod);
			header.addHeaderItem(ObjectField.VarFreq);

			InfoItemList firstItem = new InfoItemList(context);
			firstItem.addHtmlItem(context.getString(R.string.EmptyString));

			// Same one-row table setup as the other ephemeris pages, with an empty placeholder
			// row.
			tableView.setCellGravity(Gravity.LEFT);
			tableView.setVerticalFieldPadding(1);
			tableView.setAutoColor(true);
			tableView.setDataWithTags(header, firstItem, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
		}
		return infoView;
	}

	@Override
	public void update(final DatePosition datePosition) {
	}

	@Override
	public void bindData(final EphemerisData mydata) {
		// The cast requires data from VariableStarLoader.
		VariableStarLoader.VariableStarData data = (VariableStarLoader.VariableStarData) mydata;
		infoText.setText(data.description);
		tableView.setCellObject(ObjectField.VarName, data.starName);
		// Magnitudes, amplitude, period and frequency go in as numbers with the flag set; name,
		// type and class go in as text.
		tableView.setCellNumberWithFlag(ObjectField.VarMagMin, data.minMagnitude, true);
		tableView.setCellNumberWithFlag(ObjectField.VarMagMax, data.maxMagnitude, true);
		tableView.setCellNumberWithFlag(ObjectField.VarMagAmp, data.amplitude, true);
		tableView.setCellNumberWithFlag(ObjectField.VarPeriod, data.period, true);
		tableView.setCellNumberWithFlag(ObjectField.VarFreq, data.frequency, true);
		tableView.setCellObject(ObjectField.VarType, data.variabilityType);
		tableView.setCellObject(ObjectField.VarClass, data.variabilityClass);

	}

}
