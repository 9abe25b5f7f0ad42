/*
 * Implements the object popup for the 3D solar system view. createPopup inflates the layout, looks
 * up the seven info lines and the buttons, and wires clicks to the shared controller. It sizes the
 * window by orientation and, when quick popup or dragging is enabled, adds a touch interceptor
 * that lets a right swipe dismiss the popup. loadSkyState refreshes the shown object using views
 * that createPopup looked up, so createPopup has to run first. Path selection, pair changes and
 * projection modes do nothing here.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.draw.ObjectLabelRenderer;

public class SolarSystemPopup extends CelestialObjectPopupWindow {
	/**
	 * Stores a copy of the sky state and updates the popup page
	 * for the selected object.
	 */
	@Override
	protected void loadSkyState(DatePosition skyState) {
		// Keeps skyState.copy() in the field, while fillDistances below still receives the
		// caller's object.
		this.skyState = skyState.copy();

		// object info
		if (this.celestialObject != null) {
			// Distances are refreshed first; the abbreviated name is rebuilt only when the
			// identifier differs from lastObjectName, which includes a null lastObjectName.
			this.celestialObject.fillDistances(this.context, this, skyState);

			// re-make the abbreviated name if it is a new object
			if (!celestialObject.getIdentifier().equals(lastObjectName))
				infoHtml = celestialObject.getAbbreviatedName(context);

			// A null name hides the seventh line (index 6); otherwise its text is replaced with
			// the parsed HTML.
			if (infoHtml == null) {
				infoLines[6].setVisibility(View.GONE);
			} else {
				replaceHtml(6, Html.fromHtml(infoHtml));
			}

			// The image is rebuilt on every call with argument 100, against 500 for the expanded
			// view opened by clicking it.
			popupBitmap = createObjectBitmap(100);
			objectImage.setImageBitmap(popupBitmap);

			updateInfo();

			// Recorded last, so the next call compares against the object shown now.
			lastObjectName = celestialObject.getIdentifier();
		}
	}

	@Override
	protected void clearPathSelection() {
		// there are no paths to clear
	}

	@Override
	public CelestialObjectPopupWindow createPopup(View anchorView, final DisplayInfo info) {
		this.anchorView = anchorView;

		swipeTracker.setThreshold(50);

		PopupWindow mPopupWindow;

		// Inflate the custom layout/view
		popupView = LayoutInflater.from(context).inflate(R.layout.celestial_object_popup_solarsystem3d, null);

		// Index i holds the view of textViewLine(i+1); loadSkyState writes the abbreviated name to
		// index 6.
		infoLines[0] = (TextView)popupView.findViewById(R.id.textViewLine1);
		infoLines[1] = (TextView)popupView.findViewById(R.id.textViewLine2);
		infoLines[2] = (TextView)popupView.findViewById(R.id.textViewLine3);
		infoLines[3] = (TextView)popupView.findViewById(R.id.textViewLine4);
		infoLines[4] = (TextView)popupView.findViewById(R.id.textViewLine5);
		infoLines[5] = (TextView)popupView.findViewById(R.id.textViewLine6);
		infoLines[6] = (TextView)popupView.findViewById(R.id.textViewLine7);
		objectImage = (ImageView)popupView.findViewById(R.id.imageViewObject);
		toolBar = (LinearLayout)popupView.findViewById(R.id.linearLayoutToolBar);
		expandedLayout = (RelativeLayout)popupView.findViewById(R.id.relativeLayoutExpanded);
		lockButton = (ImageView)popupView.findViewById(R.id.imageViewLock);
		centerMapButton = (ImageView)popupView.findViewById(R.id.imageViewCenterMap);
		lockButton.setImageResource(R.drawable.icon_lock_locked);
		selectButton = (ImageView)popupView.findViewById(R.id.imageViewSelect);
		collapseButton = (ImageView)popupView.findViewById(R.id.imageViewCollapse);
		ImageView unselect = (ImageView)popupView.findViewById(R.id.imageViewUnselect);
		ImageView infoButton = (ImageView)popupView.findViewById(R.id.imageViewInformation);

		// touch listeners that do not consume the events
		popupView.findViewById(R.id.relativeLayoutTop).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so it keeps travelling to other
				// handlers.
				return false;
			}
		});
		
		popupView.findViewById(R.id.container).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		collapseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCollapsed(!collapsed);
			}
		});

		popupView.findViewById(R.id.imageViewSelect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts as a toggle: selects this popup's object if nothing is selected, otherwise
				// clears the selection, whichever object holds it.
				if (controller.getSelectedObject() == null) {
					controller.selectObject(celestialObject, null);
				} else {
					controller.selectObject(null, null);
				}
			}
		});

		// Creating the PopupWindow
		mPopupWindow = new PopupWindow(popupView);

		// The context must be an AppCompatActivity, or this cast throws ClassCastException.
		AppCompatActivity mainActivity = (AppCompatActivity)context;

		displaySize = new Point();

		mainActivity.getWindowManager().getDefaultDisplay().getSize(displaySize);

		// A display wider than tall counts as landscape; equal sides fall to portrait. For
		// 1080x1920 the popup spans the full width.
		if (displaySize.x > displaySize.y) {
			// landscape orientation
			mPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		} else {
			// portrait orientation
			// occupy the whole width
			mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		}

		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);

		this.popupWindow = mPopupWindow;

		// setup our label renderer
		Paint paintLabel = new Paint();
		paintLabel.setStyle(Paint.Style.FILL);
		paintLabel.setStrokeWidth(10.0f);
		paintLabel.setAntiAlias(true);
		paintLabel.setColor(Color.argb(150, 200, 200, 200));

		renderer = new ObjectLabelRenderer(context, 0.3f, 1.0f, 45.0f, paintLabel, null).setView(info);

		// clear the selection
		unselect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.selectObject(null, null);
			}
		});

		// Set the info page to show when clicked
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hide the popup before showing the info page
				setPopupEnabled(false, false);
				// Shows the page for the controller's selected object, which may differ from
				// celestialObject.
				CelestialPageFactory.INSTANCE.showCelestialPage(
					context,
					controller.getSelectedObject(),
					layoutHost,
					0);
			}
		});

		lockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.toggleObjectLocked();
			}
		});

		centerMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (centerListener != null) {
					centerListener.onCenterRequested(celestialObject);
				}
			}
		});

		// set the callback for when the image object is clicked
		objectImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a fresh, larger bitmap on each click instead of reusing popupBitmap.
				animateExpand(objectImage, createObjectBitmap(500));
			}
		});

		// Listen for the new quick pop-up setting being changed
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		prefs.registerOnSharedPreferenceChangeListener(this);

		// Runs the listener once right away with a null key, before quickPopupEnabled and
		// dragEnabled are tested below.
		onSharedPreferenceChanged(prefs, null);

		animationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

		// Tested only here, so the interceptor exists only if a flag was set when the popup was
		// created.
		if (quickPopupEnabled || dragEnabled) {
			// swipe handling: dragState is 1 while a drag may happen, 0 otherwise
			mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// While the large image is shown, or once a swipe has stored false in this
					// preference (default true), touches pass through unhandled.
					if (isLargeImageShown() || !prefs.getBoolean("preferenceShowQuickPopupSkyMap", true))
						return false;

					// getAction() is compared unmasked, so a second finger's pointer actions match
					// no case and reach the final return false.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Offset between the popup's left edge and the finger's screen x; moves
						// place the view at rawX plus this offset. View at 0, finger at 200:
						// offset -200; finger at 260 puts the view at 60.
						dragOffsetX = popupView.getX() - event.getRawX();
						swipeTracker.onDown(event.getX(), event.getY());
						dragState = 1;
						flingVelocity = 0.0f;
						touchX = event.getX();
						touchY = event.getY();

						previousTouchX = touchX;
						previousTouchY = touchY;
						// Not consumed, so the down still reaches the buttons and a tap can click
						// them.
						return false;

					case MotionEvent.ACTION_MOVE:
						// Moves count only while the tracker follows the gesture and dragState is
						// 1.
						if (!swipeTracker.isTracking() || dragState == 0)
							return false;

						touchX = event.getX();
						touchY = event.getY();

						deltaX = touchX - previousTouchX;
						deltaY = touchY - previousTouchY;

						swipeTracker.onMove(deltaX, deltaY);

						// Only handle right swipes
						if ((touchX - swipeTracker.getStartX() > 0) && dragState == 1 && !swipeTracker.isTap()) {
							// Calculate fling velocity
							flingVelocity = (((deltaX * 1000.0f) / (System.currentTimeMillis() - lastEventTime)));							
							// A zero-duration animation drags the popup horizontally under the
							// finger; the velocity above is deltaX per elapsed millisecond times
							// 1000, so 12 px in 40 ms gives 300 per second.
							popupView.animate().x(event.getRawX() + dragOffsetX).y(popupView.getY()).setDuration(0).setListener(null).start();
							previousTouchX = touchX;
							previousTouchY = touchY;
							lastEventTime = System.currentTimeMillis();

							return true;
						}

						previousTouchX = touchX;
						previousTouchY = touchY;

						break;

					case MotionEvent.ACTION_UP:
						swipeTracker.onUp();
						previousTouchX = touchX;
						previousTouchY = touchY;

						// Long and fast swipe: close the popup
						if ((previousTouchX - swipeTracker.getStartX() > 300.0f) && (swipeTracker.getDistance() > 500.0f)) {
							// Long swipe: finger more than 300 right of its start and tracked
							// distance over 500. Disarms, slides off past the right edge in 500
							// ms, and only when that ends stores false, resets x to 0 and clears
							// the selection.
							dragState = 0;
							popupView.animate().x((float)(displaySize.x + dragOffsetX)).y(popupView.getY()).setDuration(500).setListener(
								new AnimatorListenerAdapter() {
									@Override
									public void onAnimationEnd(Animator animation) {
										super.onAnimationEnd(animation);
										SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
										editor.putBoolean("preferenceShowQuickPopupSkyMap", false);
										editor.commit();
										popupView.setX(0);
										popupView.clearAnimation();
										controller.selectObject(null, null);
									}
								}).start();

							popupView.setPressed(false);

							return true;
						}
						// Fast fling: close the popup as well
						if (flingVelocity > 200.0f && (swipeTracker.getDistance() > 300.0f)) {
							// Same dismissal for a faster, shorter flick: velocity above 200 per
							// second and distance over 300.
							dragState = 0;
							popupView.animate().x((float)(displaySize.x + dragOffsetX)).y(popupView.getY()).setDuration(500).setListener(
								new AnimatorListenerAdapter() {
									@Override
									public void onAnimationEnd(Animator animation) {
										super.onAnimationEnd(animation);
										SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
										editor.putBoolean("preferenceShowQuickPopupSkyMap", false);
										editor.commit();
										popupView.setX(0);
										popupView.clearAnimation();
										controller.selectObject(null, null);
									}
								}).start();

							popupView.setPressed(false);

							return true;
						}

						// If the popup was dragged, move it back to its start position
						if (dragState == 1 && popupEnabled) {
							// Any rightward offset animates back to 0 over 500 ms; a popup still
							// at 0 falls through to the tap check.
							if (popupView.getX() > 0) {
								dragState = 0;
								popupView.animate().x(0).y(popupView.getY()).setListener(null).setDuration(500).setListener(
									new AnimatorListenerAdapter() {
										@Override
										public void onAnimationEnd(Animator animation) {
											super.onAnimationEnd(animation);
											popupView.clearAnimation();
										}
									}).start();

								popupView.setPressed(false);

								return true;
							}
						}

						// Disarm; a tap returns false so the child gets the click, and any other
						// release is consumed.
						dragState = 0;

						if (swipeTracker.isTap())
							return false;

						popupView.setPressed(false);

						return true;

					}

					return false;
				}
			});
		}

		return this;
	}

	@Override
	public void onPairChanged(boolean doubleSelection, boolean otherInEphemeris) {
		// No behaviour to activate.
	}
	
	@Override
	public void setProjectionMode(int mode) {
		// No projection mode that needs to be set.
	}
}
