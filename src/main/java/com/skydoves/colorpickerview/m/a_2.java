/*
 * Callback receiving the ColorPickerView and a fromUser flag; extends the c_2 marker.
 */
package com.skydoves.colorpickerview.m;

public interface a_2
extends c_2 {
    public void b(com.skydoves.colorpickerview.ColorPickerView colorPickerView, boolean fromUser);
}
