/*
 * Button whose on/off state decides whether visibility is shown; the state is kept in the
 * "ShowVisibilityButton" boolean preference. Clicking flips the state, shows it with the pressed
 * look, tells the listener and writes the preference back.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.LegacyPrefs;
import com.sollazo.mobileobservatorypro.R;

@SuppressLint("NewApi")
public class ShowVisibilityButton extends LinearLayout {

  private final Context context;
  private OnShowVisibilityClickedListener listener;
  private boolean showVisibility=false;

  public ShowVisibilityButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context=context;

    setWillNotDraw(false);
    LayoutInflater.from(context).inflate(R.layout.show_visibility_button, this);
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    final TextView textViewVisibility=(TextView)findViewById(R.id.textViewVisibility);
    
    // Starts from the saved preference (false if never saved); the pressed look is applied only
    // when a listener is set.
    showVisibility=LegacyPrefs.getBooleanPref(context, "ShowVisibilityButton", false);
    
    LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
    linearLayout.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v) {
        setShowVisibility(!showVisibility);
      }
    });
  }
  
  private void setShowVisibility(boolean showVisibility) {
    this.showVisibility=showVisibility;

    // The pressed state serves as the visual "on" indicator.
    setPressed(showVisibility);
    if (listener!=null)
      listener.onVisibilityChanged(showVisibility);
    LegacyPrefs.setBooleanPref(context, "ShowVisibilityButton", showVisibility);
  }
  
  public interface OnShowVisibilityClickedListener
  {
    public void onVisibilityChanged(boolean showVisibility);
  }
  
  /**
   * Re-applying the current state makes a new listener receive the current value at once and shows
   * the pressed look; it also writes the preference again.
   */
  public void setOnShowVisibilityClickedListener(OnShowVisibilityClickedListener onVisibilityClickedListener) {
    listener=onVisibilityClickedListener;
    setShowVisibility(showVisibility);
  }
  
  
}
