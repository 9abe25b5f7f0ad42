package com.sollazo.mobileobservatorypro.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.tools.SettingsFragment;

import e.m.b.DefaultConstructorMarker;
import e.m.b.Intrinsics;

import java.util.HashMap;
import java.util.Objects;

/**
 * Title is built from the section's title and subtitle; the listener gets the item id only when
 * the tapped row equals itemId.
 */
public final class ItemMenuDialog extends SettingsFragment {
    public static final Factory FACTORY = new Factory(null);
    /**
     * Not in the arguments and never assigned, so it stays 0: only the first row of
     * MenuItemClickDialog reaches the listener.
     */
    private int itemId;
    /**
     * Held only on the instance, so it is null after the fragment is recreated; the click then
     * does nothing.
     */
    private OnSelectionListener listener;
    private HashMap viewCache;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        N1(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = Z1();
        if (!(dialog == null || !Z())) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Bundle arguments = F();
        Intrinsics.b(arguments);
        // This final copy from the arguments is what the listener receives, not the itemId field.
        final int selectedItemId = arguments.getInt("itemId");
        Bundle arguments2 = F();
        Intrinsics.b(arguments2);
        DashboardData dashboardData = (DashboardData) arguments2.getParcelable("dashboardData");
        AlertDialog.Builder builder = new AlertDialog.Builder(I());
        View inflate = LayoutInflater.from(I()).inflate(R.layout.title_view, null);
        TextView textView = (TextView) inflate.findViewById(R.id.textViewTitle);
        Intrinsics.b(dashboardData);
        DetailSection drawable = dashboardData.getDrawable();
        Intrinsics.b(drawable);
        textView.setText(drawable.getTitleResId());
        DetailSection drawable2 = dashboardData.getDrawable();
        Intrinsics.b(drawable2);
        Integer titleResId = drawable2.getTitleResId();
        DetailSection drawable3 = dashboardData.getDrawable();
        Intrinsics.b(drawable3);
        // The subtitle is hidden when its resource id equals the title's, so the same text is not
        // shown twice.
        if (!Objects.equals(titleResId, Integer.valueOf(drawable3.getSubtitleResId()))) {
            View findViewById2 = inflate.findViewById(R.id.textViewSubTitle);
            Intrinsics.c(findViewById2, "titleView.findViewById<T…w>(R.id.textViewSubTitle)");
            ((TextView) findViewById2).setVisibility(0);
            TextView textView2 = (TextView) inflate.findViewById(R.id.textViewSubTitle);
            DetailSection drawable4 = dashboardData.getDrawable();
            Intrinsics.b(drawable4);
            textView2.setText(drawable4.getSubtitleResId());
        } else {
            View findViewById3 = inflate.findViewById(R.id.textViewSubTitle);
            Intrinsics.c(findViewById3, "titleView.findViewById<T…w>(R.id.textViewSubTitle)");
            ((TextView) findViewById3).setVisibility(8);
        }
        builder.setCustomTitle(inflate);
        builder.setItems((int) R.array.MenuItemClickDialog, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                if (which == ItemMenuDialog.this.itemId && ItemMenuDialog.this.listener != null) {
                    OnSelectionListener onSelectionListener = ItemMenuDialog.this.listener;
                    Intrinsics.b(onSelectionListener);
                    onSelectionListener.onSelected(selectedItemId);
                }
            }
        });
        AlertDialog create = builder.create();
        create.setCanceledOnTouchOutside(true);
        Intrinsics.c(create, "dialog");
        return create;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public final ItemMenuDialog setListener(OnSelectionListener onSelectionListener) {
        Intrinsics.d(onSelectionListener, "onSelectionListener");
        this.listener = onSelectionListener;
        return this;
    }

    public static interface OnSelectionListener {
        void onSelected(int selection);
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final ItemMenuDialog create(OnSelectionListener onSelectionListener, DashboardData dashboardData, int itemId) {
            Intrinsics.d(onSelectionListener, "onSelectionListener");
            Intrinsics.d(dashboardData, "dashboardData");
            ItemMenuDialog itemMenuDialog = new ItemMenuDialog();
            itemMenuDialog.setListener(onSelectionListener);
            Bundle bundle = new Bundle();
            bundle.putInt("itemId", itemId);
            bundle.putParcelable("dashboardData", dashboardData);
            itemMenuDialog.G1(bundle);
            return itemMenuDialog;
        }
    }
}
