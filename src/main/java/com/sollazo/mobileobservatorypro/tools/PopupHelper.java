/*
 * Builds a one-line text tooltip and drops it below a given view. The two public entry points only
 * pick the text, either a field title or a label's tooltip text, and share one builder. The
 * builder returns the shown PopupWindow so the caller can dismiss it.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.astronomy.ObjectField;

/**
 * Small tooltips shown under a tapped table or header cell. A tooltip closes on the next touch
 * outside it.
 */
public final class PopupHelper {

    /**
     * Static helpers only; never instantiated.
     */
    private PopupHelper() {
    }

    /** Shows the full title of a header field under the header cell. */
    public static PopupWindow showTooltip(Context context, View anchor, ObjectField field) {
        return show(context, anchor, field.getTitle(context));
    }

    /** Shows the tooltip of a label (its field's full title) under the cell that shows it. */
    public static PopupWindow showLabelTooltip(Context context, View anchor, ObjectLabel label) {
        return show(context, anchor, label.getTooltipText(context));
    }

    private static PopupWindow show(Context context, View anchor, CharSequence text) {
        TextView textView = new TextView(context);
        // Six density-independent pixels are turned into real pixels, so the inner margin looks
        // the same on every screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        // The popup wraps the text in both directions; the last argument false keeps it
        // unfocusable, so key input stays with the screen underneath.
        PopupWindow popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setBackgroundDrawable(new ColorDrawable(0xE0303030));
        popup.setOutsideTouchable(true);
        // Opens at once, directly below anchor.
        popup.showAsDropDown(anchor);
        return popup;
    }
}
