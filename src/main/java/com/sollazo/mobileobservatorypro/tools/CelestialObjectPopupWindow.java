package com.sollazo.mobileobservatorypro.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.DataListener;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.callbacks.InfoVisibilityListener;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.callbacks.PairToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.SkyObjectListener;
import com.sollazo.mobileobservatorypro.callbacks.StateListener;
import com.sollazo.mobileobservatorypro.callbacks.TextOutput;
import com.sollazo.mobileobservatorypro.callbacks.ToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.ViewConfigListener;
import com.sollazo.mobileobservatorypro.draw.DateCallback;
import com.sollazo.mobileobservatorypro.draw.DateSelectionDialog;
import com.sollazo.mobileobservatorypro.draw.ObjectLabelRenderer;
import com.sollazo.mobileobservatorypro.draw.ObjectPathDialog;
import com.sollazo.mobileobservatorypro.draw.TipOfTheDayDialog;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;
import com.sollazo.skyview.EventRecorder;
import com.sollazo.skyview.SkyViewProjection;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Popup window showing information about the selected celestial object.
 */
public class CelestialObjectPopupWindow implements TextOutput, SharedPreferences.OnSharedPreferenceChangeListener, DataListener, ItemChangeListener, StateListener, InfoVisibilityListener, SkyObjectListener, DateCallback, ViewConfigListener, PairToggleListener, ToggleListener {

    /**
     * The duration of the zoom animation.
     */
    protected int animationDuration;
    /**
     * The running zoom animator.
     */
    protected Animator animator;
    /**
     * The currently selected object.
     */
    protected CelestialObject celestialObject;
    /**
     * The collapse button.
     */
    protected ImageView collapseButton;
    /**
     * The layout for expanded view.
     */
    protected RelativeLayout expandedLayout;
    /**
     * The info text lines.
     */
    protected final TextView[] infoLines = new TextView[7];
    /**
     * The button to lock the sky state.
     */
    protected ImageView lockButton;
    /**
     * The button to show the object path.
     */
    protected ImageView pathButton;
    /**
     * List of ObjectListener interfaces.
     */
    private final ArrayList<ObjectListener> listeners;
    /**
     * Bitmap shown for objects of type 0.
     */
    private Bitmap objectBitmap;
    /**
     * The current drag state.
     */
    protected int dragState;
    /**
     * The FragmentHost.
     */
    protected FragmentHost layoutHost;
    private final Coordinates pointBuffer = new Coordinates();
    /**
     * The id of the last rendered object.
     */
    protected String lastObjectName;
    /**
     * The button to center the map to the object.
     */
    protected ImageView centerMapButton;
    /**
     * The displaySize.
     */
    protected Point displaySize;
    /**
     * The popup window.
     */
    protected PopupWindow popupWindow;
    /**
     * The date position of the displayed info.
     */
    protected DatePosition skyState;
    /**
     * The anchor view.
     */
    protected View anchorView;
    /**
     * The popup view.
     */
    protected View popupView;
    /**
     * The info HTML text.
     */
    protected String infoHtml;
    /**
     * The renderer drawing the marker of the selected object.
     */
    protected ObjectLabelRenderer renderer;
    /**
     * The current date position model.
     */
    protected DatePositionModel controller;
    /**
     * Scale factor for animation.
     */
    private float scaleFactor;
    /**
     * The object image view.
     */
    protected ImageView objectImage;
    /**
     * The object image view for full screen display.
     */
    private ImageView largeImageView;
    /**
     * The position buffer holding the current popup screen position. Used to draw the selection mark.
     */
    private float[] screenPoint = new float[2];
    /**
     * The context.
     */
    protected Context context;
    /**
     * The button to select or deselect the object.
     */
    protected ImageView selectButton;
    /**
     * The toolbar.
     */
    protected LinearLayout toolBar;
    /**
     * Flag to enable/disable popup for selected objects.
     */
    protected boolean popupEnabled = true;
    /**
     * Flag for the object drag state - idle.
     */
    protected final int stateIdle = 0;
    /**
     * Flag for the object drag state - drag active.
     */
    protected final int stateActive = 1;
    /**
     * The swipe tracker.
     */
    protected final TapDetector swipeTracker = new TapDetector(800L, 100L, 40.0f);
    /**
     * Flag to determine if popup is small or full-size.
     */
    protected boolean collapsed = false;
    /**
     * The current touch position.
     */
    protected float touchX;
    protected float touchY;
    protected float deltaX;
    protected float deltaY;
    protected float previousTouchX;
    protected float previousTouchY;
    protected float dragOffsetX;
    protected CenterListener centerListener;
    /**
     * Flag for suppressed mode.
     */
    private boolean suppressed = false;
    /**
     * Flag to show the popup also for objects of type 10.
     */
    private boolean forceShow;
    /**
     * Flag to determine if the popup window should display when toggling on an object on the map.
     */
    protected boolean quickPopupEnabled = true;
    /**
     * Flag to keep the swipe-to-dismiss drag of the popup even while the quick popup is off.
     */
    protected boolean dragEnabled = false;
    /**
     * last event time.
     */
    protected long lastEventTime;
    /**
     * flingVelocity.
     */
    protected float flingVelocity;

    /**
     * Instantiates a new celestial object popup window.
     */
    public CelestialObjectPopupWindow() {
        listeners = new ArrayList<>();
        baseBitmap = null;
        intBuffer = null;
        timeModel = new EventRecorder();
    }

