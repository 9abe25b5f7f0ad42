/*
 * Star icon that shows and toggles whether a CelestialObject is on the shared seen-it list. bind
 * stores the object, sets the initial icon and installs a click handler. A click toggles the list
 * entry, notifies the observer, and then updateState redraws the icon and shows a message saying
 * the object was added or removed.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.newlayout.MessageBar;
import com.sollazo.mobileobservatorypro.tools.SeenItListManager;

public class SeenItToggler extends LinearLayout {
  private final SeenItListManager favoritesManager;
  private CelestialObject item;
  private final ImageView starImage;
  private FavoriteTogglerObserver observer;

  public SeenItToggler(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The seen-it list manager is obtained once and shared by the isSeen and toggleSeen calls
    // below.
    favoritesManager = SeenItListManager.getInstance(context, false, null);

    LayoutInflater.from(context).inflate(R.layout.favorites_toggler, this);

    starImage = (ImageView) findViewById(R.id.imageViewStar);

  }

  /**
   * Must be called before updateState, which reads item.
   */
  public void bind(final CelestialObject celestialObject) {
    item = celestialObject;
    if (favoritesManager.isSeen(celestialObject))
      starImage.setImageResource(R.drawable.rating_important);
    else
      starImage.setImageResource(R.drawable.rating_not_important);

    starImage.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // A click on a toggler bound to null does nothing.
        if (celestialObject != null) {
          favoritesManager.toggleSeen(getContext(), celestialObject);
          // The observer runs after the list changes but before the icon and message update.
          if (observer != null)
            observer.onFavoriteToggled();
          updateState();
        }

      }
    });

  }

  /**
   * Every call shows a message, not only after a click. getContext() must be an Activity because
   * of the cast, and the message is attached to the window's content root.
   */
  public void updateState() {
    if (favoritesManager.isSeen(item)) {
      starImage.setImageResource(R.drawable.rating_important);
      MessageBar.INSTANCE.show(getContext(), ((Activity) getContext()).getWindow().findViewById(android.R.id.content),
          getContext().getString(R.string.AddedToSeenItList, item.getDetailText(getContext())));
    }
    else {
      starImage.setImageResource(R.drawable.rating_not_important);
      MessageBar.INSTANCE.show(getContext(), ((Activity) getContext()).getWindow().findViewById(android.R.id.content),
          getContext().getString(R.string.RemovedFromSeenItList, item.getDetailText(getContext())));
    }
  }

  public interface FavoriteTogglerObserver {
    public void onFavoriteToggled();
  }

  public FavoriteTogglerObserver getFavoriteTogglerObserver() {
    return observer;
  }

  public void setFavoriteTogglerObserver(FavoriteTogglerObserver observer) {
    this.observer = observer;
  }
}
