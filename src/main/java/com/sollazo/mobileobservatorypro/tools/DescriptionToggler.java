/*
 * Compound view whose image button flips a 0/1 display state kept in the default shared
 * preferences under one key, so every instance and later screens see the same state. Each click
 * writes the new state first and only then tells the optional ToggleListener, which receives the
 * new value. The view hides itself when the bound object yields no text, and getStatus then
 * reports 1 whatever the stored preference holds.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;

public class DescriptionToggler extends LinearLayout {
    private final Context context;
    private final ImageView toggleButton;
    private String description;
    private ToggleListener listener;

    public DescriptionToggler(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.description_toggler, this);

        toggleButton = (ImageView) findViewById(R.id.imageViewButton);
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int status = toggleStatus();
                if (listener != null)
                    listener.onToggle(status);
            }
        });
    }

    /**
     * Reads the stored state (0 when absent) and flips it with (s + 1) % 2, so 0 becomes 1 and 1
     * becomes 0; commit writes it synchronously before the value is returned.
     */
    private int toggleStatus() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        int status = (preference.getInt("DescriptionTogglePreference", 0) + 1) % 2;
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("DescriptionTogglePreference", status);
        editor.commit();
        return status;
    }

    /**
     * Parses the stored text as HTML so markup in it renders as styled spans.
     */
    @SuppressWarnings("deprecation")
    public Spanned getDescription() {
        return Html.fromHtml(description);
    }

    public int getStatus() {
        if (getVisibility() == GONE) return 1; // no description available
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("DescriptionTogglePreference", 0);
    }

    public void setCelestialObject(CelestialObject object) {
        description = object.getFormattedName(context);
        if (description == null  || description.length() == 0)
            setVisibility(GONE);
    }

    public void setOnClickListener(ToggleListener listener) {
        this.listener = listener;
    }

    interface ToggleListener {
        void onToggle(int state);
    }
}
