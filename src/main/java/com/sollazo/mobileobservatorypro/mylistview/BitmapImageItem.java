package com.sollazo.mobileobservatorypro.mylistview;

import android.graphics.Bitmap;
import android.widget.ImageView;

import e.m.b.d_2;

/**
 * Image item holding a decoded bitmap along with the id it was loaded for.
 */
public final class BitmapImageItem extends ImageItem {

    private Bitmap bitmap;

    public BitmapImageItem() {
    }

    public BitmapImageItem(BitmapImageItem original) {
        super(original);
        d_2.d(original, "original");
        this.bitmap = original.bitmap;
    }

    @Override
    public BitmapImageItem copy() {
        return new BitmapImageItem(this);
    }

    @Override
    public void loadInto(ImageView imageView) {
        d_2.d(imageView, "imageView");
        if (isLoaded()) {
            Bitmap bitmap = this.bitmap;
            d_2.b(bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setImage(Object image, long j) {
        d_2.d(image, "imageResource");
        // A value that is not a Bitmap fails here with a ClassCastException.
        this.bitmap = ((Bitmap) image);
        setImageId(Long.valueOf(j));
        setLoaded(true);
    }
}
