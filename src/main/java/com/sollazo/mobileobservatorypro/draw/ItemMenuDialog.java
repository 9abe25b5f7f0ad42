/*
 * Shows a list dialog for one dashboard entry, with its rows taken from a string array resource.
 * The title and subtitle come from that entry's resources. The factory stores the item id and the
 * parcelable DashboardData in the arguments and keeps the selection listener in a field.
 * onCreateDialog rebuilds the custom title from the data and reports a choice through the
 * listener. The fragment is retained across configuration changes so that the listener field
 * survives.
 */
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

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Objects;

public final class ItemMenuDialog extends SettingsFragment {
    public static final Factory FACTORY = new Factory(null);
    /**
     * Not assigned in this class, so it stays 0 and only the first row can reach the listener.
     */
    private int itemId;
    private OnSelectionListener listener;
    private HashMap viewCache;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (!(dialog == null || !getRetainInstance())) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Bundle arguments = getArguments();
        Intrinsics.checkNotNull(arguments);
        // The listener receives this id from the arguments, not the index of the tapped row. For
        // example, with 5 stored, tapping row 0 calls onSelected(5) and other rows do nothing.
        final int selectedItemId = arguments.getInt("itemId");
        Bundle arguments2 = getArguments();
        Intrinsics.checkNotNull(arguments2);
        // The arguments, the DashboardData and its DetailSection must all be present, or the
        // not-null checks throw.
        DashboardData dashboardData = (DashboardData) arguments2.getParcelable("dashboardData");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.title_view, null);
        TextView textView = (TextView) inflate.findViewById(R.id.textViewTitle);
        Intrinsics.checkNotNull(dashboardData);
        DetailSection drawable = dashboardData.getDrawable();
        Intrinsics.checkNotNull(drawable);
        textView.setText(drawable.getTitleResId());
        DetailSection drawable2 = dashboardData.getDrawable();
        Intrinsics.checkNotNull(drawable2);
        Integer titleResId = drawable2.getTitleResId();
        DetailSection drawable3 = dashboardData.getDrawable();
        Intrinsics.checkNotNull(drawable3);
        // The subtitle is shown (0 is View.VISIBLE) only when its resource id differs from the
        // title's. Equal ids hide it (8 is View.GONE) so the same text does not appear twice.
        // Objects.equals compares the boxed title id by value.
        if (!Objects.equals(titleResId, Integer.valueOf(drawable3.getSubtitleResId()))) {
            View findViewById2 = inflate.findViewById(R.id.textViewSubTitle);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "titleView.findViewById<T…w>(R.id.textViewSubTitle)");
            ((TextView) findViewById2).setVisibility(0);
            TextView textView2 = (TextView) inflate.findViewById(R.id.textViewSubTitle);
            DetailSection drawable4 = dashboardData.getDrawable();
            Intrinsics.checkNotNull(drawable4);
            textView2.setText(drawable4.getSubtitleResId());
        } else {
            View findViewById3 = inflate.findViewById(R.id.textViewSubTitle);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "titleView.findViewById<T…w>(R.id.textViewSubTitle)");
            ((TextView) findViewById3).setVisibility(8);
        }
        builder.setCustomTitle(inflate);
        // Tapping any row closes the list dialog, as AlertDialog item lists do, whether or not the
        // listener is called.
        builder.setItems((int) R.array.MenuItemClickDialog, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                if (which == ItemMenuDialog.this.itemId && ItemMenuDialog.this.listener != null) {
                    OnSelectionListener onSelectionListener = ItemMenuDialog.this.listener;
                    Intrinsics.checkNotNull(onSelectionListener);
                    onSelectionListener.onSelected(selectedItemId);
                }
            }
        });
        AlertDialog create = builder.create();
        create.setCanceledOnTouchOutside(true);
        Intrinsics.checkNotNullExpressionValue(create, "dialog");
        return create;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Null throws here, and the factory always calls this, so a dialog built by the factory has a
     * listener.
     */
    public final ItemMenuDialog setListener(OnSelectionListener onSelectionListener) {
        Intrinsics.checkNotNullParameter(onSelectionListener, "onSelectionListener");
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

        /**
         * Both the listener and the data are required. itemId can be any int and is passed
         * unchanged to the listener.
         */
        public final ItemMenuDialog create(OnSelectionListener onSelectionListener, DashboardData dashboardData, int itemId) {
            Intrinsics.checkNotNullParameter(onSelectionListener, "onSelectionListener");
            Intrinsics.checkNotNullParameter(dashboardData, "dashboardData");
            ItemMenuDialog itemMenuDialog = new ItemMenuDialog();
            itemMenuDialog.setListener(onSelectionListener);
            Bundle bundle = new Bundle();
            bundle.putInt("itemId", itemId);
            bundle.putParcelable("dashboardData", dashboardData);
            itemMenuDialog.setArguments(bundle);
            return itemMenuDialog;
        }
    }
}
