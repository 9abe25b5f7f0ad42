/*
 * Represents a satellite entry whose title and description come entirely from two string resource
 * ids given at construction. It has no event time span of its own: getCurrent returns moment and
 * getDayLabel is empty. The description serves both as the view body and as the extra info. The
 * resource ids and a flag derived from the body identifier are parceled after the superclass
 * fields.
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.tools.ObjectLabel;

import java.util.Objects;

public class SatelliteItem extends CelestialEvent implements Parcelable {


    public static final Creator<SatelliteItem> CREATOR = new Creator<SatelliteItem>() {
        @Override
        public SatelliteItem createFromParcel(Parcel in) {
            return new SatelliteItem(in);
        }

        @Override
        public SatelliteItem[] newArray(int size) {
            return new SatelliteItem[size];
        }
    };
    private boolean isSatellite = false;
    private int titleResId;
    private int descriptionResId;

    /**
     * Passes -1 as the type code and 0 as nearness; titleId and infoId must be valid string
     * resources because getTitle, createView and getExtraInfo resolve them on every call.
     */
    public SatelliteItem(Context context, DatePosition moment, CelestialObject primaryBody, int titleId, int infoId) {
        super(context, -1, moment, 0, primaryBody);
        isSatellite = Objects.equals(primaryBody.getIdentifier(), "ID90ArtificialSatellite25544");
        titleResId = titleId;
        descriptionResId = infoId;
    }

    /**
     * Field order here must match writeToParcel: flag byte, then title id, then description id.
     */
    protected SatelliteItem(Parcel in) {
        super(in);
        isSatellite = in.readByte() != 0;
        titleResId = in.readInt();
        descriptionResId = in.readInt();
    }

    @Override
    public void setIcons(ImageView icon1, ImageView icon2) {
        icon1.setImageResource(primaryBody.getStringIdFor(moment, context));
    }

    @Override
    public TextView createView() {
        NiceTextView view = new NiceTextView(context, null);
        // The description resource is rendered as HTML here, whereas getExtraInfo returns the raw
        // resource string, markup included.
        view.setTextHtml(context.getString(descriptionResId));
        view.setTextAppearance(context, R.style.TextViewNormal);
        return view;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public DatePosition getCurrent() {
        return moment;
    }

    @Override
    public String getTitle() {
        return context.getString(titleResId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isSatellite ? 1 : 0));
        dest.writeInt(titleResId);
        dest.writeInt(descriptionResId);
    }

    @Override
    public ObjectLabel getDayLabel(DatePosition date) {
        return new ObjectLabel("");

    }

    @Override
    public String getExtraInfo() {
        return context.getString(descriptionResId);
    }
}
