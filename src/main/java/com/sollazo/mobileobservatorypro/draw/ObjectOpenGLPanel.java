/*
 * Item panel that shows a solar-system body in an OpenGL view and opens PlanetOpenGLViewActivity
 * for it. The constructor inflates the layout, sizes the GL view through a ViewScaler and
 * subscribes to viewport changes, which rewrite the field-of-view text. bind() then loads the body
 * into the GL view. Lifting a finger from the GL view opens the activity with DisplayMode 1;
 * clicking the image opens it with DisplayMode 0.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.ViewScaler;
import com.sollazo.mobileobservatorypro.opengl.PlanetOpenGLView;
import com.sollazo.mobileobservatorypro.opengl.PlanetOpenGLViewActivity;

public class ObjectOpenGLPanel extends ObjectItemLayout implements PlanetOpenGLView.ViewportListener {

	private final NiceTextView	fovText;
	private final PlanetOpenGLView	glView;
	private final ImageView		viewImage;

	public ObjectOpenGLPanel(final Context context, final AttributeSet attributeSet) {
		this(context, attributeSet, "PreferenceOpenGLImageSize"); //$NON-NLS-1$
	}

	private ObjectOpenGLPanel(final Context context, final AttributeSet attributeSet, final String key) {

		super(context, attributeSet);

		LayoutInflater.from(context).inflate(R.layout.object_opengl_view, this);
		glView = (PlanetOpenGLView) findViewById(R.id.surfaceViewObject);
		viewImage = (ImageView) findViewById(R.id.imageView3D);
		fovText = (NiceTextView) findViewById(R.id.textViewFOV);
		ViewScaler scaler = new ViewScaler(context, glView, findViewById(R.id.imageViewMagnify), "PreferenceOpenGLImageSize");
		scaler.setScale(1.5f);
		scaler.refresh();

		
		glView.addViewportListener(this);

		// Each touch event is passed on; the release that ends a gesture launches the activity
		// once.
		glView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The GL view still handles the event itself, and returning true consumes it.
				// celestialObject is read when the finger lifts, not when the listener is created.
				view.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					final Intent i = new Intent(context, PlanetOpenGLViewActivity.class);
					i.putExtra("SolarSystemObjectName", celestialObject.getIdentifier());
					i.putExtra("DisplayMode", 1);
					context.startActivity(i);
				}
				return true;
			}

		});
	}

	@Override
	public void onViewportChanged(double vertical, double horizontal){
		fovText.setTextDimensions("", vertical, horizontal,  1);
	}

	@Override
	public void bind(final CelestialObject object, DatePositionModel model) {
		
		super.bind(object, model);
		
		// The cast requires a SolarSystemBody; any other CelestialObject throws ClassCastException
		// here.
		glView.initialize((SolarSystemBody)object, 1, 1, 0.6f, model);
		viewImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
					final Intent i = new Intent(context, PlanetOpenGLViewActivity.class);
					i.putExtra("SolarSystemObjectName", object.getIdentifier());
					i.putExtra("DisplayMode", 0);
					context.startActivity(i);
			}
		});
	}

	@Override
	public PlanetOpenGLView getGlsvObject() {
		return glView;
	}

}
