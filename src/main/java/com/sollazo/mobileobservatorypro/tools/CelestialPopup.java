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
		this.mAnchorView = anchorView;
		// Swipe distances and the thresholds below are in pixels.
		mSwipeTracker.setThreshold(50);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		mPopupView = inflater.inflate(R.layout.celestial_object_popup_zenith, null);
		mTextView[0] = (TextView) mPopupView.findViewById(R.id.textViewLine1);
		mTextView[1] = (TextView) mPopupView.findViewById(R.id.textViewLine2);
		mTextView[2] = (TextView) mPopupView.findViewById(R.id.textViewLine3);
		mTextView[3] = (TextView) mPopupView.findViewById(R.id.textViewLine4);
		mTextView[4] = (TextView) mPopupView.findViewById(R.id.textViewLine5);
		mTextView[5] = (TextView) mPopupView.findViewById(R.id.textViewLine6);
		mTextView[6] = (TextView) mPopupView.findViewById(R.id.textViewLine7);

		mImageView = (ImageView) mPopupView.findViewById(R.id.imageViewObject);
		mToolBar = (LinearLayout) mPopupView.findViewById(R.id.linearLayoutToolBar);
		mExpandView = (RelativeLayout) mPopupView.findViewById(R.id.relativeLayoutExpanded);
		mSelectButton = (ImageView) mPopupView.findViewById(R.id.imageViewSelect);
		mCollapseButton = (ImageView) mPopupView.findViewById(R.id.imageViewCollapse);

		final ImageView btnUnselect = (ImageView) mPopupView.findViewById(R.id.imageViewUnselect);
		final ImageView btnInformation = (ImageView) mPopupView.findViewById(R.id.imageViewInformation);
		mTrackButton = (ImageView) mPopupView.findViewById(R.id.imageViewPathRADec);
		mPopupView.findViewById(R.id.relativeLayoutTop).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});
		mPopupView.findViewById(R.id.container).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});

		mCollapseButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				setCollapsed(!collapsed);
			}
		});
		mPopupView.findViewById(R.id.imageViewSelect).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mController.getSelectedObject() == null)
					mController.selectObject(celestialObject, null);
				else
					mController.selectObject(null, null);
			}
		});
		// PopupWindow:
		mPopupWindow = new PopupWindow(mPopupView);
		AppCompatActivity activity = (AppCompatActivity) mContext;
		Display d = activity.getWindowManager().getDefaultDisplay();
		mDisplaySize = new Point();
		d.getSize(mDisplaySize);

		// Wider than tall counts as landscape, where the popup takes only its content width; in
		// portrait it spans the screen.
		if (mDisplaySize.x > mDisplaySize.y)
			// Landscape
			mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		else
			// Portrait
			mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		Paint bkgPaint = new Paint();
		bkgPaint.setStyle(Paint.Style.FILL);
		bkgPaint.setStrokeWidth(10.0f);
		bkgPaint.setAntiAlias(true);
		bkgPaint.setColor(Color.argb(0x96, 200, 200, 200));
		mRenderer = new ObjectLabelRenderer(mContext, 0.3f, 1.0f, 45, bkgPaint, null).setView(renderer);
		btnUnselect.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mController.selectObject(null, null);
			}
		});
		mTrackButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mController.isObjectPath())
					mController.setObjectPathType(mController.getObjectPathType(), false);
				else
					showTrackSelection();
			}
		});
		btnInformation.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setPopupEnabled(false, false);
				CelestialPageFactory.INSTANCE.showCelestialPage(mContext, mController.getSelectedObject(), mLayoutHost, 0);
			}
		});
		mImageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				animateExpand(mImageView, createObjectBitmap(500));
			}
		});
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Passing a null key loads every preference once, including quickPopupEnabled, which must
		// be known before the touch interceptor is installed below.
		onSharedPreferenceChanged(prefs, null);
		animationDuration = mContext.getResources().getInteger(android.R.integer.config_shortAnimTime);
		if (quickPopupEnabled)
		{
			mPopupWindow.setTouchInterceptor(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Returning false passes the touch on to the popup's own views; dragging is
					// off while the large image is shown or the quick popup is disabled.
					if (isLargeImageShown() || !prefs.getBoolean("preferenceShowQuickPopupSkyMap", true))
						return false;
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							// Start dragging the popup:
							dragOffsetX = mPopupView.getX() - event.getRawX();
							mSwipeTracker.onPointerMoved(event.getX(), event.getY());
							dragState = 1;
							mTouchX = event.getX();
							mTouchY = event.getY();
							break;
						case MotionEvent.ACTION_UP:
							mSwipeTracker.onTap();
							// If moved far enough, hide the popup:
							mPreviousTouchX = mTouchX;
							mPreviousTouchY = mTouchY;
							// Dismiss when the swipe moved far enough, or when it was fast and
							// moderately long; flingVelocity is in pixels per second.
							if (mPreviousTouchX - mSwipeTracker.getLastX() > 300 && mSwipeTracker.getDistance() > 500
									|| flingVelocity > 200 && mSwipeTracker.getDistance() > 300)
							{
								dragState = 0;
								mPopupView.animate().x(mDisplaySize.x + dragOffsetX).y(mPopupView.getY()).setDuration(500)
										.setListener(new AnimatorListenerAdapter()
								{
									@Override
									public void onAnimationEnd(Animator animation)
									{
										super.onAnimationEnd(animation);
										// Dismissing by swipe also turns the quick popup off for
										// good by storing the preference as false.
										SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
										prefsEditor.putBoolean("preferenceShowQuickPopupSkyMap", false);
										prefsEditor.commit();
										// The view is moved back to x = 0 after the slide so that
										// the next popup opens on screen.
										mPopupView.setX(0);
										mPopupView.clearAnimation();
										mController.selectObject(null, null);
									}
								}).start();
								mPopupView.setPressed(false);
								return true;
							}
							else
							{
								// Bring the popup back to the visible region:
								if (dragState == 1 && popupEnabled && mPopupView.getX() > 0)
								{
									dragState = 0;
									mPopupView.animate().x(0).y(mPopupView.getY()).setListener(null).setDuration(500)
											.setListener(new AnimatorListenerAdapter()
									{
										@Override
										public void onAnimationEnd(Animator animation)
										{
											super.onAnimationEnd(animation);
											mPopupView.clearAnimation();
										}
									}).start();
									mPopupView.setPressed(false);
									return true;
								}
							}
							dragState = 0;
							// A tap that did not move is passed on so the buttons under the finger
							// still get their click.
							if (mSwipeTracker.isStationary())
								return false;
							mPopupView.setPressed(false);
							return true;
						case MotionEvent.ACTION_MOVE:
							if (!mSwipeTracker.isLongPress())
								return false;
							if (dragState == 0)
								return false;
							mTouchX = event.getX();
							mTouchY = event.getY();
							deltaX = mTouchX - mPreviousTouchX;
							deltaY = mTouchY - mPreviousTouchY;
							mSwipeTracker.addDistance(deltaX, deltaY);
							// Only rightward moves drag the popup, matching the swipe-to-dismiss
							// direction.
							if (mTouchX - mSwipeTracker.getLastX() > 0 && dragState == 1 && !mSwipeTracker.isStationary())
							{
								// Pixels moved divided by milliseconds since the last move, times
								// 1000; 20 pixels in 50 ms gives 400 pixels per second.
								flingVelocity = (deltaX * 1000) / (System.currentTimeMillis() - lastEventTime);
								mPopupView.animate().x(event.getRawX() + dragOffsetX).y(mPopupView.getY()).setDuration(0).setListener(null).start();
								mPreviousTouchX = mTouchX;
								mPreviousTouchY = mTouchY;
								lastEventTime = System.currentTimeMillis();
								return true;
							}
							break;
						default:
							return false;
					}
					mPreviousTouchX = mTouchX;
					mPreviousTouchY = mTouchY;
					return false;
				}
			});
		}
		return this;
	}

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
		mTrackButton.setVisibility(View.VISIBLE);
	}
}
