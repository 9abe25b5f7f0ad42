/*
 * Hosts one ObjectImageView child and supplies it with a bitmap for a bound celestial object. bind
 * stores the object and display settings, then creates and adds the child. For category 0 it also
 * starts a cached image download, and the decoded result is kept in bitmap and pushed to the
 * child. updateImage asks renderBitmap for a 500-pixel image and sets it on the child, so bind
 * must run before updateImage or imageView is still null.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SolarImageType;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.CachedImageLoader;
import com.sollazo.mobileobservatorypro.draw.ObjectImageView;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;

import java.nio.IntBuffer;
import java.util.Objects;

public class NewObjectImageView
  extends LinearLayout
{
  private final Context context;
  private Bitmap bitmap;
  private final Bitmap placeholderBitmap = null;
  private final IntBuffer pixelBuffer = null;
  private CelestialObject body;
  private DatePositionModel displaySettings;
  private ObjectImageView imageView;

  public NewObjectImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    // ViewGroups skip their own onDraw by default, and clearing this flag lets the layout draw.
    setWillNotDraw(false);
  }

  /**
   * Picks the source by category. It returns null when nothing is bound, and the downloaded bitmap
   * once category 0 has one. Categories up to 9 get a size×size rendering, which also covers
   * category 0 before its download finishes. Above 9 it decodes a resource chosen by date.
   */
  private Bitmap renderBitmap(int size, DatePosition datePosition) {
    if (this.body == null) {
      return null;
    }
    if ((this.bitmap != null) && (Objects.equals(Integer.valueOf(this.body.getCategory()), Integer.valueOf(0)))) {
      return this.bitmap;
    }
    if (this.body.getCategory() <= 9)
    {
      return this.body.renderBitmap(this.context, datePosition, this.placeholderBitmap, this.pixelBuffer, size, size, 0.0F, 1.0F, true, false);
    }
    return BitmapUtils.decodeResource(this.context.getResources(), this.body.getStringIdFor(datePosition, this.context));
  }

  public void bind(CelestialObject celestialObject, DatePositionModel datePositionModel)
  {
    // body holds the result of copy(), while the child view below is bound to the object as passed
    // in.
    this.body = celestialObject.copy();
    this.displaySettings = datePositionModel;
    // A download starts only while no bitmap has been decoded, so later binds of category 0 reuse
    // it.
    if ((Objects.equals(Integer.valueOf(this.body.getCategory()), Integer.valueOf(0))) && (this.bitmap == null))
    {
      CachedImageLoader loader = new CachedImageLoader(this.context);
      SolarImageType imageType = SolarImageType.SDOVisible;
      loader.setMaxAgeHours(imageType.getScale());
      loader.setImageSource(imageType);
      loader.retrieveImageWithProgress(null, false, new CachedImageLoader.OnImageReadyListener()
      {
        @Override
        public void onImageReady(String path)
        {
          // A null path leaves the child's current image unchanged.
          if (path != null)
          {
            NewObjectImageView.this.bitmap = BitmapFactory.decodeFile(path);
            NewObjectImageView.this.imageView.setImageBitmap(NewObjectImageView.this.bitmap);
          }
        }
      });
    }
    this.imageView = new ObjectImageView(this.context, null);
    this.imageView.bind(celestialObject, datePositionModel);
    addView(this.imageView);
  }

  public void updateImage(DatePosition datePosition)
  {
    this.imageView.setImageBitmap(renderBitmap(500, datePosition));
  }
}
