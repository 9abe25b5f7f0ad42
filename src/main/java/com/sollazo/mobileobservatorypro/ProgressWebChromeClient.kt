package com.sollazo.mobileobservatorypro

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

/**
 * Mirrors WebView load progress on the given ProgressBar and hides the bar once the page finishes.
 */
internal class ProgressWebChromeClient(bar: ProgressBar) : WebChromeClient() {
    private val bar: ProgressBar
    override fun onProgressChanged(view: WebView, progress: Int) {
        this.bar.visibility = ProgressBar.VISIBLE
        // Progress runs from 0 to 100. Each callback shows the bar again, so a new load makes it
        // visible even after it was hidden.
        this.bar.progress = progress
        if (progress == 100) {
            this.bar.visibility = ProgressBar.GONE
            view.saveState(Bundle())
        }
    }

    init {
        this.bar = bar
    }
}
