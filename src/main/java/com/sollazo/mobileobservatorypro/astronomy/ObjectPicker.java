/*
 * Finds which drawn sky objects a user means by a screen position. Callers register each drawn
 * object with addObject into five parallel lists and clear them with reset. search ranks objects
 * near a tap point, builds them with ObjectFactory and either selects one through the settings
 * model or shows a list dialog; startSearch instead looks for the object nearest the screen centre
 * on a background task and hands it to a popup window. reset, findClosest and collectCandidates
 * synchronize on the picker, so a scan and a reset do not interleave.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;
import com.sollazo.mobileobservatorypro.tools.NightLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ObjectPicker {
    protected final int maxResults = 10;
    private ListBuildTask buildTask = null;
    private ObjectSearchTask searchTask;
    private boolean useAsync = false;
    private final List<CatalogObject> targets = new ArrayList<CatalogObject>();
    /**
     * names, xs, ys, magnitudes and radii are parallel: addObject appends to all five, so index i
     * describes one registered object in each.
     */
    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<Float> xs = new ArrayList<Float>();
    private final ArrayList<Float> ys = new ArrayList<Float>();
    private final ArrayList<Float> magnitudes = new ArrayList<Float>();
    private final ArrayList<Float> radii = new ArrayList<Float>();
    private double bestDistance = 99999999.0;
    private String bestName = null;
    /**
     * Limit on the squared distance minus the squared radius. For a tap 80 px from an object's
     * centre, radius 30 gives 6400 - 900 = 5500 and is excluded, while radius 40 gives 4800 and is
     * kept.
     */
    private final double maxDistanceSq = 5000;
    private float magnitudeLimit;
    private float screenWidth;
    private float screenHeight;
    private AlertDialog dialog;

    private void applySelection(CelestialObjectPopupWindow menuBox, CelestialObject bestObject, DatePosition datePosition) {
        menuBox.onObjectSelected(bestObject, datePosition);
    }

    /**
     * Builds a list dialog with one row per object, each row tagged with its object so a tap
     * selects it through settings. The settings' pending objects are cleared, refilled with
     * exactly the listed objects, and cleared again when the dialog is dismissed or cancelled. It
     * touches views, so it must run on the UI thread, which handleResults arranges.
     */
    private void showDialog(final SkyObjectList targets) {
        dismissDialog();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.MyDialogFragmentStyle);
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.simple_dialog,
                null);
        ((TextView) dialogLayout.findViewById(R.id.textViewTitle)).setText(context.getString(R.string.SelectObject));
        dialogLayout.findViewById(R.id.imageViewClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final LinearLayout objectList = (LinearLayout) dialogLayout.findViewById(R.id.linearLayoutContent);
        final ScrollView scrollView = (ScrollView) dialogLayout.findViewById(R.id.scrollView);
        final List<View> result = new ArrayList<View>();
        int heightPx = (int) context.getResources().getDimension(R.dimen.ImageViewObjectListHeightCelestialObjects);
        settings.clearPendingObjects();
        int id = 1;
        for (CelestialObject object : targets) {
            // Each object is brought to the settings date before its row view is created.
            object.update(settings.getDateTime());
            View view = object.createItemView(context, objectList, heightPx, id);
            view.setTag(object);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    CelestialObject object1 = (CelestialObject) v.getTag();
                    settings.selectObject(object1, null);
                }
            });
            result.add(view);
            settings.addPendingObject(object);
            id += 1;
        }
        for (int k = 0; k < targets.size(); k++)
            objectList.addView(result.get(k));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        // Shows at most four rows before scrolling: 1.2 times the row height, truncated to int,
        // times the row count capped at 4; a 100 px row and 7 objects give 120 * 4 = 480 px.
        params.height = (int) (heightPx * 1.2f) * Math.min(targets.size(), 4);
        scrollView.setLayoutParams(params);
        dialogBuilder.setView(dialogLayout);
        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params1 = dialog.getWindow().getAttributes();
        params1.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params1.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params1.gravity = Gravity.BOTTOM;
        params1.dimAmount = 0;
        dialog.getWindow().setAttributes(params1);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                settings.clearPendingObjects();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                settings.clearPendingObjects();
            }
        });
        Window window = dialog.getWindow();
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog go to the windows behind it, and
        // with dimming cleared those windows stay fully visible.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        new NightLayout(context, null).attachToDialog(dialog);
    }

    private float distanceSq(float x1, float y1, float x2, float y2) {
        return (float) (Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    /**
     * Scans every registered object within 200 px of the screen centre and keeps the one with the
     * smallest squared distance times 2 to the power of its magnitude value, so each unit of
     * magnitude doubles the effective distance. An object 100 px away with magnitude 1 scores
     * 10000 * 2 = 20000 and beats one 50 px away with magnitude 4, which scores 2500 * 16 = 40000.
     */
    private synchronized CelestialObject findClosest() {
        double bestDistance = 99999999.0;
        final int max = names.size();
        String bestName = null;
        final float x0 = screenWidth / 2f;
        final float y0 = screenHeight / 2f;
        final float threshold = 200 * 200f;
        for (int i = 0; i < max; i++) {
            final float x = xs.get(i);
            final float y = ys.get(i);
            final float magnitude = magnitudes.get(i);
            double distance = distanceSq(x, y, x0, y0);
            if (distance < threshold) {
                // fainter objects count as farther away
                distance *= Math.pow(2.0f, magnitude);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestName = names.get(i);
                }
            }
        }
        // When no object lies inside the threshold, bestName is still null here and is passed to
        // ObjectFactory as is.
        CelestialObject object = ObjectFactory.createFromId(context, bestName, settings.getDateTime());
        return object;
    }

    /**
     * Ranking value 10^(0.4 * magnitude) / d, which rises with the magnitude value and falls as d
     * grows; magnitude 2 and d 100 give about 6.31 / 100 = 0.063. d is the radius-adjusted squared
     * distance from collectCandidates, so it can be zero or negative, giving an infinite or
     * negative value.
     */
    private float brightness(float d, float magnitude) {
        return (float) (Math.pow(10.0, magnitude * 0.4) / d);
    }

    /** The objects within reach of pos; holds the lists so that reset cannot empty them meanwhile. */
    private synchronized ArrayList<Candidate> collectCandidates(float[] pos) {
        int max = names.size();
        ArrayList<Candidate> candidates = new ArrayList<Candidate>();
        for (int i = 0; i < max; i++) {
            float distanceSq = distanceSq(xs.get(i), ys.get(i), pos[0], pos[1]);
            // Subtracting the squared radius lets large objects be reached from farther out; a tap
            // inside an object's radius gives a negative value, which always passes the limit
            // below.
            distanceSq -= radii.get(i) * radii.get(i);
            if (distanceSq < maxDistanceSq) {
                float manualMagnitude = brightness(distanceSq, magnitudes.get(i));
                try {
                    candidates.add(new Candidate(names.get(i), distanceSq, manualMagnitude));
                } catch (Exception e) {
                }
            }
        }
        return candidates;
    }

    /**
     * Runs the same collect and select steps as ListBuildTask, but on the calling thread; an
     * exception is only printed, and no result is handled then.
     */
    private void searchAt(float[] pos, boolean selectIfSingleObject) {
        try {
            final SkyObjectList targets = selectCandidates(pos, collectCandidates(pos));
            handleResults(targets, selectIfSingleObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One registered object within reach: its name, its radius-adjusted squared distance and its
     * ranking value from brightness.
     */
    protected class Candidate {
        final String name;
        final float distance;
        final float brightness;

        Candidate(String name2, float distance2, float brightness2) {
            name = name2;
            distance = distance2;
            brightness = brightness2;
        }
    }

    private void showResults(SkyObjectList targets) {
        showDialog(targets);
    }

    /**
     * Any showing dialog is dismissed first. No targets clears the selection; one target, or
     * selectIfSingleObject set, selects the first target even when there are more; otherwise the
     * list dialog is shown on the UI thread, which needs context to be an Activity.
     */
    private void handleResults(final SkyObjectList targets, boolean selectIfSingleObject) {
        Log.d("showDialog", targets.size() + "");
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if (targets.size() == 0) {
            settings.selectObject(null, null);
        } else if (targets.size() == 1 || selectIfSingleObject) {
            settings.selectObject(targets.get(0), null);
        } else if (targets.size() > 1) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showResults(targets);
                }
            });
        }
    }

    /**
     * Sorts candidates by ascending ranking value, then builds up to 10 objects, stopping at the
     * first candidate whose distance exceeds three times the previous one's. With distances 100,
     * 250 and 900, 250 stays because 300 > 250, and the loop stops at 900 because 750 < 900,
     * giving two objects.
     */
    protected SkyObjectList selectCandidates( float[] pos, ArrayList<Candidate> candidates) {
        BrightnessComparator comparator = new BrightnessComparator();
        SkyObjectList targets = new SkyObjectList();
        Collections.sort(candidates, comparator);
        int endIndex = Math.min(10, candidates.size());
        for (int m = 0; m < endIndex; m++) {
            if (m > 0 && candidates.get(m - 1).distance * 3 < candidates.get(m).distance)
                break;
            CelestialObject target = ObjectFactory.createFromId(context, candidates.get(m).name, settings.getDateTime());
            targets.add(target);
        }
        return targets;
    }

    /**
     * Orders by ascending brightness value; the difference is scaled by 100 and truncated to int,
     * so values closer than 0.01 compare as equal.
     */
    class BrightnessComparator implements Comparator<Candidate> {
        @Override
        public int compare(Candidate g1, Candidate g2) {
            return (int) (g1.brightness * 100.0 - g2.brightness * 100.0);
        }
    }

    final Context context;
    final DatePositionModel settings;
    private final float searchRadiusSq;

    public ObjectPicker(Context context, float maxSelectionDistance, DatePositionModel settings) {
        this.searchRadiusSq = (float) Math.pow(maxSelectionDistance, 2);
        this.context = context;
        this.settings = settings;
    }

    /**
     * r widens the object's reach in collectCandidates, and manualMagnitude feeds both ranking
     * formulas.
     */
    public void addObject(String name, float x, float y, float r, float manualMagnitude) {
        names.add(name);
        xs.add(x);
        ys.add(y);
        magnitudes.add(manualMagnitude);
        radii.add(r);
    }

    /**
     * Cancels with interruption; the cancelled task's onCancelled then dismisses its popup.
     */
    public void cancelSearch() {
        if (searchTask != null)
            searchTask.cancel(true);
    }

    /**
     * Synchronized with the scans in findClosest and collectCandidates so they do not see the
     * lists half cleared; a running list build is cancelled with interruption first.
     */
    public synchronized void reset() {
        if (buildTask != null)
            buildTask.cancel(true);
        targets.clear();
        names.clear();
        xs.clear();
        ys.clear();
        magnitudes.clear();
        radii.clear();
        bestDistance = 99999999.0;
        bestName = null;
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public void search(final float x, final float y, float maxMagnitude, boolean showProgressDialog, boolean selectIfSingleObject) {
        // A tap while the list dialog is showing only dismisses it and does not search.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return;
        }
        magnitudeLimit = maxMagnitude;
        // When useAsync is set the search runs directly on the calling thread; otherwise a
        // ListBuildTask runs it in the background, replacing any earlier task, which is cancelled
        // without interruption.
        if (useAsync) {
            searchAt(new float[]{x, y}, selectIfSingleObject);
        } else {
            if (buildTask != null)
                buildTask.cancel(false);
            buildTask = new ListBuildTask(showProgressDialog, selectIfSingleObject);
            buildTask.execute(new float[]{x, y});
        }
    }

    /**
     * Stores the limit, cancels any earlier search, whose onCancelled dismisses its popup, and
     * starts a new background search for the object nearest the screen centre.
     */
    public void startSearch(float magnitudeLimit, final CelestialObjectPopupWindow popupWindow, DatePosition datePosition) {
        this.magnitudeLimit = magnitudeLimit;
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchTask = new ObjectSearchTask(popupWindow, datePosition);
        searchTask.execute();
    }

    /**
     * Runs findClosest off the UI thread and hands the result, copied when not null, to the popup
     * window on the UI thread; an exception in the search yields null.
     */
    private class ObjectSearchTask extends AsyncTask<Void, Void, CelestialObject> {
        private final CelestialObjectPopupWindow selection;
        private final DatePosition observation;

        ObjectSearchTask(final CelestialObjectPopupWindow menuBox, DatePosition datePosition) {
            this.selection = menuBox;
            observation = datePosition;
        }

        @Override
        protected CelestialObject doInBackground(Void... params) {
            try {
                return findClosest();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(CelestialObject object) {
            // Results of a cancelled task are dropped.
            if (!isCancelled()) {
                if (object != null)
                    object = object.copy();
                if (selection.getObject() != null && object == null) {
                    applySelection(selection, null, observation);
                } else {
                    applySelection(selection, object, observation);
                }
            }
        }

        @Override
        protected void onCancelled() {
            selection.dismissPopup();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * findClosest measures from half of these values, so they must be set before startSearch or
     * the centre is (0, 0).
     */
    public void setScreenSize(float w, float h) {
        screenWidth = w;
        screenHeight = h;
    }

    /**
     * Collects and selects candidates for one position in the background and handles the results
     * on the UI thread; the progress dialog, if requested, is shown before the work and cancelled
     * on completion or cancellation.
     */
    private class ListBuildTask extends AsyncTask<float[], Void, SkyObjectList> {

        private final ProgressDialog progressDialog;
        private boolean showProgressDialog = true;
        private boolean selectIfSingleObject = false;

        private ListBuildTask(boolean showDialog, boolean selectIfSingleObject) {
            progressDialog = new ProgressDialog(context);
            this.showProgressDialog = showDialog;
            this.selectIfSingleObject = selectIfSingleObject;
        }

        @Override
        protected SkyObjectList doInBackground(float[]... positions) {
            return selectCandidates(positions[0], collectCandidates(positions[0]));
        }

        @Override
        protected void onPostExecute(SkyObjectList targets) {
            Log.d("onPostExecute", targets.size() + "");
            if (showProgressDialog)
                progressDialog.cancel();
            if (!isCancelled()) {
                handleResults(targets, selectIfSingleObject);
            }
        }

        @Override
        protected void onCancelled() {
            if (showProgressDialog)
                progressDialog.cancel();
        }

        @Override
        protected void onPreExecute() {
            if (showProgressDialog)
                progressDialog.show();
        }
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ObjectPicker setAsync(boolean async) {
        this.useAsync = async;
        return this;
    }
}
