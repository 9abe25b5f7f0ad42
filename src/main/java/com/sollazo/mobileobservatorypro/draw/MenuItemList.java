/*
 * Holds the entries of a menu as parallel lists indexed by position, and turns a click on an entry
 * into an action. Each add call appends one value to the icon, title, label, kind, payload,
 * action-type, extras and click-listener lists, so one position means the same item in every list.
 * The setters then replace single entries in place. onItemClick and handleItemAction both switch
 * on the stored kind and cast the payload to what that kind expects, such as an Activity class, an
 * Integer for changeFragment or a status string.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sollazo.mobileobservatorypro.ObjectListBuilder;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.fragments.UpdateListener;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MenuItemList {

    /**
     * getCount reads the size of this list, so it must stay exactly as long as the other per-item
     * lists.
     */
    private final List<Drawable> drawables = new ArrayList<>();

    /**
     * Neither add method fills this list; loadCustomIcons matches each path to the drawable at the
     * same position.
     */
    private final List<String> iconPaths = new ArrayList<>();

    private final List<String> titles = new ArrayList<>();

    /**
     * Both add methods store 0 here for every item.
     */
    private final List<Integer> actionTypes = new ArrayList<>();

    private final List<String> labels = new ArrayList<>();

    /**
     * Decides what action will be performed when the user clicks each item.
     */
    private final List<Integer> itemKinds = new ArrayList<>();

    /**
     * Data this item will carry.
     */
    private final List<Object> payloads = new ArrayList<>();

    private final List<View.OnClickListener> clickListeners = new ArrayList<>();

    private final Context context;

    private FragmentHost newLayoutHost;

    private final UpdateListener menuCallback;

    private final List<String[]> extras = new ArrayList<>();

    public MenuItemList(Context context, UpdateListener menuCallback) {
        this.context = context;
        this.menuCallback = menuCallback;
        // Any other Context leaves newLayoutHost null; such a menu can still start activities and
        // run click listeners.
        if (context instanceof FragmentHost)
            newLayoutHost = (FragmentHost) context;
    }

    private void addTextTitle(String text) {
        if (text == null) {
            text = context.getString(R.string.EmptyString);
        }
        // Titles are stored upper-cased in the app's chosen locale, so "stars" becomes "STARS"; a
        // null title is first replaced by the empty-string resource.
        titles.add(text.toUpperCase(LanguageSetting.getLocale()));
    }

    private void addResourceTitle(int resource) {
        int res;
        // Only negative ids fall back to the empty string here, while the add methods also replace
        // a label id of 0.
        if (resource < 0)
            res = R.string.EmptyString;
        else
            res = resource;
        String menuInfo = context.getString(res);
        titles.add(menuInfo.toUpperCase(LanguageSetting.getLocale()));
    }

    private void applyModelText(DatePositionModel model, String text) {
        model.reportStatus(text);
    }

    private void handleInfoItem(ObjectListBuilder.ObjectListType listType) {

    }

    /**
     * Starts an Activity, and gives it the given extra arguments. Extra arguments must come in pairs, with the key
     * given first, and the value second.
     * @param extraArgs String.
     * @param cls the class of the Activity to be started.
     */
    private void startActivityWithExtras(Class cls, String[] extraArgs) {
        // Each key and value pair becomes a String extra, and null means no extras. With an odd
        // count the last key has no value, and reading extraArgs[j + 1] goes out of bounds.
        Intent i = new Intent(context, cls);
        if (extraArgs != null) {
            for (int j = 0; j < extraArgs.length; j += 2){
                i.putExtra(extraArgs[j], extraArgs[j + 1]);
            }
        }
        context.startActivity(i);
    }

    public void addItem(int icon, int title, int label, int itemKind,
                        Object payload, String[] extraArgs) {
        // The new item gets a listener that does nothing, so a kind 4 click has no effect until
        // setClickListener replaces it.
        drawables.add(context.getResources().getDrawable(icon));
        addResourceTitle(title);
        itemKinds.add(itemKind);
        payloads.add(payload);
        actionTypes.add(0);
        extras.add(extraArgs);
        if (label <= 0) {
            label = R.string.EmptyString;
        }
        labels.add(context.getString(label));
        clickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void addItemWithTitle(int icon, String title, int label, int itemKind,
                                 Object payload, String[] extraArgs) {
        // Works like addItem but takes a ready title string, which addTextTitle upper-cases
        // instead of looking up a resource.
        drawables.add(context.getResources().getDrawable(icon));
        addTextTitle(title);
        itemKinds.add(itemKind);
        payloads.add(payload);
        actionTypes.add(0);
        extras.add(extraArgs);
        if (label <= 0) {
            label = R.string.EmptyString;
        }
        labels.add(context.getString(label));
        clickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public int getItemKind(int pos) {
        return actionTypes.get(pos);
    }

    public Drawable getDrawable2(int position) {
        return drawables.get(position);
    }

    public String getItemLabel(int position) {
        return labels.get(position);
    }

    public String getItemTitle(int position) {
        return titles.get(position);
    }

    public void onItemClick(View v, int position) {
        // Only kinds 1 and 4 react to a view click, and all other kinds do nothing here.
        // handleItemAction covers kinds 0 to 3 and 6 to 8.
        switch (itemKinds.get(position)) {
            case 1:
                startActivityWithExtras((Class) payloads.get(position), extras.get(position));
                break;
            case 4:
                clickListeners.get(position).onClick(v);
                break;
        }
    }

    public void handleItemAction(DatePositionModel model, int position) {
        switch (itemKinds.get(position)) {
            case 0:
            case 8:
                // Kinds 0, 3 and 8 switch the page of the screen the list was made in, which must be a FragmentHost.
                newLayoutHost.changeFragment((Integer) payloads.get(position), 0);
                break;
            case 1:
                startActivityWithExtras((Class) payloads.get(position), extras.get(position));
                break;
            case 2:
                handleInfoItem((ObjectListBuilder.ObjectListType) payloads.get(position));
                break;
            case 3:
                // Kind 3 first sets zoom 1.2 and starts live mode on the model, then switches the
                // page the same way kind 0 does.
                model.setZoom(1.2f, false, false, true);
                model.startLive(context, false);
                newLayoutHost.changeFragment((Integer) payloads.get(position), 0);
                break;
            case 6:
                // The payload must be a String, and it is passed to the model as status text.
                applyModelText(model, (String)payloads.get(position));
                break;
            case 7:
                // With no callback given to the constructor, kind 7 does nothing.
                if (menuCallback != null) {
                    menuCallback.onUpdate();
                }
                break;
        }
    }

    public void clearClickListeners() {
        clickListeners.clear();
    }

    public void setDrawable(int pos, Drawable drawable) {
        // A null drawable or a pos past the end leaves the list unchanged, and the exception from
        // a negative pos is caught and ignored.
        try {
            if (drawable != null && pos < drawables.size()) {
                drawables.set(pos, drawable);
            }
        } catch (Exception ignored) {

        }
    }

    public void setClickListener(int pos, android.view.View.OnClickListener l) {
        // A pos past the end is ignored, so this never grows the list.
        if (pos < clickListeners.size()) {
            clickListeners.set(pos, l);
        }
    }

    public void setItemLabel(int pos, String label) {
        if (pos < labels.size()) {
            labels.set(pos, label);
        }
    }

    public int getCount() {
        return drawables.size();
    }

    /**
     * Loads the icons from the iconPaths files, falling back to the web links icon where a file is missing.
     */
    public void loadCustomIcons() {
        // i moves through drawables in step with iconPaths, so path n replaces the icon at
        // position n.
        int i = 0;
        for (String string : iconPaths) {
            File file = new File(string);
            if(file.exists()) {
                Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                drawables.set(i, new BitmapDrawable(context.getResources(), bmp));
            } else {
                drawables.set(i, context.getResources().getDrawable(R.drawable.menu_button_web_links));
            }
            ++i;
        }
    }
}
