package com.sollazo.mobileobservatorypro.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.e_2;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.skyview.ObjectPathType;
import com.sollazo.skyview.SettingsItemAdapter;
import com.sollazo.skyview.SkyViewProjection;

import f.a.a.a.c_2;

import java.util.ArrayList;

/**
 * Offers the path kinds that fit one object and turns the chosen one on in the shared settings.
 */
public class ObjectPathDialog extends com.sollazo.mobileobservatorypro.tools.SettingsFragment {

    /**
     * Only the object's identifier goes into the arguments; the object is rebuilt from it when the
     * dialog is created.
     */
    public static ObjectPathDialog newInstance(CelestialObject object, DatePositionModel settings, Context fallbackContext) {
        ObjectPathDialog d = new ObjectPathDialog();
        d.setSettings(settings);
        d.setFallbackContext(fallbackContext);

        Bundle args = new Bundle();
        args.putString("celestialObject", object.getIdentifier());
        d.G1(args);

        return d;
    }

    @Override
    public void A0(Bundle savedInstanceState) {
        super.A0(savedInstanceState);
        N1(true);
    }

    @Override
    public void H0() {
        // clear the dismiss message before the view goes away
        Dialog dialog = Z1();
        // Only while retained, so a recreated fragment does not get a callback bound to a dialog
        // that is being torn down.
        if (dialog != null && Z()) {
            dialog.setDismissMessage(null);
        }
        super.H0();
    }

    @Override
    public Dialog b2(Bundle savedInstanceState) {
        super.b2(savedInstanceState);

        // Rebuilt at the model's current date and time, so the list below matches the object as it
        // is now.
        final CelestialObject o = ObjectFactory.createFromId(I(), F().getString("celestialObject"), settings.getDateTime());
        final ArrayList<ObjectPathType> items = new ArrayList<ObjectPathType>();

        // Satellites get only the RA/Dec path; every other branch adds the horizontal path.
        if (ObjectFactory.isArtificialSatelliteId(o.getIdentifier())) {
            items.add(ObjectPathType.ObjectPathRADec);
        } else {
            if (ObjectFactory.isSolarSystemBodyId(o.getIdentifier())) {
                items.add(ObjectPathType.ObjectPathRADec);
            }

            items.add(ObjectPathType.ObjectPathAzAlt);

            // Always true inside this branch, since satellites were already sent to the other
            // branch.
            if (!ObjectFactory.isArtificialSatelliteId(o.getIdentifier())) {
                items.add(ObjectPathType.ObjectPathDay);
            }

            // Category 0 objects never get the constant-altitude option.
            if (o.getCategory() != 0 && !ObjectFactory.isArtificialSatelliteId(o.getIdentifier())) {
                items.add(ObjectPathType.ObjectPathConstantAlt);
            }
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(I());
        adb.setTitle(R.string.PathSelecionDialogTitle);
        adb.setAdapter(new SettingsItemAdapter(I(), items), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                // The position indexes the same list given to the adapter, so the order of items
                // above decides the order of rows.
                switch (items.get(pos)) {
                    case ObjectPathRADec:
                        settings.setObjectPathType(SkyViewProjection.RADec, true);
                        // The tip and toast appear only if setting the type actually left a path
                        // switched on.
                        if (settings.isObjectPath()) {
                            TipOfTheDayDialog d = TipOfTheDayDialog.newInstance(R.string.ObjectPathRADecItemTitle, R.string.ObjectPathRADecHelp, "ObjectPathRADec2");
                            d.showIfNeeded(((e_2) I()).X(), "OBJECT_PATH_RADEC", I(), "ObjectPathRADec2");

                            String objectName = settings.getSelectedObject().getDescription(I());
                            // Guards the format argument so a missing description still yields a
                            // readable toast.
                            if (objectName == null) objectName = "";
                            c_2.a(I(), I().getString(R.string.ObjectPathRADecToast, objectName), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case ObjectPathDay:
                        settings.setObjectPathType(SkyViewProjection.DayPath, true);
                        if (settings.isObjectPath()) {
                            TipOfTheDayDialog d = TipOfTheDayDialog.newInstance(R.string.ObjectPathDayItemTitle, R.string.ObjectPathDayHelp, "ObjectPathDay");
                            d.showIfNeeded(((e_2) I()).X(), "OBJECT_PATH_DAY", I(), "ObjectPathDay");

                            String objectName = settings.getSelectedObject().getDescription(I());
                            if (objectName == null) objectName = "";
                            c_2.a(I(), I().getString(R.string.ObjectPathDayToast, objectName), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case ObjectPathAzAlt:
                        settings.setObjectPathType(SkyViewProjection.AzAlt, true);
                        if (settings.isObjectPath()) {
                            TipOfTheDayDialog d = TipOfTheDayDialog.newInstance(R.string.ObjectPathAzAltItemTitle, R.string.ObjectPathAzAltHelp, "ObjectPathAzAlt2");
                            d.showIfNeeded(((e_2) I()).X(), "OBJECT_PATH_AZALT", I(), "ObjectPathAzAlt2");

                            String objectName = settings.getSelectedObject().getDescription(I());
                            if (objectName == null) objectName = "";
                            c_2.a(I(), I().getString(R.string.ObjectPathAzAltToast, objectName), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case ObjectPathConstantAlt:
                        // With a path already on, the current type is set again rather than
                        // switched to constant sun altitude.
                        if (settings.isObjectPath()) {
                            SkyViewProjection old = settings.getObjectPathType();
                            settings.setObjectPathType(old, true);
                        } else {
                            settings.setObjectPathType(SkyViewProjection.ConstantSunAltitude, true);
                            if (settings.isObjectPath()) {
                                TipOfTheDayDialog d = TipOfTheDayDialog.newInstance(R.string.ObjectPathSunConstantAltitudeItemTitle, R.string.ObjectPathSunConstantAltitudeHelp, "ObjectPathConstantSunAltitude2");
                                d.showIfNeeded(((e_2) I()).X(), "OBJECT_PATH_CONSTANT_SUN_ALTITUDE", I(), "ObjectPathConstantSunAltitude2");
                            }
                        }
                        break;
                }
            }
        });
        AlertDialog d = adb.create();
        d.setCanceledOnTouchOutside(true);
        // Shown here, before being returned, so that the night layout can be attached to a live
        // dialog.
        d.show();
        new NightLayout(I(), null).attachToDialog(d);

        return d;
    }
}
