/*
 * Image section card. Like ImageCard, it shows category 0 objects with a downloaded solar image
 * and other objects with a rendered or resource bitmap. It wraps the image in a centred vertical
 * layout inside an EphemerisInformationSectionView titled with the object's display name and given
 * a black background. Each createView call builds a new layout, image view and section, replacing
 * imageView. update and the download callback draw into whichever image view was created last.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.draw.CachedImageLoader;
import com.sollazo.mobileobservatorypro.draw.EphemerisInformationSectionView;
import com.sollazo.mobileobservatorypro.astronomy.SolarImageType;
import com.sollazo.mobileobservatorypro.draw.ObjectImageView;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;

import java.nio.IntBuffer;
import java.util.Objects;

public class SectionImageCard extends EphemerisPage {

	/**
	 * Always null; passed to renderBitmap where a reusable bitmap and buffer could go.
	 */
	private final Bitmap emptyBitmap = null;
	private final IntBuffer emptyBuffer = null;

	private Bitmap loadedBitmap;
	private ObjectImageView imageView;

	public SectionImageCard(Context context, CelestialObject ephemeris, DatePositionModel observer, boolean compact) {
		super(context, ephemeris, observer, compact, 1);
	}

	/**
	 * Returns null without an object, and the downloaded bitmap for category 0 once it exists.
	 * Otherwise it renders categories up to 9 at width by width pixels, or decodes the resource
	 * that getStringIdFor picks for the date.
	 */
	private Bitmap createImage(int width, DatePosition dt) {
		if (data == null) return null;

		//cached solar image?
		if (loadedBitmap != null && Objects.equals(this.data.getCategory(), 0))
			return loadedBitmap;

		Bitmap map;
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

	@Override
	public View createView() {
		//load solar image
		if (Objects.equals(this.data.getCategory(), 0)) {
			// While a bitmap is held, no further download is started.
			if (loadedBitmap == null) {
				//load sun image asynchronously
				CachedImageLoader loader = new CachedImageLoader(context);
				loader.setMaxAgeHours(1.0f);
				loader.setImageSource(SolarImageType.SDOVisible);
				loader.retrieveImageWithProgress(null, false, new CachedImageLoader.OnImageReadyListener() {
					@Override
					public void onImageReady(String filename) {
						// Sets the bitmap on the imageView field, which is the view from the most
						// recent createView call.
						if (filename != null) {
							loadedBitmap = BitmapFactory.decodeFile(filename);
							imageView.setImageBitmap(loadedBitmap);
						}
					}
				});
			}
		}

		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		//image view
		imageView = new ObjectImageView(context, null);
		// Binds the object and the shared settings before the view is placed in the layout.
		imageView.bind(data, settings);
		// The image fills the layout in both directions and is centred, and the layout itself also
		// centres its content.
		LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
		);
		p2.gravity = Gravity.CENTER;
		layout.addView(imageView, p2);
		layout.setGravity(Gravity.CENTER);

		// Returns the section wrapper, not the layout, so the page receives the titled,
		// black-backgrounded view; showDate comes from the page.
		return new EphemerisInformationSectionView(context,
				null,
				data.getDisplayName(context),
				layout,
				true,
				-1,
				showDate,
				false).setBlackBackground();
	}

	@Override
	public void update(DatePosition datePosition) {
		// Requires createView first; the image is requested 500 pixels wide and high.
		imageView.setImageBitmap(createImage(500, datePosition));
	}

	@Override
	public void bindData(EphemerisData ephemerisData) {

	}
}
