/*
 * Combines a ToggleButton with a ProgressBar that spins only while a search is loading and the
 * toggle is on. An optional drawable from the first styled attribute is placed above the toggle's
 * text. The compound view saves and restores the toggle's state itself, inside a Bundle, rather
 * than letting the child save on its own.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.StyleableIds;

public class SearchToggleButton extends RelativeLayout {

  private final ProgressBar progressBar;
  private final ToggleButton toggleButton;

  public SearchToggleButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    setSaveEnabled(true);
    LayoutInflater.from(context).inflate(R.layout.search_toggle_button, this);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
    // The child's automatic saving is off because onSaveInstanceState below stores the toggle's
    // state under the "toggle" key of this view's Bundle.
    toggleButton.setSaveEnabled(false);

    TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.attrIdSet126);
    int rid = a.getResourceId(0, 0);
    // A resource id of 0 means the attribute was not given, so no icon is set.
    if (rid > 0) {
      Drawable imageRes = context.getResources().getDrawable(rid);
      int intrinsicHeight = imageRes.getIntrinsicHeight();
      // setCompoundDrawables draws nothing without bounds, so the drawable is given its intrinsic
      // size first.
      imageRes.setBounds(0, 0, imageRes.getIntrinsicWidth(), intrinsicHeight);
      toggleButton.setCompoundDrawables(null, imageRes, null, null);
    }
    a.recycle();

  }

  public void setLoading(boolean isLoading) {
    // Loading while the toggle is unchecked still hides the bar; for example, setLoading(true) on
    // an unchecked toggle hides it.
    if (isLoading && toggleButton.isChecked())
      progressBar.setVisibility(VISIBLE);
    else
      progressBar.setVisibility(GONE);
  }

  public ToggleButton getToggleButton() {
    return toggleButton;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {

    // Assumes the state is the Bundle built by onSaveInstanceState; its "default" and "toggle"
    // keys must match the ones used there.
    Bundle bundle = (Bundle) state;
    super.onRestoreInstanceState(bundle.getParcelable("default"));
    toggleButton.onRestoreInstanceState(bundle.getParcelable("toggle"));

  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    bundle.putParcelable("default", super.onSaveInstanceState());
    bundle.putParcelable("toggle", toggleButton.onSaveInstanceState());
    return bundle;
  }
}
