/*
 * Wraps a view in a framed layout and shows it at once in an AlertDialog that closes on an outside
 * touch.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.tools.NightLayout;

/**
 * Shows a view inside a framed dialog.
 */
public class FrameDialogHelper {
    public static void showInFrameDialog(Context context, View view) {

        // A null view shows nothing.
        if (view == null)
            return;

        View contentView = LayoutInflater.from(context).inflate(R.layout.simple_linear_layout_with_frame, null);
        LinearLayout content = contentView.findViewById(R.id.linearLayout);
        // The view is added to the frame's LinearLayout, so it must not already have a parent.
        content.addView(view);


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(contentView);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        final NightLayout nightLayout = new NightLayout(context, null);
        nightLayout.attachToDialog(dialog);
    }
}
