/*
 * Card that shows a picture of the object in an ObjectImageView. For category 0 it fetches a solar
 * image through CachedImageLoader and keeps the decoded bitmap. Otherwise update renders the
 * object for the given date or decodes a drawable resource. createView builds the image view only
 * once, and update depends on that view existing.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SolarImageType;
import com.sollazo.mobileobservatorypro.draw.CachedImageLoader;
import com.sollazo.mobileobservatorypro.draw.ObjectImageView;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;

import java.nio.IntBuffer;
import java.util.Objects;

public class ImageCard extends EphemerisPage {


	/**
	 * Always null; passed to renderBitmap where a reusable bitmap and buffer could go.
	 */
	private final Bitmap emptyBitmap = null;
	private final IntBuffer emptyBuffer = null;
	private Bitmap loadedBitmap;
	private ObjectImageView imageView;

	public ImageCard(Context context, CelestialObject ephemeris, DatePositionModel observer, boolean compact) {
		super(context, ephemeris, observer, compact, 1);
		// The title is the object's own display name rather than a fixed string resource.
		title = ephemeris.getDisplayName(context);
		helpRawId = -1;
	}

	//region Lifecycle

	@Override
	public View createView() {
		if (imageView == null) {
			//load solar image
			if (Objects.equals(this.data.getCategory(), 0)) {
				// A fetch starts only while no bitmap is held; once loadedBitmap is set, later
				// createView calls skip the download.
				if (loadedBitmap == null) {
					//load sun image asynchronously
					CachedImageLoader loader = new CachedImageLoader(context);
					// Allows a cached image file up to one hour old before a new one is retrieved.
					loader.setMaxAgeHours(1.0f);
					loader.setImageSource(SolarImageType.SDOVisible);
					loader.retrieveImageWithProgress(null, false, new CachedImageLoader.OnImageReadyListener() {
						@Override
						public void onImageReady(String filename) {
							// A null filename means no image was obtained, so the view keeps
							// whatever update last set.
							if (filename != null) {
								loadedBitmap = BitmapFactory.decodeFile(filename);
								imageView.setImageBitmap(loadedBitmap);
							}
						}
					});
				}
			}

			imageView = new ObjectImageView(context, null);
			imageView.bind(data, settings);
		}
		return imageView;
	}


	//endregion

	private Bitmap createImage(int width, DatePosition dt) {
		// With no object, update receives null. For category 0 the downloaded bitmap, once
		// present, is returned for any date instead of a rendered one.
		if (data == null) return null;

		//cached solar image?
		if (loadedBitmap != null && Objects.equals(this.data.getCategory(), 0))
			return loadedBitmap;

		Bitmap map;
		// Categories up to 9 are rendered for the date at width by width pixels. Higher categories
		// use a static resource chosen by getStringIdFor for that date.
		if (this.data.getCategory() <= 9) {
			//rendered image
			map = data.renderBitmap(context, dt, emptyBitmap, emptyBuffer,
					width, width, 0, 1, true, false);
		} else {
			//image from resources
			map = BitmapUtils.decodeResource(context.getResources(), data.getStringIdFor(dt, context));
		}

		return map;
	}

	//region EphemerisPage implementation

	@Override
	public void update(DatePosition dt) {
		// Requires createView to have run, since imageView is assigned only there. The image is
		// requested 500 pixels wide and high.
		imageView.setImageBitmap(createImage(500, dt));
	}

	@Override
	public void bindData(EphemerisData ephemerisData) {

	}

	//endregion


}
