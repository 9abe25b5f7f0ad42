/*
 * Shows a four-column table of moons (size, semi-major axis, orbital period and magnitude), with
 * one row per object in displayList and in the same order. updateObjects either refills the table
 * from cachedData or starts a LoadSatelliteDataTask. That task's background step, loadData, reads
 * each moon's values into parallel lists, and its UI-thread step passes them to populateTable.
 * refreshLayout rebuilds the table and its header row and hooks each row to showImageDialog, so
 * the header order there must match the cell indices 0 to 3 that populateTable writes.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.ObjectCollection;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.MoonObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.astronomy.PlanetInfo;
import com.sollazo.mobileobservatorypro.astronomy.SatelliteBase;
import com.sollazo.mobileobservatorypro.draw.PageSelectorView;
import com.sollazo.mobileobservatorypro.tools.NightLayout;

import java.util.ArrayList;

public class NaturalSatellitesFragment extends ObjectTableBase {

	/**
	 * Four parallel lists indexed like displayList: entry i of each list belongs to the i-th
	 * object, which populateTable writes into table row i+1.
	 */
	protected class SatelliteData {
		
		final ArrayList<Float> distances;
		final ArrayList<Float> heights;
		final ArrayList<Float> periods;
		final ArrayList<Float> magnitudes;
		
		SatelliteData()
		{			
			distances = new ArrayList<Float>();
			heights = new ArrayList<Float>();
			periods = new ArrayList<Float>();
			magnitudes = new ArrayList<Float>();
		}
		
		SatelliteData(ArrayList<Float> distances, ArrayList<Float> heights, ArrayList<Float> periods,ArrayList<Float> magnitudes)
		{			
			this.distances = distances; 
			this.heights = heights;
			this.periods = periods;
			this.magnitudes = magnitudes;
		}
		
		/*
		 * New holder that shares the same lists
		 */
		SatelliteData copy()
		{
			return new SatelliteData(distances, heights, periods,magnitudes);
		}			  
		
	}
	
	/**
	 * Written by loadData on the background thread and read on the UI thread; once non-null,
	 * updateObjects can skip reloading while the sort order is unchanged.
	 */
	private SatelliteData cachedData = null;	

	public NaturalSatellitesFragment(Context context) {
		super(context,R.string.NaturalSatellites);
		setFooterEnabled(false);		
	}
	
	/**
	 * Expects every object in displayList to carry a MoonObject descriptor. Size, semi-major axis
	 * and period come from the moon's system info (getMoonSystem), and only the magnitude comes
	 * from the moon itself.
	 */
	private void loadData()
    {    	
    	
    	SatelliteData data = new SatelliteData();
    	 	
    	for (CelestialObject co : displayList.getObjects())
	    {
	    	MoonObject moon = (MoonObject)co.getDescriptor();
		    	    	
	    	final PlanetInfo info = moon.getMoonSystem();
	    			    	
	    	data.distances.add(info.getApparentSize());
	    	data.heights.add(info.getSemiMajorAxis());		    
	    	data.periods.add(info.getOrbitalPeriod());
	    	data.magnitudes.add(((MoonObject)co.getDescriptor()).getMagnitude());	
	    	
	    }
    	
    	// The copy shares these same lists, so cachedData is assigned only after the loop has
    	// filled them.
    	this.cachedData = data.copy();
		 		    	
    	
    }
	
	/**
	 * Opens a dialog showing the image for co, titled with its display name and styled through
	 * NightLayout; a touch outside the dialog closes it.
	 */
	private void showImageDialog(CelestialObject co) 
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View imageDialogView = inflater.inflate(R.layout.simple_image_dialog, null);
		ImageView imageViewFlag = (ImageView) imageDialogView.findViewById(R.id.imageView);		
		imageViewFlag.setImageResource(co.getStringId(context));
		
		Dialog simpleImageDialog = new Dialog(context);		
		simpleImageDialog.setContentView(imageDialogView);
		simpleImageDialog.setTitle(co.getDisplayName(context));		
		new NightLayout(context,null).attachToDialog(simpleImageDialog);
		simpleImageDialog.setCanceledOnTouchOutside(true);
		simpleImageDialog.show();
		
	}
	
	private class LoadSatelliteDataTask extends AsyncTask<Void, Void, SatelliteData> {

		@Override
		protected SatelliteData doInBackground(Void... arg0) {			
			
			loadData();
			return cachedData;			
		}
		
		protected void onPostExecute(SatelliteData result) {
			
			// Skips a task that updateObjects has cancelled and replaced with a newer one, so it
			// cannot overwrite the table.
			if (!isCancelled() && result != null)			
				populateTable(result);
			
		}		
		
	}
	
	private void populateTable(SatelliteData data)
    {
	    	
	    	// Rows start at 1, so list index y-1 matches row y. The lists must hold at least as
	    	// many entries as displayList has objects.
	    	int y=1;
	    	
	    	for (CelestialObject co : displayList.getObjects())
	    	{		    
				    	
		    	table.cells[y][0].setTextKmMi(data.distances.get(y-1));
		    	table.cells[y][1].setTextKmMi(data.heights.get(y-1));
		    	// Math.abs formats a negative period by its size, e.g. -1.77 is shown as 1.77.
		    	table.cells[y][2].setTextYDHMAuto(Math.abs(data.periods.get(y-1)));
		    			    	
		    	
		    	table.cells[y][3].setTextWithinRange(data.magnitudes.get(y-1), 1);
		    	
		    	try
		    	{
		    		// The magnitude cell is tinted only when the display name is exactly the name
		    		// of a SaturnJupiterMoon constant; valueOf throws for any other name, and the
		    		// empty catch leaves the default color.
		    		SatelliteBase.SaturnJupiterMoon f = SatelliteBase.SaturnJupiterMoon.valueOf(co.getDisplayName(context));			    	
			    	table.cells[y][3].setTextColor(f.getColor());		    	
		    	} catch(Exception ex) {}
		    	
		    	y++;
		    	
	    	
	    }    	
  }
	    
	@Override
	protected void refreshLayout(boolean onlyContent)
	{
		super.refreshLayout(onlyContent);
		
		final InfoItemList headers = new InfoItemList(context);						
		
		headers.addHeaderItem(ObjectField.Diameter);
		headers.addHeaderItem(ObjectField.SemiMajorAxis);
		headers.addHeaderItem(ObjectField.OrbitalPeriod);		
		headers.addHeaderItem(ObjectField.Magnitude);		
		
		table.setCellGravity(Gravity.LEFT);
		table.setHorizontalFieldPadding(4);
		table.clearTable();
		table.setMaxRowHeightPixels((int) context.getResources().getDimension(R.dimen.ImageViewObjectListHeightCelestialObjects));
		table.setTextStyleColumnHeader(R.style.TextViewTableCellSmall);
		table.setData(displayList.toDescriptionList(),headers,R.style.TextViewTableRowHeaderSmall,
    			R.style.TextViewTableCellSmall,displayList.getRowImages(), null);
		
		int y=1;
		
    	for (final CelestialObject co :  displayList.getObjects())
    	{
    		
    		
    		// Each listener captures its own final co from the loop, so a tap opens the dialog for
    		// that row's object.
    		table.rows[y].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					showImageDialog(co);					
				}
			});
    		
    		
    		y++;
    	}
		    
	}
	
	@Override
	public void updateObjects(DatePosition settings, ObjectCollection displayList,
			PageSelectorView pager, boolean textValuesOnly, boolean forceRefresh,
			boolean restoreData)
	{
		super.updateObjects(settings, displayList, pager, textValuesOnly,
				forceRefresh, restoreData);	
		

		// With an unchanged sort and data already loaded, the rows are refilled from cachedData
		// without a new task, and settings are not copied on this path.
		if (!sortChanged && cachedData != null)
		{			
			populateTable(cachedData);
			return;
		}
		
		this.settings = settings.copy();		
				
		final LoadSatelliteDataTask old =
	        this.loadTask;
		
	    // Only one load runs at a time: the previous task is cancelled, with interruption allowed,
	    // before a new one starts.
	    if (old != null)
	      old.cancel(true);
		
	    this.loadTask = new LoadSatelliteDataTask();
		this.loadTask.execute(new Void[0]);
					   		
    
	}
	
	private LoadSatelliteDataTask loadTask = null;	

}
