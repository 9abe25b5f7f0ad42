/*
 * Four object path options offered as settings sections. Each pairs a title string resource with a
 * description resource, which getTitleRes and getSubtitleRes return. Choosing any of them through
 * createView opens the sky view preferences activity instead of building a view.
 */
package com.sollazo.skyview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.preferences.PreferencesSkyView;

public enum ObjectPathType implements SettingsSection {
    ObjectPathRADec(R.string.ObjectPathRADecItem,R.string.ObjectPathRADecItemDescription),
    ObjectPathAzAlt(R.string.ObjectPathAzAltItem,R.string.ObjectPathAzAltItemDescription),
    ObjectPathDay(R.string.ObjectPathDayItem,R.string.ObjectPathDayItemDescription),
    ObjectPathConstantAlt(R.string.ObjectPathSunConstantAltitudeItem,R.string.ObjectPathSunConstantAltitudeItemDescription);

    private final int titleResId;
    private final int descriptionResId;

    ObjectPathType(int titleResId, int descriptionResId) {
        this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
    }

    @Override
    public int getTitleRes() {
        return titleResId;
    }

    @Override
    public int getSubtitleRes() {
        return descriptionResId;
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public View createView(Context context, Dialog parentDialog, boolean overrideOptions, androidx.fragment.app.FragmentManager fm, DatePosition orientation, boolean immersive, ViewGroup parent) {
        Intent intent = new Intent(context, PreferencesSkyView.class);
        context.startActivity(intent);
        return  null;

    }

    @Override
    public void onPreferencesChanged(SharedPreferences preferences) {
    }
}