    /**
     * The handler.
     */
    private final Handler handler = new Handler();
    /**
     * The show runnable, used when popup is triggered by an object selection.
     */
    private final Runnable showRunnable = new Runnable() {
        // Runs on the handler's thread 200 ms after schedulePopup. It rechecks its preconditions
        // because the object or host may have been cleared during the delay.
        @Override
        public void run() {
            try {
                if (!popupEnabled || celestialObject == null || anchorView == null || layoutHost == null)
                    return;
                // The popup is dismissed and re-shown rather than moved, so its position and the
                // current offsets are applied fresh each time.
                int offsety = layoutHost.getTopOffset();
                popupWindow.dismiss();
                popupWindow.getWidth();
                // While paused the popup stays hidden. onResume does not reschedule it, so it
                // reappears only on the next refresh or toggle.
                if (!paused) {
                    int offsetx = 0;
                    // In landscape the x offset equals the display width. Both branches of the
                    // following if call showAtLocation identically, so only offsetx differs
                    // between orientations.
                    if (displaySize.x > displaySize.y)
                        offsetx = displaySize.x;
                    if (displaySize.x > displaySize.y)
                        popupWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, offsetx, offsety);
                    else
                        popupWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, offsetx, offsety);
                    popupWindow.update();
                }
            } catch (Exception ignored) {
            }
        }
    };
    /**
     * The drawer layout; no popup is shown while its start drawer is open.
     */
    private DrawerLayout drawerLayout;
    /**
     * The event recorder.
     */
    private final EventRecorder timeModel;
    /**
     * baseBitmap.
     */
    private final Bitmap baseBitmap;
    /**
     * IntBuffer.
     */
    private final IntBuffer intBuffer;
    /**
     * pop up bitmap.
     */
    protected Bitmap popupBitmap = null;
    /**
     * Flag if activity is paused.
     */
    private volatile boolean paused = false;
    /**
     * Rect for drawing the object.
     */
    private final Rect objectRect = new Rect();
    /**
     * Views for animation.
     */
    private View hiddenView;
    /**
     * The container rectangle.
     */
    private final Rect containerRect = new Rect();
    /**
     * The container offset.
     */
    private final Point containerOffset = new Point();

    /**
     * Shows the popup if it is enabled and the drawer is closed.
     */
    private synchronized void refreshPopup() {
        if (popupEnabled) {
            // No popup is shown while the start drawer is open. C is the drawer-open check used
            // with Gravity.START throughout.
            if (drawerLayout == null || !drawerLayout.isDrawerOpen(Gravity.START)) {
                if (celestialObject != null) {
                    // An already visible popup is only updated. A hidden one goes through the
                    // delayed show so that the visibility checks run again.
                    if (popupWindow.isShowing()) {
                        popupWindow.update();
                    } else {
                        schedulePopup();
                    }
                }
            }
        }
    }

    /**
     * Animates the large image back to the thumbnail.
     */
    public void animateReturn() {

        if (animator != null) {
            animator.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(largeImageView, View.X, objectRect.left))
                .with(ObjectAnimator.ofFloat(largeImageView, View.Y, objectRect.top))
                .with(ObjectAnimator.ofFloat(largeImageView, View.SCALE_X, scaleFactor))
                .with(ObjectAnimator.ofFloat(largeImageView, View.SCALE_Y, scaleFactor));
        set.setDuration(animationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the thumbnail hidden by animateExpand. hiddenView must have been set by
                // a prior expand.
                hiddenView.setAlpha(1f);
                largeImageView.setVisibility(View.GONE);
                animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                hiddenView.setAlpha(1f);
                largeImageView.setVisibility(View.GONE);
                animator = null;
            }
        });
        set.start();
        animator = set;
    }

    /**
     * onPause
     */
    public void onPause() {
        paused = true;
        ((NightLayout) popupView.findViewById(R.id.nightLayout)).stopListening();
        popupWindow.dismiss();
        controller.removeSkyObserver(this);
    }

    /**
     * Restore saved instance state.
     *
     * @param state the state
     */
    public void restoreState(Bundle state) {
        // Missing keys read as false, so a bundle without these keys disables the popup.
        popupEnabled = state.getBoolean("CelestialObjectPopupWindowEnabled");
        collapsed = state.getBoolean("CelestialObjectPopupWindowCollapsed");
    }

    /**
     * On resume.
     */
    public void onResume() {
        paused = false;
        ((NightLayout) popupView.findViewById(R.id.nightLayout)).startListening();
        setCollapsed(collapsed);
        controller.addSkyObserver(this);
    }

    /**
     * Save popup state.
     *
     * @param state the state
     */
    public void saveState(Bundle state) {
        state.putBoolean("CelestialObjectPopupWindowEnabled", popupEnabled);
        state.putBoolean("CelestialObjectPopupWindowCollapsed", collapsed);
    }

    /**
     * Registers the listeners for the date position model.
     */
    public void registerListeners() {
        controller.addSelectionListener(this);
        controller.addLockListener(this);
        controller.addDateListener(this);
        controller.addSelectionListener(this);
        controller.addPathListener(this);
        controller.addModeListener(this);
        controller.addFullScreenListener(this);
        controller.addProjectionListener(this);
        // The current configuration is pushed once so that the buttons match the model without
        // waiting for its first callback.
        onViewConfigured(controller.getSelectedObject(), skyState, controller.isObjectPath(), controller.getObjectPathType(), true, true);
        setProjectionMode(controller.getProjectionMode());
    }

    /**
     * Remove the object listener.
     *
     * @param listener the listener
     */
    public void removeListener(ObjectListener listener) {
        // Only the first matching registration is removed. Duplicates from repeated addListener
        // calls remain.
        int pos = listeners.indexOf(listener);
        if (pos >= 0) {
            listeners.remove(pos);
        }
    }

    /**
     * Clear all registered listeners.
     */
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Suppress events, e.g. for no permissions granted.
     *
     * @param suppressed the suppressed
     */
    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
        renderer.setSuppressed(suppressed);
    }

    /**
     * interface method.
     *
     * @param hasPairs activateLock
     * @param useLock  useLock
     */
    @Override
    public void onPairChanged(boolean hasPairs, boolean useLock) {
        // With pairs, lock and centering are hidden and only the path button remains.
        if (hasPairs) {
            pathButton.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.GONE);
            centerMapButton.setVisibility(View.GONE);

        } else {
            pathButton.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.VISIBLE);
            centerMapButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the popup for the given object.
     *
     * @param object the object
     * @param hasLock        the date position
     */
    public void onObjectSelected(CelestialObject object, DatePosition hasLock) {
        // If the model's selected object is already the one shown, only the lock icon is
        // refreshed. The content is not reloaded.
        if (!popupEnabled || (controller.getSelectedObject() != null && controller.getSelectedObject().equals(celestialObject))) {
            if (controller.getSelectedObject() != null && controller.getSelectedObject().equals(celestialObject))
                onStateChanged(controller.isObjectLocked());
            return;
        }
        // The object is shown only with a valid date position and either a passed or a
        // model-selected object. Otherwise the popup is closed and listeners receive null.
        if ((object != null || controller.getSelectedObject() != null) && hasLock != null) {
            // While the start drawer is open the popup is closed, and listeners are told there is
            // no object.
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                dismissPopup();

                for (ObjectListener listener : listeners) {
                    listener.onObjectChanged(null);
                }
                return;
            }
            // Reloading happens when there is a new object or a different date position. Note that
            // object is dereferenced here when the first clause is false, so a null object with a
            // non-null selection relies on celestialObject being null.
            if ((celestialObject == null && controller.getSelectedObject() != null) || !object.equals(celestialObject) || (skyState != null && !hasLock.equals(skyState))) {
                // The model's selection takes precedence over the passed object.
                celestialObject = controller.getSelectedObject() != null ? controller.getSelectedObject() : object;
                for (ObjectListener listener : listeners) {
                    listener.onObjectChanged(celestialObject);
                }
                skyState = hasLock;
                clearPathSelection();
                onStateChanged(controller.isObjectLocked());
                loadSkyState(hasLock);
                // A click on the popup body toggles selection. It deselects when the shown object
                // is the selected one, and otherwise selects it.
                popupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Objects.equals(celestialObject, controller.getSelectedObject())) {
                            controller.selectObject(null, null);
                        } else {
                            controller.selectObject(celestialObject, null);
                        }

                    }
                });
                refreshPopup();
            }
        } else {
            dismissPopup();

            for (ObjectListener listener : listeners) {
                listener.onObjectChanged(null);
            }
        }
    }

    /**
     * set popup collapsed.
     *
     * @param collapsed the collapsed
     */
    protected void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        if (collapsed) {
            collapseButton.setImageResource(R.drawable.ic_action_expand);
            expandedLayout.setVisibility(View.GONE);
        } else {
            collapseButton.setImageResource(R.drawable.ic_action_collapse);
            expandedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set context pointer.
     *
     * @param context the context
     * @return the celestial object popup window
     */
    public CelestialObjectPopupWindow setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Set the DrawerLayout; no popup is shown while its drawer is open.
     *
     * @param drawerLayout the drawer layout
     */
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    /**
     * Enable/disable popup on referenced object change.
     *
     * @param quickPopupEnabled the quick popup enabled
     * @return the celestial object popup window
     */
    public CelestialObjectPopupWindow setQuickPopupEnabled(boolean quickPopupEnabled) {
        this.quickPopupEnabled = quickPopupEnabled;
        return this;
    }

    public CelestialObjectPopupWindow setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
        return this;
    }

    /**
     * Sets the forceShow flag.
     *
     * @param value the forceShow to set
     * @return the celestial object popup window
     */
    public CelestialObjectPopupWindow setForceShow(boolean value) {
        forceShow = value;
        return this;
    }

    /**
     * Enable/disable popup. Dismisses the current popup when disabled and no object is selected or force is set.
     *
     * @param enabled the enabled
     * @param force   the hide
     */
    public void setPopupEnabled(boolean enabled, boolean force) {
        popupEnabled = enabled;
        // Disabling dismisses the popup only when nothing is selected or when force is set. A
        // selected object keeps its popup visible even when popups are disabled.
        if ((controller != null && controller.getSelectedObject() == null && !enabled) || (force && !enabled))
            dismissPopup();
    }

    /**
     * Set date position model.
     *
     * @param controller the controller
     */
    public void setController(DatePositionModel controller) {
        this.controller = controller;
    }

    /**
     * Set layout host.
     *
     * @param activity the layoutHost
     */
    public void setLayoutHost(FragmentHost activity) {
        this.layoutHost = activity;
    }

    /**
     * Set listener notified when the map should be centered on the object.
     *
     * @param centerListener the centerListener to set
     */
    public void setCenterListener(CenterListener centerListener) {
        this.centerListener = centerListener;
    }

    /**
     * Sets the object bitmap and shows it in {@link #objectImage} for objects of type 0.
     *
     * @param bitmap the new object bitmap
     */
    public void setObjectBitmap(Bitmap bitmap) {
        objectBitmap = bitmap;
        if (celestialObject != null && celestialObject.getType() == 0) {
            objectImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Updates additional info; does nothing here.
     */
    protected void updateInfo() {
        if (celestialObject != null) {
        }
    }

    /**
     * Shows the dialog to select the object track.
     */
    protected void showTrackSelection() {
        FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
        ObjectPathDialog dlg = ObjectPathDialog.newInstance(celestialObject, controller,
                context);
        dlg.show(fm, "ObjectTrackSelectionDialogFragment");
    }

    /**
     * interface method.
     */
    @Override
    public void onDataReady(CelestialObject object) {
        // The callback can arrive off the UI thread, so view updates are posted to it. context
        // must be an Activity.
        Activity activity = (Activity) context;
        activity.runOnUiThread(() -> {
            updateObject(object);
        });
    }

    /**
     * Update object from callback thread.
     *
     * @param object the object
     */
    private void updateObject(CelestialObject object) {
        // Null objects, and objects of type 10 unless forceShow is set, hide the toolbar and fall
        // back to the quick-popup preference instead of showing the object.
        if (object == null || (!forceShow && object.getType() == 10)) {
            toolBar.setVisibility(View.GONE);
            selectButton.setImageResource(R.drawable.ic_action_lock_open);
            onStateChanged(false);
            if (quickPopupEnabled) {
                setPopupEnabled(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferenceShowQuickPopupSkyMap", true), false);
            } else {
                setPopupEnabled(false, false);
            }
            return;
        }
        // The popup is enabled before onObjectSelected, which returns early while popups are
        // disabled.
        setPopupEnabled(true, false);
        onObjectSelected(object, controller.getDateTime());
        selectButton.setImageResource(R.drawable.ic_action_lock_closed);
        toolBar.setVisibility(View.VISIBLE);
        loadSkyState(controller.getDateTime());
    }


    /**
     * Clear path selection.
     */
    protected void clearPathSelection() {
        pathButton.setSelected(false);
    }

    /**
     * interface method.
     */
    @Override
    public void appendHtml(int position, Spanned html) {
        // position must be 0 to 6, matching the seven lines bound in createPopup.
        infoLines[position].append(html);
    }

    /**
     * interface method.
     */
    @Override
    public void onDateChosen(Context context, DatePosition date) {

    }

    /**
     * Unregister listeners from date position model.
     */
    public void unregisterListeners() {
        controller.removeSelectionListener(this);
        controller.removeLockListener(this);
        controller.removeDateListener(this);
        controller.removeSelectionListener(this);
        controller.removePathListener(this);
        controller.removeModeListener(this);
        controller.removeFullScreenListener(this);
        controller.removeProjectionListener(this);
    }

    /**
     * interface method.
     */
    @Override
    public void clearText() {
        for (TextView line : infoLines) {
            line.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the viewState is changed, or the celestial object has changed.
     *
     * @param celestialObject      the celestial object
     * @param skyState             the sky state
     * @param updating             the updating
     * @param skyMapView           the sky map view
     * @param viewChanged          the view changed
     */
    @Override
    public void onViewConfigured(CelestialObject celestialObject, DatePosition skyState, boolean updating, SkyViewProjection skyMapView, boolean viewChanged, boolean selectionChanged) {
        clearPathSelection();
    }

    /**
     * interface method.
     */
    @Override
    public void onStateChanged(boolean toggle) {
        if (toggle) {
            lockButton.setImageResource(R.drawable.icon_lock_locked);
        } else {
            lockButton.setImageResource(R.drawable.icon_lock_unlocked);
        }
    }

    /**
     * Loads the sky state and display popup.
     *
     * @param date the sky date used to render the popup window
     */
    protected void loadSkyState(DatePosition date) {
        // A copy is stored so that later changes to the caller's DatePosition do not alter the
        // shown state. It is stored even when there is no object.
        skyState = date.copy();
        if (celestialObject == null)
            return;

        celestialObject.fillInfo(context, this, date);
        // The HTML info is fetched only when the object id changes, because it does not depend on
        // the date. infoHtml stays cached for the same object.
        if (!celestialObject.getIdentifier().equals(lastObjectName))
            infoHtml = celestialObject.getDatabaseDescription(context);
        if (infoHtml == null) {
            infoLines[6].setVisibility(View.GONE);

        } else {
            replaceHtml(6, Html.fromHtml(infoHtml));

        }
        // The bitmap is rebuilt on every load because its appearance can depend on skyState. 100
        // is the thumbnail size.
        popupBitmap = createObjectBitmap(100);
        objectImage.setImageBitmap(popupBitmap);
        updateInfo();
        lastObjectName = celestialObject.getIdentifier();
    }

    /**
     * interface method.
     */
    @Override
    public void appendText(int line, String text) {
        // An empty string hides the line instead of leaving a blank row. A null text would throw
        // here.
        if (text.equals(""))
            infoLines[line].setVisibility(View.GONE);
        else {
            infoLines[line].setVisibility(View.VISIBLE);
            infoLines[line].setText(text);
        }
    }

    /**
     * Shows the popup after a short delay unless suppressed.
     */
    public void schedulePopup() {
        // In suppressed mode no show is scheduled. A popup that is already showing is left as it
        // is.
        if (suppressed)
            return;
        // Removing the pending runnable first means rapid repeated requests collapse into one
        // show, 200 ms after the last request.
        handler.removeCallbacks(showRunnable);
        handler.postDelayed(showRunnable, 200);
    }

    /**
     * interface method.
     */
    @Override
    public void onToggle(boolean activated) {
        schedulePopup();
    }

    /**
     * Zoom the image on click.
     *
     * @param thumbView the thumb view
     * @param bitmap the bitmap shown zoomed in
     */
    protected void animateExpand(View thumbView, Bitmap bitmap) {
        hiddenView = thumbView;

        // A running zoom is cancelled first, and its cancel listener clears animator, so two
        // animations never drive largeImageView at once.
        if (animator != null) {
            animator.cancel();
        }

        // Load the high-resolution "zoomed-in" image.
        largeImageView = (ImageView) popupView.findViewById(R.id.imageViewObjectLarge);

        largeImageView.setImageBitmap(bitmap);

        // Calculate the starting and ending bounds for the zoomed-in image.
        thumbView.getGlobalVisibleRect(objectRect);

        popupView.findViewById(R.id.container).getGlobalVisibleRect(containerRect, containerOffset);
        // Both rects are shifted into the container's coordinates, because the large image is laid
        // out inside that container.
        objectRect.offset(-containerOffset.x, -containerOffset.y);
        containerRect.offset(-containerOffset.x, -containerOffset.y);
        float startScale;
        // The start bounds are widened to the container's aspect ratio so that uniform scaling
        // from startScale to 1 lands exactly on the container. Example: a 100x100 thumbnail and a
        // 400x200 container give startScale 0.5, a startWidth of 200, and 50 px added on each
        // side.
        if ((float) containerRect.width() / containerRect.height() > (float) objectRect.width() / objectRect.height()) {
            // Extend start bounds horizontally
            startScale = (float) objectRect.height() / containerRect.height();
            float startWidth = startScale * containerRect.width();
            float deltaWidth = (startWidth - objectRect.width()) / 2;
            objectRect.left -= deltaWidth;
            objectRect.right += deltaWidth;
        } else {
            // Extend start bounds vertically
            startScale = (float) objectRect.width() / containerRect.width();
            float startHeight = startScale * containerRect.height();
            float deltaHeight = (startHeight - objectRect.height()) / 2;
            objectRect.top -= deltaHeight;
            objectRect.bottom += deltaHeight;
        }
        // Hide the thumbnail and show the zoomed-in view. When the animation
        // begins, it will position the zoomed-in view in the place of the
        // thumbnail.
        thumbView.setAlpha(0f);
        largeImageView.setVisibility(View.VISIBLE);

        // Scale up from a point at the top-left of the zoomed-in imageObject.
        // This ensures the zoomed-in view starts at the same location as the
        // currently displayed thumbnail.
        largeImageView.setPivotX(0f);
        largeImageView.setPivotY(0f);

        // Construct and run the parallel animation of the four translation
        // and scale properties (X, Y, SCALE_X, and SCALE_Y).
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(largeImageView, View.X, objectRect.left, containerRect.left))
                .with(ObjectAnimator.ofFloat(largeImageView, View.Y, objectRect.top, containerRect.top))
                .with(ObjectAnimator.ofFloat(largeImageView, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(largeImageView, View.SCALE_Y, startScale, 1f));
        set.setDuration(animationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animator = null;
            }
        });
        set.start();
        animator = set;
        // The start scale is kept for the return animation in animateReturn and the click handler.
        scaleFactor = startScale;

        // Upon clicking the zoomed-in image, it should zoom back down
        // to the original bounds and show the thumbnail instead of
        // the expanded image.
        largeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (animator != null) {
                    animator.cancel();
                }

                // Animate the four positioning/sizing properties in parallel,
                // back to their original values.
                AnimatorSet set = new AnimatorSet();
                set.play(ObjectAnimator
                        .ofFloat(largeImageView, View.X, objectRect.left))
                        .with(ObjectAnimator
                                .ofFloat(largeImageView,
                                        View.Y, objectRect.top))
                        .with(ObjectAnimator
                                .ofFloat(largeImageView,
                                        View.SCALE_X, scaleFactor))
                        .with(ObjectAnimator
                                .ofFloat(largeImageView,
                                        View.SCALE_Y, scaleFactor));
                set.setDuration(animationDuration);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        thumbView.setAlpha(1f);
                        largeImageView.setVisibility(View.GONE);
                        animator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        thumbView.setAlpha(1f);
                        largeImageView.setVisibility(View.GONE);
                        animator = null;
                    }
                });
                set.start();
                animator = set;
            }
        });
    }

    /**
     * interface method.
     */
    @Override
    public void replaceHtml(int position, Spanned html) {
        // Empty HTML hides the line. Index 6 is reserved for the object's HTML info.
        if (Objects.equals(html.toString(), ""))
            infoLines[position].setVisibility(View.GONE);
        else {
            infoLines[position].setVisibility(View.VISIBLE);
            infoLines[position].setText(html);
        }
    }

    /**
     * Interface method.
     *
     * @param time the time
     */
    @Override
    public void onItemChanged(DatePosition time, boolean relativeMotion) {
        if (celestialObject == null) {
            return;
        }
        // Time changes under one second are ignored, to avoid rebuilding text and bitmaps on every
        // tick. For example, a 999 ms step does nothing and a 1000 ms step reloads.
        if (skyState == null || Math.abs(time.getDateTime().getMillis() - skyState.getDateTime().getMillis()) >= 1000) {
            skyState = time.copy();
            loadSkyState(time);
        }

    }

    /**
     * Interface method.
     *
     * @param time    the time
     */
    @Override
    public void onObjectChanged(DatePosition time) {
        if (celestialObject == null) {
            return;
        }
        // This only tracks the time and does not reload, unlike onItemChanged.
        if (skyState == null || Math.abs(time.getDateTime().getMillis() - skyState.getDateTime().getMillis()) >= 1000) {
            skyState = time.copy();
        }

    }

    /**
     * Returns whether the popup is enabled.
     */
    public boolean getPopupEnabled() {
        return popupEnabled;
    }

    /**
     * Shared preference changed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // The key is not checked, so any preference change re-applies popupEnabled from this one
        // flag. That can re-enable a popup that was disabled elsewhere, for example by the
        // information button.
        if (preferences.getBoolean("preferenceShowQuickPopupSkyMap", true))
            setPopupEnabled(true, false);
        else
            setPopupEnabled(false, false);

    }

    /**
     * Add the object listener.
     *
     * @param listener the listener
     */
    public void addListener(ObjectListener listener) {
        // Duplicates are not checked, so a listener added twice is notified twice.
        listeners.add(listener);
    }

    /**
     * Dismissed the popup.
     */
    public void dismissPopup() {
        Log.d("CelestialObjectPopupWindow", "dismissPopup");
        // The pending show is cancelled first so that a delayed runnable cannot re-show a popup
        // that was just dismissed.
        handler.removeCallbacks(showRunnable);
        // skyState is cleared even when no object is set, so the next onItemChanged reloads
        // unconditionally.
        skyState = null;
        // When no object is set there is nothing showing to dismiss, so the method returns without
        // touching the window.
        if (celestialObject == null)
            return;

        try {
            // celestialObject is cleared before dismiss, so it stays null even if dismiss throws.
            celestialObject = null;
            popupWindow.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Sensor mode: the device orientation moves the map, so centering the map on the object is
     * hidden while it is on.
     *
     * @param sensorMode whether the map follows the device orientation
     * @param dismiss    whether the popup is closed as well
     */
    public void setSensorMode(boolean sensorMode, boolean dismiss) {
        // The planisphere's popup (CelestialPopup) has no centre button.
        if (centerMapButton != null)
            centerMapButton.setVisibility(sensorMode ? View.GONE : View.VISIBLE);
        if (dismiss)
            dismissPopup();
    }

    /**
     * Adds an overlay view (e.g. the compass) below the popup's content; a view already shown
     * elsewhere is moved here.
     */
    public void addOverlay(View overlay) {
        if (overlay == null || overlay.getParent() == popupView)
            return;
        if (overlay.getParent() != null)
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        ((ViewGroup) popupView).addView(overlay);
        refresh();
    }

    /**
     * Removes an overlay view added with {@link #addOverlay(View)}.
     */
    public void removeOverlay(View overlay) {
        if (overlay != null && overlay.getParent() == popupView) {
            ((ViewGroup) popupView).removeView(overlay);
            refresh();
        }
    }

    /**
     * Shows or updates the popup for the current object.
     */
    public void refresh() {
        refreshPopup();
    }

    /**
     * Interface method.
     *
     * @param mode the projection mode
     */
    @Override
    public void setProjectionMode(int mode) {

        centerMapButton.setVisibility(View.VISIBLE);
        lockButton.setVisibility(View.VISIBLE);
        pathButton.setVisibility(View.VISIBLE);

    }

    /**
     * Draw the marker of the selected object.
     *
     * @param canvas           the canvas
     * @param x                the x coordinate
     * @param y                the y coordinate
     * @param radius           the radius
     * @param orientation      the orientation
     * @param width            the widthScaled
     * @param height           the heightScaled
     * @param brightnessFactor the brightness factor
     */
    public void drawObject(Canvas canvas, float x, float y, float radius,
                           float orientation, float width, float height,
                           float brightnessFactor) {
        if (!popupEnabled)
            return;
        if (celestialObject == null) {
            return;
        }
        screenPoint[0] = x;
        screenPoint[1] = y;
        renderer.drawLabel(canvas, screenPoint, radius, celestialObject, orientation, popupBitmap, width, height, brightnessFactor);
    }

    /**
     * Return the currently selected object.
     *
     * @return the object
     */
    public CelestialObject getObject() {
        return celestialObject;
    }

    /**
     * Create the object bitmap.
     *
     * @param scale the scale
     * @return the bitmap
     */
    protected Bitmap createObjectBitmap(int scale) {
        if (celestialObject == null) {
            return null;
        }
        // Type 0 uses the externally supplied bitmap, types 1 to 9 are rendered, and higher types
        // are decoded from a resource at scale by scale pixels.
        if (Objects.equals(celestialObject.getType(), 0)) {
            return objectBitmap;
        }
        if (celestialObject.getType() <= 9) {
            // baseBitmap and intBuffer are always null here because the constructor sets them so.
            return celestialObject.renderBitmap(context, skyState, baseBitmap, intBuffer, scale, scale, 0, 1f, true, false);
        } else
            return BitmapUtils.decodeSampledResource(context.getResources(), celestialObject.getImageResource(skyState, context), scale, scale);
    }

    /**
     * Create the popup.
     *
     * @param view        the view
     * @param displayInfo the displayInfo
     * @return the celestial object popup window
     */
    public CelestialObjectPopupWindow createPopup(View view, DisplayInfo displayInfo) {
        anchorView = view;

        swipeTracker.setMinDistance(50.0f);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the view is hosted by the PopupWindow.
        popupView = inflater.inflate(R.layout.celestial_object_popup, null);

        infoLines[0] = (TextView) popupView.findViewById(R.id.textViewLine1);
        infoLines[1] = (TextView) popupView.findViewById(R.id.textViewLine2);
        infoLines[2] = (TextView) popupView.findViewById(R.id.textViewLine3);
        infoLines[3] = (TextView) popupView.findViewById(R.id.textViewLine4);
        infoLines[4] = (TextView) popupView.findViewById(R.id.textViewLine5);
        infoLines[5] = (TextView) popupView.findViewById(R.id.textViewLine6);
        infoLines[6] = (TextView) popupView.findViewById(R.id.textViewLine7);

        objectImage = (ImageView) popupView.findViewById(R.id.imageViewObject);
        toolBar = (LinearLayout) popupView.findViewById(R.id.linearLayoutToolBar);
        expandedLayout = (RelativeLayout) popupView.findViewById(R.id.relativeLayoutExpanded);
        selectButton = (ImageView) popupView.findViewById(R.id.imageViewSelect);
        collapseButton = (ImageView) popupView.findViewById(R.id.imageViewCollapse);
        ImageView unselectButton = (ImageView) popupView
                .findViewById(R.id.imageViewUnselect);
        lockButton = (ImageView) popupView.findViewById(R.id.imageViewLock);
        centerMapButton = (ImageView) popupView.findViewById(R.id.imageViewCenterMap);
        ImageView informationButton = (ImageView) popupView
                .findViewById(R.id.imageViewInformation);
        pathButton = (ImageView) popupView.findViewById(R.id.imageViewPathRADec);
        lockButton.setImageResource(R.drawable.icon_lock_locked);

        popupView.findViewById(R.id.relativeLayoutTop).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        popupView.findViewById(R.id.container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCollapsed(!collapsed);
            }
        });
        popupView.findViewById(R.id.imageViewSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller.getSelectedObject() == null) {
                    controller.selectObject(celestialObject, null);

                } else {
                    controller.selectObject(null, null);
                }
            }
        });
        popupWindow = new PopupWindow(popupView);
        WindowManager wm = (WindowManager) ((AppCompatActivity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        displaySize = new Point();
        display.getSize(displaySize);
        // In landscape the popup wraps its content. In portrait it spans the full width.
        if (displaySize.x > displaySize.y) {
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        } else {
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);


        Paint skyMapSelectionMarkerPaint = new Paint();
        skyMapSelectionMarkerPaint.setStyle(Paint.Style.FILL);
        skyMapSelectionMarkerPaint.setStrokeWidth(10);
        skyMapSelectionMarkerPaint.setAntiAlias(true);
        skyMapSelectionMarkerPaint.setColor(Color.argb(150, 200, 200, 200));

        renderer = new ObjectLabelRenderer(context, 0.3f, 1.0f,
                45.0f, skyMapSelectionMarkerPaint, null).setView(displayInfo);
        unselectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.selectObject(null, null);
            }
        });
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.toggleObjectLocked();
            }
        });

        // A track dialog restored after recreation is reattached to the current controller.
        Fragment fragment = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("ObjectTrackSelectionDialogFragment");
        if (fragment != null) {
            ((ObjectPathDialog) fragment).setSettings(controller);
        }

        pathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a path is shown, clicking hides it. Otherwise the track dialog opens.
                if (controller.isObjectPath()) {
                    controller.setObjectPathType(controller.getObjectPathType(), false);
                } else {
                    showTrackSelection();
                }
            }
        });
        informationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is disabled before opening the object page so that it does not show
                // over it. Disabling it may dismiss it, which clears celestialObject.
                CelestialObject shownObject = celestialObject;
                setPopupEnabled(false, false);
                CelestialPageFactory.INSTANCE.showCelestialPage(context, shownObject, layoutHost, 0);
            }
        });
        centerMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipOfTheDayDialog.newInstance(R.string.CenterLongClickTitle, R.string.CenterLongClickTitleHelp, "CENTER_LONG_CLICK")
                        .showIfNeeded(((AppCompatActivity) context).getSupportFragmentManager(), "CENTER_LONG_CLICK", context, "CENTER_LONG_CLICK");
                if (centerListener != null)
                    centerListener.onCenterRequested(celestialObject);

            }
        });
        Fragment selectDateDialog = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag(
                "DateSelectionDialogFragmentShowMap");
        // A restored date dialog gets the current center listener.
        if (selectDateDialog != null) {
            ((DateSelectionDialog) selectDateDialog).setListener(centerListener);
        }
        centerMapButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DateSelectionDialog newFragment = DateSelectionDialog.newInstance(context, controller.getDateTime(), controller.getDateTime(), controller.getDateTime(), celestialObject, celestialObject, "", 1, 0, controller, centerListener, 0);
                newFragment.setLayout(layoutHost).show(
                        ((AppCompatActivity) context).getSupportFragmentManager(),
                        "DateSelectionDialogFragmentShowMap");


                return true;
            }
        });
        objectImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animateExpand(objectImage, createObjectBitmap(500));
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Called once with a null key to apply the current preference value immediately. The
        // handler ignores the key.
        onSharedPreferenceChanged(prefs, null);

        // Retrieve and cache the system's default "short" animation time.
        animationDuration = context.getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        // Swiping the popup to the right dismisses it and turns the quick popup off.
        if (quickPopupEnabled || dragEnabled)
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent m) {
                    // While the zoomed image is shown, all touches go to it so that its click can
                    // animate it back.
                    if (isLargeImageShown()) {
                        return false;
                    }
                    // When the quick popup is disabled, the swipe-to-dismiss gesture is off
                    // entirely.
                    if (!prefs.getBoolean("preferenceShowQuickPopupSkyMap", true))
                        return false;

                    switch (m.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // dragOffsetX keeps the popup's left edge at the same distance from
                            // the finger throughout the drag. It is also used to slide the popup
                            // fully past displaySize.x on dismiss.
                            dragOffsetX = popupView.getX() - m.getRawX();
                            swipeTracker.onDown(m.getX(), m.getY());

                            dragState = stateActive;
                            touchX = m.getX();
                            touchY = m.getY();

                            break;

                        case MotionEvent.ACTION_UP:
                            swipeTracker.onUp();
                            previousTouchX = touchX;
                            previousTouchY = touchY;

                            // A swipe dismisses when the finger ended more than 300 px right of
                            // the down position and the tracked distance exceeds 500, or when the
                            // last measured speed exceeds 200 px/s with distance over 300.
                            // Example: moving 40 px in 100 ms gives flingVelocity = 1000 * 40 /
                            // 100 = 400.
                            if (
                                    ((previousTouchX - swipeTracker.getStartX() > 300
                                            && swipeTracker.getDistance() > 500))
                                            || (flingVelocity > 200 && swipeTracker.getDistance() > 300)
                            ) {
                                // Going idle before the exit animation stops later move events
                                // from repositioning the view while it slides out.
                                dragState = stateIdle;
                                popupView.animate()
                                        .x(displaySize.x + dragOffsetX)
                                        .y(popupView.getY())
                                        .setDuration(500)
                                        .setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {
                                                // Turning the preference off makes
                                                // onSharedPreferenceChanged disable the popup. After
                                                // that, this interceptor passes all touches through,
                                                // because it checks the same key.
                                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                                                editor.putBoolean("preferenceShowQuickPopupSkyMap", false);
                                                editor.commit();
                                                // The view is reset to x = 0 so that the next time
                                                // the popup is shown it appears in place and not
                                                // off-screen.
                                                popupView.setX(0);
                                                popupView.clearAnimation();
                                                controller.selectObject(null, null);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {

                                            }
                                        })
                                        .start();
                                popupView.setPressed(false);
                                return true;
                            } else if (dragState == stateActive && popupEnabled) {
                                // A partial drag that did not reach the dismiss threshold springs
                                // back to x = 0 over 500 ms.
                                if (popupView.getX() > 0) {
                                    dragState = stateIdle;
                                    popupView.animate()
                                            .x(0)
                                            .y(popupView.getY())
                                            .setListener(null)
                                            .setDuration(500)
                                            .setListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    super.onAnimationEnd(animation);
                                                    popupView.clearAnimation();
                                                }
                                            })
                                            .start();
                                    popupView.setPressed(false);
                                    return true;
                                }
                            }
                            dragState = stateIdle;
                            // A tap is returned unconsumed so that child click listeners, such as
                            // the buttons and image, still fire. A non-tap release is consumed to
                            // prevent a click at the end of a drag.
                            if (swipeTracker.isTap()) {
                                return false;
                            }
                            popupView.setPressed(false);
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // Without tracking started by swipeTracker.onDown, the gesture belongs
                            // to the child views, so it is not consumed.
                            if (!swipeTracker.isTracking())
                                return false;
                            // Moves after a completed or cancelled drag are ignored until the next
                            // ACTION_DOWN sets stateActive again.
                            if (dragState == stateIdle)
                                return false;
                            touchX = m.getX();
                            touchY = m.getY();
                            deltaX = touchX - previousTouchX;
                            deltaY = touchY - previousTouchY;
                            swipeTracker.onMove(deltaX, deltaY);
                            // Only rightward drags move the popup. While the finger is left of the
                            // down point, the event falls through and is not consumed.
                            if (!(touchX - swipeTracker.getStartX() > 0)) {
                                break;
                            }
                            if (dragState == stateActive && (!swipeTracker.isTap())) {
                                // Velocity is in pixels per second, from the step since the
                                // previous accepted move. On the first move lastEventTime may be 0
                                // or stale, which gives a near-zero value. Two events in the same
                                // millisecond divide by zero and give infinity or NaN, not an
                                // exception, because this is float math.
                                flingVelocity = 1000 * deltaX / (System.currentTimeMillis() - lastEventTime);
                                popupView.animate()
                                        .x(m.getRawX() + dragOffsetX)
                                        .y(popupView.getY())
                                        .setDuration(0)
                                        .setListener(null)
                                        .start();
                                previousTouchX = touchX;
                                previousTouchY = touchY;
                                lastEventTime = System.currentTimeMillis();
                                return true;
                            }
                            break;
                        default:
                            return false;
                    }
                    previousTouchX = touchX;
                    previousTouchY = touchY;
                    return false;

                }
            });
        return this;
    }


    /**
     * The listener notified when the map should be centered on an object.
     */
    public interface CenterListener {
        void onCenterRequested(CelestialObject celestialObject);

    }

    /**
     * The listener that gets notified when objects change.
     */
    public interface ObjectListener {

        void onObjectChanged(CelestialObject object);

    }

    /**
     * Check for full screen image.
     * @return true when large image is displayed.
     */
    public boolean isLargeImageShown() {
        // A null view means no zoom has happened yet.
        return largeImageView != null && largeImageView.getVisibility() == View.VISIBLE;
    }
}
