/*
 * Full-screen activity whose only content is a PlanetOpenGLView. It reads the object id and
 * display mode from the intent, builds the object at the current date of a new DatePositionModel
 * and, when the object is a solar-system body, sets the title and initializes the view with labels
 * shown and a scale of 0.6. When the id is missing or the object is not a body, the view stays
 * uninitialized and only clears to black. Resume and pause are forwarded to the GL view.
 */
package com.sollazo.mobileobservatorypro.opengl;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

/**
 * Full-screen OpenGL view of the solar-system body named by the "SolarSystemObjectName" extra,
 * in the "DisplayMode" the preview passed (1 from the preview, 0 from the image icon).
 */
public class PlanetOpenGLViewActivity extends AppCompatActivity {

    private PlanetOpenGLView glView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glView = new PlanetOpenGLView(this);
        setContentView(glView);
        String id = getIntent().getStringExtra("SolarSystemObjectName");
        int displayMode = getIntent().getIntExtra("DisplayMode", 0);
        // A new model belongs to this activity, and both object creation and the view read their
        // date from it.
        DatePositionModel model = new DatePositionModel(this);
        if (id != null) {
            CelestialObject object = ObjectFactory.createFromId(this, id, model.getDateTime());
            if (object instanceof SolarSystemBody) {
                setTitle(object.getDisplayName(this));
                // A label flag of 0 keeps the label shown, and a scale of 0.6 makes the disc take
                // about 0.6 of the vertical view.
                glView.initialize((SolarSystemBody) object, displayMode, 0, 0.6f, model);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A GLSurfaceView has to be told about the activity's resume and pause so it can start and
        // stop its render thread.
        glView.onResume();
    }

    @Override
    protected void onPause() {
        glView.onPause();
        super.onPause();
    }
}
