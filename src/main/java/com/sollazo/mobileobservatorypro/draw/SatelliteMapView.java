/*
 * Shows a satellite's current ground position and a short ground track around the observer's time
 * on an embedded Google map. onItemChanged stores a copy of the observer and starts a TrackTask.
 * That task computes a GroundTrackData in the background, then on the main thread stores a copy of
 * it and calls drawOnMap. onMapReady also calls drawOnMap, so drawing happens once both map and
 * track are present. computeTrack reads the satellite set through setSatellite, so that must come
 * before the first observer update.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.ArtificialSatellite2;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;

import java.util.ArrayList;

import org.joda.time.DurationFieldType;

/**
 * Inflates its own map layout and receives both date/position changes and the map-ready callback.
 */
@SuppressLint("NewApi")
public class SatelliteMapView extends RelativeLayout implements
		ItemChangeListener, OnMapReadyCallback {
	
	private final Context context;
	
	/**
	 * Stays null until onMapReady.
	 */
	private GoogleMap googleMap;
	
	
	/**
	 * doInBackground runs computeTrack off the main thread; onPostExecute runs on the main thread,
	 * stores a copy of a non-null result and redraws.
	 */
	protected class TrackTask extends AsyncTask<Void, Void, GroundTrackData> {
		
		@Override
		protected GroundTrackData doInBackground(Void... params) {
			return computeTrack();
		}
		
		@Override
		protected void onPostExecute(GroundTrackData result) {
			if (result != null) {
				trackData = result.copy();
				drawOnMap();
			}
		}
		
		@Override
		protected void onCancelled() {
		}
	}
	
	/**
	 * Holds angles in radians for a fixed number of samples; drawOnMap converts them to degrees.
	 */
	private class GroundTrackData {
		float observerLongitude,observerLatitude;
		float issLongitude, issLatitude;
		final int size=40;
		final ArrayList<Float> longitudes=new ArrayList<Float>();
		final ArrayList<Float> latitudes=new ArrayList<Float>();
		final ArrayList<Boolean> visibleFlags=new ArrayList<Boolean>();
		GroundTrackData(){
			
		}
		/**
		 * Copies exactly size entries from each list, so every list passed in must hold at least
		 * 40 elements or get throws IndexOutOfBoundsException.
		 */
		GroundTrackData(float observerLongitude,float observerLatitude,
				float issLongitude,float issLatitude,
				ArrayList<Float> longitudes,ArrayList<Float> latitudes,ArrayList<Boolean> visibleFlags){
			this.observerLongitude=observerLongitude;
			this.observerLatitude=observerLatitude;
			this.issLongitude=issLongitude;
			this.issLatitude=issLatitude;
			for(int i=0;i<size;i++){
				this.longitudes.add(longitudes.get(i));
				this.latitudes.add(latitudes.get(i));
				this.visibleFlags.add(visibleFlags.get(i));
			}
		}
		
		GroundTrackData copy(){
			return new GroundTrackData(observerLongitude,observerLatitude,
					issLongitude,issLatitude,
					longitudes,latitudes,visibleFlags);
		}
	}
	/**
	 * Last completed track, written only in onPostExecute on the main thread.
	 */
	private GroundTrackData trackData;
	
	private TrackTask trackTask = null;
	
	private float density = 1.f;
	
	private int viewWidth, viewHeight;
	private float width, radius, ringWidth, ringDiameter;
	private Paint redPaint, strokePaint, labelPaint, subLabelPaint;
	private DatePosition observer;
	/**
	 * When true, onItemChanged recomputes even for an unchanged position; onItemChanged resets it.
	 */
	private boolean needsRefresh = false;
	private ArtificialSatellite2 satellite;
	private SunBody2 sun = new SunBody2();
	private Moon2 timeCalculator = new Moon2();
	private final Rect bounds = new Rect();
	
	private Bitmap issIcon;
	
	public SatelliteMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.map_around_satellite_view, this);
		initMap();
		
		// A ViewGroup skips its own onDraw unless this flag is cleared.
		setWillNotDraw(false);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		initPaints();
		issIcon=BitmapUtils.decodeResource(this.getResources(), R.drawable.artificial_satellite);
		// The marker icon is scaled to 40 by 40 pixels once, at construction.
		issIcon=Bitmap.createScaledBitmap(issIcon, 40, 40, true);
	}
	
	//computes the current satellite position and its track around the observer's time
	private GroundTrackData computeTrack(){
		// Runs on the background thread and reads the observer and satellite fields. Sampling
		// starts 100 s before the observer time and steps 5 s for 40 samples: i=0 is at −100 s,
		// i=20 at the observer time, i=39 at +95 s. Each longitude is stored as 2π minus the
		// satellite's longitude, and the visibility flag is read right after each position call.
		GroundTrackData trackData=new GroundTrackData();
		trackData.observerLongitude=(float) observer.getGeoLongitude();
		trackData.observerLatitude=(float) observer.getGeoLatitude();
		Coordinates pos=satellite.getPositionFor(observer);
		trackData.issLongitude=(float) (2*Math.PI - pos.getLongitude());
		trackData.issLatitude=(float) pos.getLatitude();
		final int size=trackData.size;
		// Working on a copy leaves the observer's own time untouched.
		DatePosition dp2=observer.copy();
		dp2.addField(DurationFieldType.seconds(), -100);
		for (int i = 0; i < size; i++) {
			pos = satellite.getPositionFor(dp2);
			trackData.longitudes.add((float) (2 * Math.PI - pos.getLongitude()));
			trackData.latitudes.add((float) (+ pos.getLatitude()));
			trackData.visibleFlags.add(satellite.isVisible());
			dp2.addField(DurationFieldType.seconds(), 5);
		}
		return trackData;
	}
	
	private void initPaints() {
		// Text sizes below are density-independent: 13 and 11 scaled by the display density.
		density = context.getResources().getDisplayMetrics().density;
		
		labelPaint = new Paint();
		labelPaint.setColor(Color.argb(255, 200, 200, 200));
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setStrokeWidth(1);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(13 * density);
		subLabelPaint = new Paint();
		subLabelPaint.setColor(Color.argb(200, 255, 255, 255));
		subLabelPaint.setStyle(Paint.Style.FILL);
		subLabelPaint.setStrokeWidth(1);
		subLabelPaint.setAntiAlias(true);
		subLabelPaint.setTextAlign(Paint.Align.LEFT);
		subLabelPaint.setTextSize(11 * density);
		redPaint = new Paint();
		redPaint.setColor(Color.argb(200, 200, 0, 0));
		redPaint.setStyle(Paint.Style.FILL);
		redPaint.setStrokeWidth(1);
		redPaint.setAntiAlias(true);
		redPaint.setTextAlign(Paint.Align.CENTER);
		
		strokePaint = new Paint();
		strokePaint.setColor(Color.argb(255, 255, 255, 255));
		strokePaint.setStyle(Paint.Style.FILL);
		strokePaint.setStrokeWidth(2);
		strokePaint.setAntiAlias(true);
	}
	
	private void initMap(){  // Get map from resource
		// This class calls only onCreate and onResume on the MapView, both here at construction;
		// if the layout has no map view, onMapReady never runs and nothing is drawn.
		MapView map = (MapView) findViewById(R.id.mapImageView);
		if(map != null) {
			map.onCreate(null);
			map.onResume();
			// Set the map ready callback to receive the GoogleMap object
			map.getMapAsync(this);
			}
	}
	
	private void drawOnMap(){
		if (googleMap == null || trackData == null) return; // the map and the track come in either order: drawn once both are there
		// Each redraw starts from an empty map, so earlier markers and lines are removed.
		googleMap.clear();
		GroundTrackData trackData=this.trackData;
		// Degrees per radian (180/π): for example, 0.9 rad becomes about 51.6°.
		final float f=57.295776f;
		//geographic coordinates of ISS
		float lon=f*trackData.issLongitude,
				lat=f*trackData.issLatitude;
		LatLng issPos=new LatLng(lat, lon);
		
		MarkerOptions myIssMarker = 
		new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(this.issIcon))
				.anchor(0.5f,0.5f).position(issPos).title("ISS");
		googleMap.addMarker(myIssMarker);
		// The second marker is placed at the observer's geographic latitude and longitude, passed
		// to LatLng without conversion.
		MarkerOptions myIssGroundTargetMarker = 
				new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location_red))
						.anchor(0.5f,0.5f).position(new LatLng(observer.getGeoLatitude(), observer.getGeoLongitude()));
		googleMap.addMarker(myIssGroundTargetMarker);
		com.google.android.gms.maps.model.PolylineOptions visibleTrack = 
				new com.google.android.gms.maps.model.PolylineOptions();
		visibleTrack.geodesic(true);
		com.google.android.gms.maps.model.PolylineOptions unvisibleTrack = 
				new com.google.android.gms.maps.model.PolylineOptions();
		unvisibleTrack.geodesic(true);
		int visibleColor=Color.argb(150, 255, 255, 255);
		int unvisibleColor=Color.argb(150, 0, 0, 0);
		// Sample i's flag decides which polyline the segment from i to i+1 joins; both endpoints
		// are added for each segment, giving 39 segments for 40 samples.
		for (int i = 0; i<trackData.size-1; i++) {
			if(trackData.visibleFlags.get(i)){
				visibleTrack.add(new LatLng(f*trackData.latitudes.get(i), f*trackData.longitudes.get(i))).color(visibleColor);
				visibleTrack.add(new LatLng(f*trackData.latitudes.get(i+1), f*trackData.longitudes.get(i+1))).color(visibleColor);
			}
			else{
				unvisibleTrack.add(new LatLng(f*trackData.latitudes.get(i), f*trackData.longitudes.get(i))).color(unvisibleColor);
				unvisibleTrack.add(new LatLng(f*trackData.latitudes.get(i+1), f*trackData.longitudes.get(i+1))).color(unvisibleColor);
			}
		}
		// A polyline is added only if it holds at least one segment, that is two points.
		if(visibleTrack.getPoints().size()>1)
			googleMap.addPolyline(visibleTrack);
		if(unvisibleTrack.getPoints().size()>1){
			googleMap.addPolyline(unvisibleTrack);
		}
		// The camera jumps, without animation, to the satellite at zoom 5.
		final float zoom=5.0f;
		CameraPosition cameraPosition = new CameraPosition.Builder()
		.target(issPos)
		.zoom(zoom).build(); // Sets the zoom
		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		// Initialized before any bitmap descriptors are created in drawOnMap.
		MapsInitializer.initialize(context);
		googleMap = map;
		googleMap.getUiSettings().setZoomControlsEnabled(false);
		googleMap.setMapType(4);
		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener(){

			@Override
			public void onMapClick(LatLng arg0) {
				// clicks on the map are ignored
			}
			
		});
		drawOnMap();
	}
	
	@Override
	public void onItemChanged(DatePosition newPosition, boolean force) {
		// Skips recomputation when the position is unchanged unless a refresh is pending or forced.
		if (newPosition.equals(observer) && !needsRefresh && !force)
			return;
		// A copy is stored so that later changes to the caller's object do not affect the track;
		// each accepted change starts a new task.
		observer = newPosition.copy();
		needsRefresh = false;
		trackTask=new TrackTask();
		trackTask.execute();
	}
	
	/**
	 * A plain, unforced update: an unchanged position with no pending refresh is skipped.
	 */
	public void setObserver(DatePosition newPosition) {
		onItemChanged(newPosition, false);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
		viewWidth = w;
		viewHeight = h;
		bounds.set(0, 0, w, h);
		super.onSizeChanged(w, h, oldWidth, oldHeight);
	}
	
	/**
	 * A null satellite is ignored and the previous one is kept.
	 */
	public void setSatellite(ArtificialSatellite2 satellite){
		if(satellite==null)
			return;
		this.satellite=satellite;
	}
	
	
	
	/**
	 * Derives the sizes from the width: for width 600, radius is 300, ringWidth 50 and
	 * ringDiameter 100, and the layout becomes 600 by 300. The paints are then rebuilt.
	 */
	public void setWidth(float w) {
		this.width = w;
		radius = width / 2.f;
		ringWidth = radius / 6.f;
		ringDiameter = ringWidth * 2.f;
		setLayoutParams(new LinearLayout.LayoutParams((int) width,(int) radius));
		setGravity(Gravity.CENTER);
		initPaints();
	}
}
