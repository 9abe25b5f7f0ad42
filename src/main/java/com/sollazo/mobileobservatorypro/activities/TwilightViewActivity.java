/*
 * Shows a full-screen twilight diagram for the current date and position, optionally overlaid with
 * rise and set data for a celestial object. onCreate sets up the window, reads the overlay flag,
 * initialises the date and position model from the saved state and gives the diagram view its data
 * loaders and starting date. Only while the activity is resumed do the diagram listen to the model
 * for date changes and the night layout listen for its own updates. onPause detaches both.
 */
package com.sollazo.mobileobservatorypro.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.CachedDataLoader;
import com.sollazo.mobileobservatorypro.draw.TwilightDiagramView;
import com.sollazo.mobileobservatorypro.draw.YearDataBuilder;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;
import com.sollazo.mobileobservatorypro.tools.NightLayout;

import net.danlew.android.joda.JodaTimeAndroid;

public class TwilightViewActivity extends AppCompatActivity {
    private DatePositionModel controller;
    private final Handler handler = new Handler();
    private TwilightDiagramView diagramView;
    /**
     * Set from the SHOW_CELESTIAL_OBJECT extra, and false when the activity starts without extras.
     */
    private boolean showCelestialObject = false;
    private final Runnable refreshTask = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            TwilightViewActivity.this.refreshDiagram();
        }
    };

    /**
     * Invalidating asks for a redraw, and removing queued copies of the refresh task means several
     * posts made before it runs give one redraw.
     */
    private void refreshDiagram() {
        this.diagramView.invalidate();
        this.handler.removeCallbacks(this.refreshTask);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        JodaTimeAndroid.init(this);
        Bundle extras = getIntent().getExtras();
        getWindow().setFlags(1024, 1024);
        // setNavigationBarColor exists only from API 21, so older devices keep their default
        // navigation bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(Integer.MIN_VALUE);
            window.setNavigationBarColor(-16777216);
        }
        if (extras != null) {
            this.showCelestialObject = extras.getBoolean("SHOW_CELESTIAL_OBJECT", false);
        }
        LanguageSetting.setLanguageForActivity(this);
        DatePositionModel datePositionModel = new DatePositionModel(this);
        this.controller = datePositionModel;
        // The model is restored from the saved-state bundle, which is null on a first start,
        // before its date is read below.
        datePositionModel.initialize(bundle, this, true);
        // The view receives the value returned by copy() instead of the model's own date object.
        DatePosition copy = this.controller.getDateTime().copy();
        setContentView(R.layout.twilight_view);
        TwilightDiagramView twilightDiagramView = (TwilightDiagramView) findViewById(R.id.twilightDiagramView);
        this.diagramView = twilightDiagramView;
        // Twilight data always comes from "twilight.dat". The rise and set calculator is attached
        // only when the overlay flag is set.
        twilightDiagramView.setTwilightDiagramCalculator(new YearDataBuilder(this, "twilight.dat"));
        if (this.showCelestialObject) {
            this.diagramView.setRiseSetDiagramCalculator(new CachedDataLoader(this, "celestialObjectDiagram.dat", "ID10SolarSystem3"));
        }
        this.diagramView.setEnableTouch(true);
        this.diagramView.setDate(copy);
    }

    @Override // android.app.Activity
    protected void onPause() {
        // Listeners are removed before super.onPause, mirroring onResume, which adds them after
        // super.onResume, so the model does not push dates into a paused view.
        this.controller.removeDateListener(this.diagramView);
        ((NightLayout) findViewById(R.id.nightLayout)).stopListening();
        super.onPause();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        this.controller.addDateListener(this.diagramView);
        ((NightLayout) findViewById(R.id.nightLayout)).startListening();
    }

    @Override // androidx.activity.ComponentActivity, android.app.Activity
    public void onSaveInstanceState(Bundle bundle) {
        // The model writes its state into the same bundle that onCreate later passes to
        // initialize.
        super.onSaveInstanceState(bundle);
        this.controller.saveViewState(bundle);
    }
}
