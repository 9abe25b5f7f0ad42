/*
 * Shows a two-entry list dialog for one celestial object that adds it to, or removes it from, the
 * favourites list and the seen-it list. The factory puts only the object's identifier in the
 * arguments and passes the menu item and date/position model through setters. onCreateDialog then
 * rebuilds the object from that identifier at the model's date and time. Each entry's label
 * reflects the object's current membership. Choosing the first entry also swaps the passed menu
 * item's icon to match the new favourite state.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.tools.FavoriteList;
import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.mobileobservatorypro.tools.SeenItListManager;
import com.sollazo.mobileobservatorypro.tools.SettingsFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class CelestialObjectMenuDialog extends SettingsFragment {
    /**
     * Shared factory instance that newInstance delegates to.
     */
    public static final Factory FACTORY = new Factory(null);
    private CelestialObject celestialObject;
    /**
     * Not assigned in this class, so it keeps its default of 0 and matches the first row, which
     * items[0] fills with the favourite label.
     */
    private int favoriteIndex;
    private MenuItem menuItem;
    /**
     * Row index of the seen-it entry, matching items[1].
     */
    private final int seenIndex = 1;
    private HashMap viewCache;

    public static CelestialObjectMenuDialog newInstance(CelestialObject celestialObject, MenuItem menuItem, DatePositionModel model) {
        return FACTORY.create(celestialObject, menuItem, model);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A retained instance keeps the menuItem and model fields, which are not in the arguments
        // bundle, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // With a retained instance, clearing the dismiss message stops the dialog's teardown with
        // the view from reporting a dismiss back to the fragment.
        if (!(dialog == null || !getRetainInstance())) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        super.onCreateDialog(bundle);
        Context context = getContext();
        // The identifier is the one the factory stored. The settings model must already be set, or
        // the not-null check below throws.
        String string = requireArguments().getString("celestialObject");
        DatePositionModel model = this.settings;
        Intrinsics.checkNotNullExpressionValue(model, "model");
        this.celestialObject = ObjectFactory.createFromId(context, string, model.getDateTime());
        final Context builderContext = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(builderContext);
        final String[] items = new String[2];
        Context favoritesContext = getContext();
        DatePositionModel model2 = this.settings;
        Intrinsics.checkNotNullExpressionValue(model2, "model");
        // Both lists are fetched with the same model time, and each label is chosen from the
        // object's state at the moment the dialog is built.
        final FavoriteList favorites = FavoriteList.getInstance(favoritesContext, false, model2.getDateTime());
        if (favorites.isFavorite(this.celestialObject)) {
            items[0] = requireContext().getString(R.string.RemoveFromFavorites);
        } else {
            items[0] = requireContext().getString(R.string.AddToFavorites);
        }
        Context seenContext = getContext();
        DatePositionModel model3 = this.settings;
        Intrinsics.checkNotNullExpressionValue(model3, "model");
        SeenItListManager seenItList = SeenItListManager.getInstance(seenContext, false, model3.getDateTime());
        if (seenItList.isSeen(this.celestialObject)) {
            items[1] = requireContext().getString(R.string.RemoveFromSeenItList);
        } else {
            items[1] = requireContext().getString(R.string.AddToSeenItList);
        }
        CelestialObject celestialObject2 = this.celestialObject;
        // If createFromId gave null, this check throws before the title is set.
        Intrinsics.checkNotNull(celestialObject2);
        builder.setTitle(celestialObject2.getDisplayName(getContext()));
        final SeenItListManager seenItListManager = seenItList;
        final FavoriteList favoriteList = favorites;
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                // The toggle runs first and isFavorite is read afterwards, so the icon shows the
                // state after the change. A null menuItem skips the icon update.
                if (which == CelestialObjectMenuDialog.this.favoriteIndex) {
                    favoriteList.toggleFavorite(CelestialObjectMenuDialog.this.getContext(), CelestialObjectMenuDialog.this.celestialObject);
                    MenuItem menuItem = CelestialObjectMenuDialog.this.menuItem;
                    if (menuItem != null) {
                        if (favoriteList.isFavorite(CelestialObjectMenuDialog.this.celestialObject)) {
                            MenuItem menuItem2 = CelestialObjectMenuDialog.this.menuItem;
                            Intrinsics.checkNotNull(menuItem2);
                            // Returning here means the not-important icon below is set only when
                            // the object is no longer a favourite.
                            menuItem2.setIcon((int) R.drawable.rating_important);
                            return;
                        }
                        MenuItem menuItem3 = CelestialObjectMenuDialog.this.menuItem;
                        Intrinsics.checkNotNull(menuItem3);
                        menuItem3.setIcon((int) R.drawable.rating_not_important);
                    }
                } else if (which == CelestialObjectMenuDialog.this.seenIndex) {
                    // Toggling the seen-it state changes no icon.
                    seenItListManager.toggleSeen(CelestialObjectMenuDialog.this.getContext(), CelestialObjectMenuDialog.this.celestialObject);
                }
            }
        });
        AlertDialog create = builder.create();
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        // Builder and theme use getContext(), but NightLayout gets requireContext() because the "requireContext()"
        // check rejects a null context.
        new NightLayout(requireContext, null).attachToDialog(create);
        // Tapping outside cancels the dialog without changing either list.
        create.setCanceledOnTouchOutside(true);
        return create;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns this for chaining. Null is accepted, and it turns off the icon update on click.
     */
    public final CelestialObjectMenuDialog setMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
        return this;
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Only celestialObject is null-checked. menuItem and model are stored as given, although
         * onCreateDialog later requires the settings model.
         */
        public final CelestialObjectMenuDialog create(CelestialObject celestialObject, MenuItem menuItem, DatePositionModel model) {
            Intrinsics.checkNotNullParameter(celestialObject, "celestialObject");
            CelestialObjectMenuDialog celestialObjectMenuDialog = new CelestialObjectMenuDialog();
            celestialObjectMenuDialog.setMenuItem(menuItem);
            celestialObjectMenuDialog.setSettings(model);
            Bundle bundle = new Bundle();
            // Only the identifier goes into the bundle, and the object is rebuilt from it each
            // time the dialog is created.
            bundle.putString("celestialObject", celestialObject.getIdentifier());
            celestialObjectMenuDialog.setArguments(bundle);
            return celestialObjectMenuDialog;
        }
    }
}
