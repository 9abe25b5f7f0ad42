/*
 * Finishes one gallery slot when its image fetch returns. The slot is reset with false, the
 * counterpart of the true set before the fetch. When a file came back, its decoded bitmap replaces
 * the slot's drawable and the slot is rebound. The loader flagged with finishesRefresh also ends
 * the refresh button's loading state.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.sollazo.mobileobservatorypro.draw.CachedImageLoader;

class ImageLoadCallback implements CachedImageLoader.OnImageReadyListener {
    final ImageLoadRunnable runnable;

    ImageLoadCallback(ImageLoadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onImageReady(String outputFilename){
        runnable.gallery.resetItem(runnable.index, false);
        // With a null filename the slot keeps its earlier drawable and is not rebound.
        if (outputFilename != null) {
            runnable.imageAdapter.setDrawable(runnable.index, new BitmapDrawable(runnable.fragment.getContext().getResources(), BitmapFactory.decodeFile(outputFilename)));
            runnable.gallery.bindItem(runnable.index, runnable.imageAdapter);
        }
        if (runnable.finishesRefresh){
            // Also on a failed fetch, so the refresh button never stays in its loading state.
            runnable.fragment.sunDataInfoSection.setRefreshButtonLoading(false);
        }
    }
}
