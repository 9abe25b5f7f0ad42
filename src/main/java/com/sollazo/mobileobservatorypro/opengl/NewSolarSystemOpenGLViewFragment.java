/*
 * Hosts the single-image OpenGL solar-system view as a sub-page. onCreateView inflates the layout
 * and keeps the view, and onActivityCreated then builds a draggable popup, hands it, the fragment
 * host and the shared model to the view, and restores any saved view state. onResume and onPause
 * register and unregister listeners on both the view and the popup in matching order, and
 * onSaveInstanceState writes the view's state into the bundle that onActivityCreated later reads
 * back.
 */
package com.sollazo.mobileobservatorypro.opengl;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.fragments.AbstractSubPageFragment;
import com.sollazo.mobileobservatorypro.tools.SolarSystemPopup;

/**
 * Displays the OpenGL view of the solar system (one image, no stereo), as SolarSystemCardboardFragment
 * does for its stereo subclass.
 */
public class NewSolarSystemOpenGLViewFragment extends AbstractSubPageFragment {
    private NewSolarSystemOpenGLView solarSystemView;
    private SolarSystemPopup celestialPopup;

    /**
     * Only reached when the app creates the fragment; a fragment the system recreates gets the
     * no-argument constructor and skips this.
     */
    public static NewSolarSystemOpenGLViewFragment newInstance(Context context) {
        NewSolarSystemOpenGLViewFragment fragment = new NewSolarSystemOpenGLViewFragment();
        fragment.setArguments(new Bundle());
        fragment.initFromResources(context, "NewSolarSystemOpenGLViewFragment", R.drawable.ic_tab_overview, R.string.SolarSystem3D, -1);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the view it holds is kept so the later
        // lifecycle methods can reach it.
        View view = inflater.inflate(R.layout.new_solarsystem_opengl_view, null);
        solarSystemView = view.findViewById(R.id.newSolarSystemOpenGLView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Repeats the resource setup from newInstance with the live context, so a fragment the
        // system recreated also gets its tab icon and title.
        super.initFromResources(getContext(), "NewSolarSystemOpenGLViewFragment", R.drawable.ic_tab_overview, R.string.SolarSystem3D, -1);
        celestialPopup = new SolarSystemPopup();
        celestialPopup.setContext(getContext());
        celestialPopup.setLayoutHost(fragmentHost);
        celestialPopup.setDrawerLayout(drawerLayout);
        celestialPopup.setQuickPopupEnabled(false).setDragEnabled(true);
        solarSystemView.setCelestialObjectPopupWindow(celestialPopup);
        solarSystemView.setMyFragmentManager(fragmentHost);
        // Saved view state is applied before the model is attached on the next line.
        if (savedInstanceState != null) solarSystemView.onRestoreInstanceState(savedInstanceState);
        solarSystemView.setModelController(model);
        celestialPopup.setController(model);
    }

    @Override
    public void onResume() {
        super.onResume();
        // View listeners are registered before the GL view resumes, and onPause undoes both in the
        // same order.
        solarSystemView.registerListeners();
        solarSystemView.onResume();
        celestialPopup.registerListeners();
    }

    @Override
    public void onPause() {
        solarSystemView.unregisterListeners();
        solarSystemView.onPause();
        celestialPopup.unregisterListeners();
        // The superclass pause runs last, after the view and popup have stopped listening.
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        solarSystemView.saveViewState(bundle);
    }

    @Override
    public void clearState() {
        // Goes through the view's reference to the popup, which is the object onActivityCreated
        // created.
        solarSystemView.getCelestialObjectPopupWindow().setPopupEnabled(false, true);
    }

    @Override
    public void onPageShown() {
        // Re-sends the current selection through the shared model whenever the page becomes
        // visible.
        model.notifyObjectSelected();
    }
}
