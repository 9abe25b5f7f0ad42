/*
 * Abstract layout whose visibility follows touch gestures according to its flag mode. d() receives
 * each event and hides, shows or fades the view, and subclasses implement c() for a
 * ColorPickerView.
 */
package com.skydoves.colorpickerview.l;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.skydoves.colorpickerview.FadeUtils;

public abstract class b_2
extends RelativeLayout {
    private a_2 j;
    private boolean k;

    public void a() {
        this.setVisibility(8);
    }

    public boolean b() {
        return this.k;
    }

    public abstract void c(com.skydoves.colorpickerview.ColorPickerView colorPickerView);

    public void d(MotionEvent motionEvent) {
        // Masked action codes are 0 for down, 1 for up and 2 for move. Other actions, and a mode
        // that was never set, change nothing.
        switch (motionEvent.getActionMasked()) {
            default: {
                return;
            }
            // LAST hides the view on down and move and shows it on up. FADE fades out on down and
            // in on up and ignores moves. ALWAYS changes nothing here.
            case 0: {
                if (this.getFlagMode() == a_2.LAST) {
                    this.a();
                } else if (this.getFlagMode() == a_2.FADE) {
                    FadeUtils.fadeOut(this);
                }
                return;
            }
            case 1: {
                if (this.getFlagMode() == a_2.LAST) {
                    this.e();
                } else if (this.getFlagMode() == a_2.FADE) {
                    FadeUtils.fadeIn(this);
                }
                return;
            }
            case 2: {
                if (this.getFlagMode() == a_2.LAST) {
                    this.a();
                }
                return;
            }
        }
    }

    public void e() {
        this.setVisibility(0);
    }

    public a_2 getFlagMode() {
        return this.j;
    }

    public void setFlagMode(a_2 flagMode) {
        this.j = flagMode;
    }

    public void setFlipAble(boolean flipAble) {
        this.k = flipAble;
    }

    protected b_2(Context context) {
        super(context);
    }
}
