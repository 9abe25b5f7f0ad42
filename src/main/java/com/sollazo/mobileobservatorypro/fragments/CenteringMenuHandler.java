/*
 * Serves the per-object menu for a selected celestial object. inflateMenu loads the menu layout,
 * and prepareMenu adjusts it for the object. onMenuItemSelected then acts on the chosen item: it
 * selects the object in the shared date/position model, opens a date dialog for the sky map, opens
 * the object's Wikipedia article in an in-app web view, or opens the add-to-list dialog.
 * prepareMenu and two of the actions cast the context to AppCompatActivity, so callers must pass
 * an activity.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.activities.WebViewActivity;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.CelestialObjectMenuDialog;
import com.sollazo.mobileobservatorypro.draw.DateSelectionDialog;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;
import com.sollazo.mobileobservatorypro.tools.FavoriteList;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;

public class CenteringMenuHandler implements MenuHandler {
		@Override
		public boolean onMenuItemSelected(final MenuItem item, final Context mContext, final CelestialObject celestialObjectFinal, final DatePositionModel datePositionModel, final FragmentHost host) {
			switch (item.getItemId()) {
				case R.id.CenterInSolarSystem3D:
					// The object becomes the model's selection, and then the host is told to
					// refresh. A null host is allowed and is simply skipped.
					datePositionModel.selectObject(celestialObjectFinal, null);
					if (host != null) {
						host.refreshContent();
					}
					return true;
				case R.id.CenterInSkyMap:
					// The model's current date/time is passed for all three date arguments and the
					// same object twice, so the dialog opens at the present model time for this
					// object.
					DateSelectionDialog.newInstance(mContext, datePositionModel.getDateTime(), datePositionModel.getDateTime(), datePositionModel.getDateTime(), celestialObjectFinal, celestialObjectFinal, "", 1, 0, datePositionModel, null, 0).setLayout(host).show(((AppCompatActivity)mContext).getSupportFragmentManager(), "DateSelectionDialogFragmentShowMap");
					return true;
				case R.id.Wikipedia:
					// The object's short name becomes the article title, and the current language
					// code picks the Wikipedia language subdomain.
					String name = celestialObjectFinal.getShortName(mContext);
					String wiki_address = "https://" + LanguageSetting.getCurrentLanguage() + ".m.wikipedia.org/wiki/" + name;

					Intent WebViewIntent = new Intent(mContext, WebViewActivity.class);

					WebViewIntent.putExtra("WebPageAddress", wiki_address);
					WebViewIntent.putExtra("DISABLE_LINKS", "DISABLE_LINKS_TRUE");

					mContext.startActivity(WebViewIntent);
					return true;
				case R.id.AddToFavorites:
					// The tag must match the lookup in prepareMenu, which hands a re-created menu
					// item to this dialog while it is still open.
					CelestialObjectMenuDialog.newInstance(celestialObjectFinal, item, datePositionModel).show(((AppCompatActivity)mContext).getSupportFragmentManager(), "AddObjectToListDialogFragment");
					return true;
				default:
					break;
			}
			return false;
		}

		@Override
		public void inflateMenu(Menu menu, MenuInflater menuInflater) {
			menuInflater.inflate(R.menu.centering_menu, menu);
		}

		@Override
		public void prepareMenu(Context mContext, Menu menu, MenuInflater menuInflater, CelestialObject celestialObjectFinal) {
			// 3D centering is offered only when the identifier is a solar-system body id; for any
			// other object the item is hidden.
			if (!ObjectFactory.isSolarSystemBodyId(celestialObjectFinal.getIdentifier())) {
				menu.findItem(R.id.CenterInSolarSystem3D).setVisible(false);
			}
			MenuItem item=menu.findItem(R.id.AddToFavorites);
			// The icon shows favorite status as read at preparation time, not live.
			item.setIcon(FavoriteList.getInstance(mContext, false, null).isFavorite(celestialObjectFinal) ? R.drawable.rating_important : R.drawable.rating_not_important);
			// When the add-to-list dialog still exists under its tag, it gets the freshly prepared
			// menu item in place of the old one.
			Fragment fragment=(Fragment)((AppCompatActivity)mContext).getSupportFragmentManager().findFragmentByTag("AddObjectToListDialogFragment");
			if (fragment!=null)
			{
				CelestialObjectMenuDialog dialog=(CelestialObjectMenuDialog)fragment;
				dialog.setMenuItem(item);
			}
		}

		@Override
		public boolean isMenuEnabled() {
			return true;
		}
	}
