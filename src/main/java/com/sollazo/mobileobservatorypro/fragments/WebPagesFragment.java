/*
 * Shows a grid of links to astronomy web pages, each a MenuItemList entry that opens
 * WebViewActivity with the page's address, a screenshot file name and a links-disabled flag.
 * newInstance sets the fragment up as a hidden tab. onCreateView builds the items, the
 * ObjectGridAdapter and the click handling, and this must happen before onActivityCreated and
 * onResume use menuAdapter. A tapped icon bounces first, and the item's action runs only when the
 * animation ends.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.activities.WebViewActivity;
import com.sollazo.mobileobservatorypro.draw.MenuItemList;
import com.sollazo.mobileobservatorypro.tools.ObjectGridAdapter;

public class WebPagesFragment extends AbstractSubPageFragment  {
	
	private GridView gridView;
	private MenuItemList menuItems;
	private ObjectGridAdapter menuAdapter;
	
	public WebPagesFragment() {
		super();		
	}
	
	private void setupFragment(Context context)
	{
		// Registers the fragment under the tab id "WebPages" with the menu icon and the web-links
		// title.
		super.initFromResources(context,"WebPages", R.drawable.ic_tab_menu, R.string.WebLinks, -1);
		// Keeps this page out of the visible tabs.
		tabVisible = false;
	}
	
	public static WebPagesFragment newInstance(Context context) {

	    Bundle args = new Bundle();    

	    WebPagesFragment f = new WebPagesFragment();
	    f.setArguments(args);
	    f.setupFragment(context);	
	    return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		 float scale = getContext().getResources().getDisplayMetrics().density;
		 
		 View v = inflater.inflate(R.layout.menu, null);
		
		 gridView = (GridView) v.findViewById(R.id.GridView01);		
		
		 menuItems = new MenuItemList(getContext(),null);		
		
		 // Each extras array alternates names and values: WebPageAddress with the page,
		 // WebPageScreenshot with an image file name, and DISABLE_LINKS with DISABLE_LINKS_TRUE.
		 menuItems.addItem(R.drawable.apod, R.string.APOD, R.string.APODDescription,
					1, WebViewActivity.class, new String[] {
							"WebPageAddress", "https://apod.nasa.gov/",
							"WebPageScreenshot", "apod.jpg",
							"DISABLE_LINKS", "DISABLE_LINKS_TRUE"} );
		 
		 
		    	 menuItems.addItem(R.drawable.spaceweather, R.string.Spaceweather, R.string.SpaceweatherDescription,
					1, WebViewActivity.class, new String[] {
							"WebPageAddress", "http://www.spaceweather.com/",
							"WebPageScreenshot", "spaceweather.jpg",
							"DISABLE_LINKS", "DISABLE_LINKS_TRUE"} );
		
		 menuItems.addItem(R.drawable.earthobservatory, R.string.EarthObservatory, R.string.EarthObservatoryDescription,
					1, WebViewActivity.class, new String[] {
							"WebPageAddress", "https://earthobservatory.nasa.gov/IOTD/",
							"WebPageScreenshot", "earthobservatory.jpg",
							"DISABLE_LINKS", "DISABLE_LINKS_TRUE"} );
		 
		 menuItems.addItem(R.drawable.lpod, R.string.LPOD, R.string.LPODDescription,
					1, WebViewActivity.class, new String[] {
							"WebPageAddress", "https://www2.lpod.org/wiki",
							"WebPageScreenshot", "lpod.jpg",
							"DISABLE_LINKS", "DISABLE_LINKS_TRUE"} );
		 
		 
		 menuItems.addItem(R.drawable.solarham, R.string.SolarHAM, R.string.SolarHAMDescription,
					1, WebViewActivity.class, new String[] {
							"WebPageAddress", "http://www.solarham.net/",
							"WebPageScreenshot", "solarham.jpg",
							"DISABLE_LINKS", "DISABLE_LINKS_TRUE"} );
	
									 
		 menuItems.addItem(R.drawable.skyandtelescope, R.string.SkyAndTelescope, R.string.SkyAndTelescopeDescription,
				1, WebViewActivity.class, new String[] {
						"WebPageAddress", "http://www.skyandtelescope.com/",
						"WebPageScreenshot", "skyandtelescope.jpg",
						"DISABLE_LINKS", "DISABLE_LINKS_TRUE"} );
		 
		 
		 
		 menuItems.addItem(R.drawable.universetoday, R.string.UniverseToday, R.string.UniverseTodayDescription,
				1, WebViewActivity.class, new String[] {
						"WebPageAddress", "http://www.universetoday.com/",
						"WebPageScreenshot", "universetoday.jpg",
						"DISABLE_LINKS", "DISABLE_LINKS_TRUE"} );
		 
		 menuItems.addItem(R.drawable.amsmeteors, R.string.AmericanMeteorSociety, R.string.AmericanMeteorSocietyDescription,
				 1, WebViewActivity.class, new String[] {
						"WebPageAddress", "http://www.amsmeteors.org/",
						"WebPageScreenshot", "amsmeteors.jpg",
						"DISABLE_LINKS", "DISABLE_LINKS_TRUE"} );
		 
		 
		 menuAdapter = new ObjectGridAdapter(getContext(), menuItems, gridView, R.layout.menu_item_webpage);
		 
		 gridView.setAdapter(menuAdapter);		
		
		 gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    // position is final so the animation listener can still use it when the bounce
			    // ends.
			    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
			    	
			    	Animation bounceAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
					bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							// The action is deferred to the end of the bounce, so the page opens
							// only after the animation has played.
							menuItems.handleItemAction(model, position);;						
						}
					});
				

					// The bounce plays on the icon view of the adapter item at the tapped
					// position.
					ImageView icon = menuAdapter.getItem(position).getImageView();
					icon.startAnimation(bounceAnimation);	
			    	
			        
			    }
		});
		 
		return v;
	}
	
	@Override
	public void onDestroy() {
				
		// Listeners are cleared before super.onDestroy, so the menu items hold no click handlers
		// once the fragment is gone.
		menuItems.clearClickListeners();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {				
				
		super.onPause();				
	}
	
	@Override
	public void onResume() {			
	
		super.onResume();
		// Each resume refreshes the grid and switches off full-screen mode and the time buttons on
		// the model.
		menuAdapter.refresh();
		
		model.setFullScreen(false);
		model.setShowTimeButtons(false);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		
		// Button labels follow the preferenceMenuButtonNames preference and are shown when it is
		// absent; menuAdapter already exists here because onCreateView runs first.
		menuAdapter.setLabelVisibility(preferences.getBoolean("preferenceMenuButtonNames", true));
		
	}
	
	

}
