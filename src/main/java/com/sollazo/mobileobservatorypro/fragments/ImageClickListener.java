/*
 * Opens the full-screen image view for one gallery item: a click starts ImageViewActivity from the
 * owning fragment's context, passing that item's solar image type as the "SunSource" extra.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Intent;
import android.view.View;

import com.sollazo.mobileobservatorypro.draw.ImageViewActivity;

class ImageClickListener implements View.OnClickListener{
    final ImageLoadRunnable runnable;

    ImageClickListener(ImageLoadRunnable runnable){
        this.runnable = runnable;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(runnable.fragment.getContext(), ImageViewActivity.class);
        intent.putExtra("SunSource", runnable.imageType);
        runnable.fragment.getContext().startActivity(intent);
    }
}
