/*
 * Callback taking an int color and a fromUser flag; extends the c_2 marker.
 */
package com.skydoves.colorpickerview.m;

public interface b_2
extends c_2 {
    public void a(int color, boolean fromUser);
}
