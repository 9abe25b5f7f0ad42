/*
 * Lets the user pick one of the host list fragment's column sets from a single-choice dialog.
 * newInstance stores the host in a field, not in the arguments Bundle, and setRetainInstance keeps
 * the fragment instance, and so that field, across configuration changes. Picking a different
 * entry updates the host's index and marks the adapter's columns as changed. It then re-applies
 * the column set while keeping the scroll position, and saves the index under a preference key
 * chosen by whether the adapter is in tonight's-best mode.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.fragments.AbstractObjectListFragment;
import com.sollazo.mobileobservatorypro.mylistview.ColumnSet;
import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.mobileobservatorypro.tools.SettingsFragment;

/**
 * Dialog for choosing the column set of an object list.
 */

public class ColumnsSetDialogFragment extends SettingsFragment {
    /**
     * Set only through setHostFragment; onCreateDialog reads the column sets and the current index
     * from it, so it must be set before the dialog is created.
     */
    private AbstractObjectListFragment hostFragment;

    public ColumnsSetDialogFragment() {
    }

    /**
     * This factory method will prepare a new instance of this dialog with all required arguments provided.
     */
    public static ColumnsSetDialogFragment newInstance(AbstractObjectListFragment hostFragment) {
        ColumnsSetDialogFragment columnsSetDialogFragment = new ColumnsSetDialogFragment();
        columnsSetDialogFragment.setHostFragment(hostFragment);

        Bundle args = new Bundle();
        columnsSetDialogFragment.setArguments(args);

        return columnsSetDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // clear the dismiss message so the retained dialog is not dismissed with the view
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        // Titles are filled in the iteration order of getColumnSets, so a row index picked in the
        // list is the same index later passed to setColumnSet.
        String[] items = new String[hostFragment.getMyListView().getColumnSets().size()];
        int i = 0;
        for (ColumnSet set : hostFragment.getMyListView().getColumnSets()) {
            items[i] = getContext().getString(set.getTitleResId());
            ++i;
        }

        builder.setSingleChoiceItems(items, hostFragment.getColumnListIndex(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping the entry that is already selected does nothing and leaves the dialog
                // open.
                if (hostFragment.getColumnListIndex() != which) {
                    hostFragment.getObjectListAdapter().setColumnsChanged(true);
                    hostFragment.setColumnListIndex(which);
                    // Read before setColumnSet rebuilds the columns, then restored with
                    // setSelection, so the list stays on the same first visible row.
                    int firstPosition = hostFragment.getMyListView().getListView().getFirstVisiblePosition();
                    hostFragment.getMyListView().setColumnSet(hostFragment.getColumnListIndex(), true);
                    hostFragment.getMyListView().getListView().setSelection(firstPosition);

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ColumnsSetDialogFragment.this.getContext()).edit();
                    // Tonight's-best lists keep their own saved column set index, separate from
                    // the one for ordinary lists.
                    if (hostFragment.getObjectListAdapter().isTonightsBest() == true) {
                        editor.putInt("TonightsBestColumnsSetIndex", hostFragment.getColumnListIndex());
                    } else
                        editor.putInt("ColumnsSetIndex", hostFragment.getColumnListIndex());
                    editor.apply();

                    dismiss();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        final NightLayout nightLayout = new NightLayout(this.getContext(), null);
        nightLayout.attachToDialog(dialog);
        return dialog;
    }


    public ColumnsSetDialogFragment setHostFragment(AbstractObjectListFragment hostFragment) {
        this.hostFragment = hostFragment;
        return this;
    }
}
