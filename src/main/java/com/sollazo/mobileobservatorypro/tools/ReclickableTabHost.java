/*
 * TabHost that reports a click on the tab that is already selected. setCurrentTab with the current
 * index calls the optional listener instead of the superclass, and any other index switches tabs
 * normally without calling the listener.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class ReclickableTabHost extends TabHost {
	public interface OnSameTabClickedListener {
        void onSameTabClicked();
    }

    private OnSameTabClickedListener listener;

    public ReclickableTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearOnSameTabClickedListener() {
        listener = null;
    }

    public OnSameTabClickedListener getOnSameTabClickedListener() {
        return listener;
    }

    public void setCurrentTab(int index) {
        // A repeated index never reaches super.setCurrentTab, so reselecting a tab does nothing
        // else.
        if (index == getCurrentTab()) {
            if (listener != null) listener.onSameTabClicked();
        } else {
            super.setCurrentTab(index);
        }
    }

    public void setOnSameTabClickedListener(OnSameTabClickedListener listener) {
        this.listener = listener;
    }
}
