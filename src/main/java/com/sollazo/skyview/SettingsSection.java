package com.sollazo.skyview;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatorypro.DatePosition;

/**
 * A section of the SkyView preferences with a
 * title, an optional subtitle and its own view.
 */
public interface SettingsSection {

    /**
     * The resource id of the subtitle.
     *
     * @return resource id to the subtitle, or -1 if
     * none.
     */
    int getSubtitleRes();

    /**
     * The title resource id.
     *
     * @return resource id for the title in strings.xml
     */
    int getTitleRes();

    /**
     * Called in order to notify that the preference state
     * has changed such that the properties may need to be
     * synchronized.
     *
     * @param prefs SharedPreferences instance.
     */
    void onPreferencesChanged(SharedPreferences prefs);

    /**
     * Called when the dialog hosting this view is about
     * to be dismissed.
     */
    void onDismiss();

    /**
     * This method should return the view for
     * the supporting class.
     *
     * @param context  the context that app is running in.
     * @param dialog   the host dialog
     * @param manager  the fragment manager of the host
     * @param position the current date and position
     * @param parent   the parent view group
     * @return the view that should be displayed
     */
    View createView(Context context, Dialog dialog, boolean isPad, androidx.fragment.app.FragmentManager manager, DatePosition position, boolean asAlternativeTouchPoint, ViewGroup parent);
}
