/*
 * A layout item that shows a celestial object's picture and opens ImageViewActivity for that
 * object when the picture is tapped. The image view starts hidden and becomes visible only when a
 * setter gets a usable image while showImage is true. The click handler reads celestialObject and
 * model at tap time, so bind must have run first. It passes the object's identifier as
 * "CelestialObjectID" and the model's date-time as "DatePosition".
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

public class ObjectImageView extends ObjectItemLayout {

    private final ImageView imageView;

    public ObjectImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.object_image, this);

        imageView = (ImageView) findViewById(R.id.imageViewObject);

        // start new Image Activity
        imageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context,
                                ImageViewActivity.class);

                        i.putExtra("CelestialObjectID",
                                celestialObject.getIdentifier());
                        i.putExtra("DatePosition",
                                model.getDateTime()
                        );
                        context.startActivity(i);
                    }
                }
        );

        // Hidden until a setter supplies an image, so an item without one takes no space.
        imageView.setVisibility(View.GONE);
    }

    @Override
    public void bind(CelestialObject celestialObject, DatePositionModel skyObject) {
        super.bind(celestialObject, skyObject);
    }

    @Override
    public ImageView getIvObject() {
        return imageView;
    }

    @Override
    public void setImageBitmap(Bitmap b) {
        // A null bitmap or showImage being false leaves the view as it was, whether still hidden
        // or showing an earlier image.
        if (b != null && showImage) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(b);
        }
    }

    @Override
    public void setImageDrawable(Drawable d) {
        if (d != null && showImage) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(d);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Resource ids of zero or below are ignored, in the same way as a null image.
        if (resId > 0 && showImage) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(resId);
        }
    }
}
