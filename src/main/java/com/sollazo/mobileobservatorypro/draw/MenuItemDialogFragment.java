/*
 * Builds a list dialog for a menu entry whose custom title shows an icon, the title and, when
 * different, a description, all taken from the MenuItemData in the arguments. factory.newInstance
 * puts the item id and MenuItemData in the arguments and the selection listener in a field, which
 * setRetainInstance keeps across configuration changes. The icon is drawn by the item's source,
 * with a celestial object looked up by its id when the extras carry one. A click on a list row
 * notifies the listener with the id stored in the arguments.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.MenuItemData;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.tools.SettingsFragment;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Objects;

/**
 * Dialog offering the actions for a menu item; its title shows the item's icon, title and description.
 */

public final class MenuItemDialogFragment extends SettingsFragment {

    private Bitmap bitmap;
    private IntBuffer pixelBuffer;
    private int itemId;
    private OnSelectionListener selectionListener;
    /**
     * Emptied in onDestroyView through clearCache.
     */
    private HashMap cache;

    public MenuItemDialogFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
        // Runs after the view is torn down, so the cache is emptied whenever the dialog's view
        // goes away, including when a retained instance is recreated for a configuration change.
        this.clearCache();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = this.getArguments();

        // itemId and menuItemData come from the Bundle built by Companion.newInstance.
        final int menuItemId = args.getInt("itemId");
        final Bundle args1 = this.getArguments();

        MenuItemData menuItemData = args1.getParcelable("menuItemData");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getContext());

        LayoutInflater li = LayoutInflater.from(this.getContext());
        View titleView = li.inflate(R.layout.title_view, null);
        CelestialObject celestialObject = null;
        // Any failure in the lookup, or a missing CelestialObjectId key, leaves celestialObject
        // null, and createDrawable is then called with null.
        try {
            if (menuItemData.getExtras().containsKey("CelestialObjectId")) {
                celestialObject = ObjectFactory.createFromId(this.getContext(), (String) menuItemData.getExtras().get("CelestialObjectId"), settings.getDateTime());
            }
        } catch (Exception ee) {
            // Fall through to null celestialObject
        }
        ImageView imageView = titleView.findViewById(R.id.imageView);

        final MainMenuItem item = menuItemData.getSource();
        imageView.setImageDrawable(item.createDrawable(this.getContext(), celestialObject, settings.getDateTime(), bitmap, pixelBuffer));

        ((TextView) titleView.findViewById(R.id.textViewTitle)).setText(menuItemData.getTitle());
        // Objects.equals is null-safe: the subtitle is hidden when the description equals the
        // title, including when both are null.
        if (!Objects.equals(menuItemData.getTitle(), menuItemData.getDescription())) {
            titleView.findViewById(R.id.textViewSubTitle).setVisibility(View.VISIBLE);
            ((TextView) titleView.findViewById(R.id.textViewSubTitle)).setText(menuItemData.getDescription());
        } else {
            titleView.findViewById(R.id.textViewSubTitle).setVisibility(View.GONE);
        }

        dialogBuilder.setCustomTitle(titleView);

        dialogBuilder.setItems(R.array.MenuItemClickDialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener receives menuItemId from the arguments, not the row index which.
                if (which == MenuItemDialogFragment.this.itemId) {
                    if (MenuItemDialogFragment.this.selectionListener != null) {
                        MenuItemDialogFragment.this.selectionListener.onItemSelected(menuItemId);
                    }
                }
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Does nothing when cache is null.
     */
    public void clearCache() {
        if (this.cache != null) {
            this.cache.clear();
        }
    }

    public final MenuItemDialogFragment setSelectionListener(OnSelectionListener onSelectionListener) {
        this.selectionListener = onSelectionListener;
        return this;
    }

    /**
     * Holds the factory method; its only instance is the static factory field, since the
     * constructor is private.
     */
    public static final class Companion {
        private Companion() {
        }

        public final MenuItemDialogFragment newInstance(OnSelectionListener onSelectionListener, MenuItemData menuItemData, int itemId) {
            MenuItemDialogFragment menuItemDialogFragment = new MenuItemDialogFragment();
            menuItemDialogFragment.setSelectionListener(onSelectionListener);
            Bundle args = new Bundle();
            args.putInt("itemId", itemId);
            args.putParcelable("menuItemData", menuItemData);
            menuItemDialogFragment.setArguments(args);
            return menuItemDialogFragment;
        }
    }

    public interface OnSelectionListener {
        void onItemSelected(int id);
    }
    /**
     * Factory that prepares new instances of this dialog with all required arguments provided.
     */
    public static final Companion factory = new Companion();
}
