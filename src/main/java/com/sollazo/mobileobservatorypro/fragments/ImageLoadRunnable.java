/*
 * Starts loading one solar image into one gallery slot; SunFragment hands one instance per slot to
 * the UI thread on each image refresh. run binds and resets the slot and starts an asynchronous
 * CachedImageLoader fetch whose ImageLoadCallback fills the slot later. It records the loader in
 * the fragment's imageLoaders so onPause can cancel it, then attaches the click listener that
 * opens the full image. The callback and the listener read the fields through this instance.
 */
package com.sollazo.mobileobservatorypro.fragments;

import com.sollazo.mobileobservatorypro.astronomy.SolarImageType;
import com.sollazo.mobileobservatorypro.draw.CachedImageLoader;
import com.sollazo.mobileobservatorypro.draw.HorizontalImageGallery;
import com.sollazo.mobileobservatorypro.draw.MenuItemList;

class ImageLoadRunnable implements Runnable{
    final SunFragment fragment;
    final int index;
    final HorizontalImageGallery gallery;
    final MenuItemList imageAdapter;
    final SolarImageType imageType;
    final boolean forceRefresh;
    final boolean finishesRefresh;

    ImageLoadRunnable(SunFragment fragment_, HorizontalImageGallery gallery_, int index_, MenuItemList imageAdapter_, SolarImageType imageType_, boolean forceRefresh_, boolean finishesRefresh_){
        fragment = fragment_;
        gallery = gallery_;
        index = index_;
        imageAdapter = imageAdapter_;
        imageType = imageType_;
        forceRefresh = forceRefresh_;
        finishesRefresh = finishesRefresh_;
    }

    @Override
    public void run(){
        // If any step throws, the rest is skipped without notice; for example, when the fetch call
        // throws, the loader is not recorded and the slot gets no click listener.
        try {
            gallery.bindItem(index, imageAdapter);
            gallery.resetItem(index, true);
            CachedImageLoader cachedImageLoader = new CachedImageLoader(fragment.getContext());
            cachedImageLoader.setImageSource(imageType);
            cachedImageLoader.retrieveImageAsync(forceRefresh, new ImageLoadCallback(this));
            fragment.imageLoaders.add(cachedImageLoader);
            ImageClickListener listener = new ImageClickListener(this);
            gallery.setItemClickListener(index, listener);
        }catch(Exception ignored){

        }
    }
}
