/*
 * Builds and wires the popup that shows details of one celestial object over the sky view.
 * createPopup inflates the layout, caches its text lines, image and buttons in inherited fields,
 * routes each button to the shared controller, sizes the window by screen orientation and attaches
 * a label renderer. It then reads preferences once and subscribes to later changes. When quick
 * popup or dragging is enabled, it installs a touch interceptor that lets the user drag the popup
 * to the right and fling it off screen, which deselects the object and turns off the quick popup
 * preference. createPopup must run before setProjectionMode, which uses the path button it looks
 * up.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.draw.ObjectLabelRenderer;

public class CelestialPopup extends CelestialObjectPopupWindow
{
	@Override
	public CelestialObjectPopupWindow createPopup(View anchorView, DisplayInfo renderer)
	{
		this.anchorView = anchorView;
		swipeTracker.setThreshold(50);

		LayoutInflater inflater = LayoutInflater.from(context);
		popupView = inflater.inflate(R.layout.celestial_object_popup_zenith, null);
		// Seven text lines are cached by index, so the inherited infoLines array needs room for at
		// least seven entries.
		infoLines[0] = (TextView) popupView.findViewById(R.id.textViewLine1);
		infoLines[1] = (TextView) popupView.findViewById(R.id.textViewLine2);
		infoLines[2] = (TextView) popupView.findViewById(R.id.textViewLine3);
		infoLines[3] = (TextView) popupView.findViewById(R.id.textViewLine4);
		infoLines[4] = (TextView) popupView.findViewById(R.id.textViewLine5);
		infoLines[5] = (TextView) popupView.findViewById(R.id.textViewLine6);
		infoLines[6] = (TextView) popupView.findViewById(R.id.textViewLine7);

		objectImage = (ImageView) popupView.findViewById(R.id.imageViewObject);
		toolBar = (LinearLayout) popupView.findViewById(R.id.linearLayoutToolBar);
		expandedLayout = (RelativeLayout) popupView.findViewById(R.id.relativeLayoutExpanded);
		selectButton = (ImageView) popupView.findViewById(R.id.imageViewSelect);
		collapseButton = (ImageView) popupView.findViewById(R.id.imageViewCollapse);

		final ImageView btnUnselect = (ImageView) popupView.findViewById(R.id.imageViewUnselect);
		final ImageView btnInformation = (ImageView) popupView.findViewById(R.id.imageViewInformation);
		pathButton = (ImageView) popupView.findViewById(R.id.imageViewPathRADec);
		// Both listeners return false, so they never consume a touch and the views keep their
		// normal handling.
		popupView.findViewById(R.id.relativeLayoutTop).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});
		popupView.findViewById(R.id.container).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});

		collapseButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Toggles between the collapsed and expanded states using the inherited collapsed
				// flag.
				setCollapsed(!collapsed);
			}
		});
		popupView.findViewById(R.id.imageViewSelect).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Acts as a toggle: with nothing selected it selects this popup's object;
				// otherwise it clears whatever selection exists, even if it is a different object.
				if (controller.getSelectedObject() == null)
					controller.selectObject(celestialObject, null);
				else
					controller.selectObject(null, null);
			}
		});
		// PopupWindow:
		popupWindow = new PopupWindow(popupView);
		// The context must be an AppCompatActivity here, or the cast fails.
		AppCompatActivity activity = (AppCompatActivity) context;
		Display d = activity.getWindowManager().getDefaultDisplay();
		displaySize = new Point();
		d.getSize(displaySize);

		// Wider than tall counts as landscape. A 1920x1080 screen gives a popup only as wide as
		// its content, while a 1080x1920 one stretches it to full width.
		if (displaySize.x > displaySize.y)
			// Landscape
			popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		else
			// Portrait
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		Paint bkgPaint = new Paint();
		bkgPaint.setStyle(Paint.Style.FILL);
		bkgPaint.setStrokeWidth(10.0f);
		bkgPaint.setAntiAlias(true);
		// Alpha 0x96 (150 of 255) makes the label background a translucent light gray.
		bkgPaint.setColor(Color.argb(0x96, 200, 200, 200));
		this.renderer = new ObjectLabelRenderer(context, 0.3f, 1.0f, 45, bkgPaint, null).setView(renderer);
		btnUnselect.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				controller.selectObject(null, null);
			}
		});
		pathButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When a path is already shown, the button turns it off and keeps the current path
				// type; otherwise it opens the track selection.
				if (controller.isObjectPath())
					controller.setObjectPathType(controller.getObjectPathType(), false);
				else
					showTrackSelection();
			}
		});
		btnInformation.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The popup is disabled before the detail page opens. The page shows the
				// controller's selected object, not this popup's own field.
				setPopupEnabled(false, false);
				CelestialPageFactory.INSTANCE.showCelestialPage(context, controller.getSelectedObject(), layoutHost, 0);
			}
		});
		objectImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				animateExpand(objectImage, createObjectBitmap(500));
			}
		});
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Runs the preference handler once with a null key, so preference-driven state is set
		// before quickPopupEnabled and dragEnabled are tested below. The interceptor is installed
		// only if one of them is true at this moment.
		onSharedPreferenceChanged(prefs, null);
		animationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
		if (quickPopupEnabled || dragEnabled)
		{
			popupWindow.setTouchInterceptor(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Touches pass through untouched while the enlarged image is shown, or once
					// the quick popup preference is off, which is what a fling-away sets.
					if (isLargeImageShown() || !prefs.getBoolean("preferenceShowQuickPopupSkyMap", true))
						return false;
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							// Start dragging the popup:
							dragOffsetX = popupView.getX() - event.getRawX();
							swipeTracker.onPointerMoved(event.getX(), event.getY());
							// The offset uses raw screen coordinates, which stay fixed while the
							// popup moves, so x = rawX + dragOffsetX later keeps the grabbed point
							// under the finger. dragState 1 marks a drag in progress.
							dragState = 1;
							touchX = event.getX();
							touchY = event.getY();
							break;
						case MotionEvent.ACTION_UP:
							swipeTracker.onTap();
							// If moved far enough, hide the popup:
							previousTouchX = touchX;
							previousTouchY = touchY;
							// Dismisses in two cases. Either touchX is more than 300 past the
							// tracker's last x with total distance over 500, or the last velocity
							// exceeds 200 with distance over 300. For example, flingVelocity 250
							// with distance 350 triggers it through the second test alone.
							if (previousTouchX - swipeTracker.getLastX() > 300 && swipeTracker.getDistance() > 500
									|| flingVelocity > 200 && swipeTracker.getDistance() > 300)
							{
								dragState = 0;
								// Slides the popup off the right edge over 500 ms. Only when the
								// animation ends is the preference saved as false, x reset to 0
								// for the next showing, and the object deselected.
								popupView.animate().x(displaySize.x + dragOffsetX).y(popupView.getY()).setDuration(500)
										.setListener(new AnimatorListenerAdapter()
								{
									@Override
									public void onAnimationEnd(Animator animation)
									{
										super.onAnimationEnd(animation);
										SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
										prefsEditor.putBoolean("preferenceShowQuickPopupSkyMap", false);
										prefsEditor.commit();
										popupView.setX(0);
										popupView.clearAnimation();
										controller.selectObject(null, null);
									}
								}).start();
								popupView.setPressed(false);
								return true;
							}
							else
							{
								// Bring the popup back to the visible region:
								if (dragState == 1 && popupEnabled && popupView.getX() > 0)
								{
									dragState = 0;
									// Only a popup dragged right (x above 0) while enabled is
									// animated back to x = 0. Returning true keeps the release
									// from reaching the buttons.
									popupView.animate().x(0).y(popupView.getY()).setListener(null).setDuration(500)
											.setListener(new AnimatorListenerAdapter()
									{
										@Override
										public void onAnimationEnd(Animator animation)
										{
											super.onAnimationEnd(animation);
											popupView.clearAnimation();
										}
									}).start();
									popupView.setPressed(false);
									return true;
								}
							}
							dragState = 0;
							// A release without movement is a tap and passes on to the buttons; a
							// release after movement is consumed.
							if (swipeTracker.isStationary())
								return false;
							popupView.setPressed(false);
							return true;
						case MotionEvent.ACTION_MOVE:
							// Moves are ignored until the tracker reports a long press and
							// ACTION_DOWN has started a drag.
							if (!swipeTracker.isLongPress())
								return false;
							if (dragState == 0)
								return false;
							touchX = event.getX();
							touchY = event.getY();
							deltaX = touchX - previousTouchX;
							deltaY = touchY - previousTouchY;
							swipeTracker.addDistance(deltaX, deltaY);
							// Only rightward movement drags the popup; other moves fall through to
							// the break.
							if (touchX - swipeTracker.getLastX() > 0 && dragState == 1 && !swipeTracker.isStationary())
							{
								// Velocity is in pixels per second of wall time: a deltaX of 30
								// over 50 ms since the last move gives 30*1000/50 = 600. The
								// zero-duration animation then places the popup directly under the
								// finger.
								flingVelocity = (deltaX * 1000) / (System.currentTimeMillis() - lastEventTime);
								popupView.animate().x(event.getRawX() + dragOffsetX).y(popupView.getY()).setDuration(0).setListener(null).start();
								previousTouchX = touchX;
								previousTouchY = touchY;
								lastEventTime = System.currentTimeMillis();
								return true;
							}
							break;
						default:
							return false;
					}
					// Moves that did not drag still record the touch point as the base for the
					// next delta.
					previousTouchX = touchX;
					previousTouchY = touchY;
					return false;
				}
			});
		}
		return this;
	}

	/**
	 * The popup does not react to position or time validity changes.
	 */
	@Override
	public void onPairChanged(boolean positionValid, boolean timeValid)
	{
	}

	@Override
	public void onStateChanged(boolean trackingEnabled)
	{
	}

	@Override
	public void setProjectionMode(int mode)
	{
		// Every projection mode shows the path button; the mode value is not consulted.
		pathButton.setVisibility(View.VISIBLE);
	}
}
