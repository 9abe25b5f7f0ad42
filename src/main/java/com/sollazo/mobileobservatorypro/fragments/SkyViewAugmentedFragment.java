/*
 * Runs the augmented sky page. onCreateView finds the camera preview and the sky view.
 * onViewStateRestored then builds the info overlay and the object popup and wires them, with the
 * model, into the sky view. onResume and onPause work as a pair: one opens the camera, starts live
 * mode and registers listeners, and the other undoes these steps. onResume therefore relies on
 * onViewStateRestored having run first.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.activities.CameraPreview;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;
import com.sollazo.skyview.InfoOverlay;
import com.sollazo.skyview.SkyViewAugmented;

/**
 * Augmented sky view page: the back camera's preview with SkyViewAugmented drawn over it, following the
 * device's orientation (live mode).
 */
public class SkyViewAugmentedFragment extends AbstractSubPageFragment {
    private CameraPreview cameraPreview;
    private SkyViewAugmented skyView;
    /**
     * Held only between onResume and onPause. It is released on every pause, so each resume opens
     * a new Camera.
     */
    private Camera camera;
    private CelestialObjectPopupWindow celestialObjectPopup;
    /**
     * This overlay and the popup are created in onViewStateRestored and used in onResume and
     * onPause, so they are null until the state has been restored.
     */
    private InfoOverlay skyViewInformation;

    public static SkyViewAugmentedFragment newInstance(Context context) {
        SkyViewAugmentedFragment fragment = new SkyViewAugmentedFragment();
        fragment.setArguments(new Bundle());
        fragment.initFromResources(context, "SkyViewAugmented", R.drawable.ic_tab_overview, R.string.AugmentedSkyView, -1);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sky_augmented, null);
        cameraPreview = view.findViewById(R.id.cameraPreview);
        skyView = view.findViewById(R.id.skyView);
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // newInstance runs only for fragments built by code. Repeating the setup here gives a
        // fragment recreated by the framework the same key, icon and title.
        super.initFromResources(getContext(), "SkyViewAugmented", R.drawable.ic_tab_overview, R.string.AugmentedSkyView, -1);
        skyViewInformation = new InfoOverlay(getContext(), model);
        celestialObjectPopup = new CelestialObjectPopupWindow();
        celestialObjectPopup.setContext(getContext());
        celestialObjectPopup.setLayoutHost(fragmentHost);
        celestialObjectPopup.setDrawerLayout(drawerLayout);
        celestialObjectPopup.setController(model);
        skyView.setCelestialObjectPopupWindow(celestialObjectPopup);
        skyView.setMyFragmentManager(fragmentHost);
        skyView.setupView(model, null);
        skyView.setSkyViewInformationText(skyViewInformation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is opened before the view is resumed: the view fits itself to the preview size.
        camera = Camera.open();
        cameraPreview.loadPreviewSizes(camera);
        cameraPreview.restartPreview(camera);
        // The sky view gets the same Camera instance the preview uses, so both must be finished
        // with it before onPause releases it.
        skyView.setCamera(camera);
        model.startLive(getContext(), false);
        skyView.linkSkyListeners();
        skyViewInformation.attach();
        celestialObjectPopup.registerListeners();
        skyView.resume();
    }

    /**
     * Steps run in roughly the reverse order of onResume. The view is paused and its listeners are
     * dropped before live mode stops, and the camera is stopped and released last.
     */
    @Override
    public void onPause() {
        skyView.pause();
        celestialObjectPopup.unregisterListeners();
        skyView.unregisterListeners();
        skyViewInformation.detach();
        model.stopLive();
        camera.stopPreview();
        camera.release();
        super.onPause();
    }

    @Override
    public void clearState() {
        // Only the popup is disabled here; the camera and listeners are left for onPause to
        // release.
        celestialObjectPopup.setPopupEnabled(false, true);
    }
}
