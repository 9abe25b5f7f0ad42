/*
 * Receives a chosen DatePosition together with the Android Context it was chosen in.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;

public interface DateCallback
{
	public void onDateChosen(Context context, DatePosition pos);
}
