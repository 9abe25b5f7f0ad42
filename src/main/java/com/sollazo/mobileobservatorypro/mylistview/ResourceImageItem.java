package com.sollazo.mobileobservatorypro.mylistview;

import android.widget.ImageView;

import e.m.b.d_2;

/**
 * Image item backed by an Android drawable resource id.
 */
public final class ResourceImageItem extends ImageItem {

    private Integer resourceId;

    public ResourceImageItem() {
        super();
    }

    public ResourceImageItem(ResourceImageItem original) {
        super(original);
        d_2.d(original, "original");
        this.resourceId = original.resourceId;
    }

    @Override
    public ResourceImageItem copy() {
        return new ResourceImageItem(this);
    }

    @Override
    public void loadInto(ImageView imageView) {
        d_2.d(imageView, "imageView");
        // Loads nothing until setImage has stored a positive id.
        if (isLoaded()) {
            Integer num = this.resourceId;
            d_2.b(num);
            imageView.setImageResource(num.intValue());
        }
    }

    @Override
    public void setImage(Object image, long j) {
        d_2.d(image, "imageResource");
        // A value that is not an Integer fails with a ClassCastException here.
        this.resourceId = (Integer) image;
        Integer num = this.resourceId;
        if (num != null) {
            d_2.b(num);
            // Zero or negative ids leave the item unloaded, so loadInto does nothing for them.
            if (num.intValue() > 0) {
                setLoaded(true);
            }
        }
    }
}
