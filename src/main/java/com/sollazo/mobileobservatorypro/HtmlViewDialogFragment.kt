/*
 * Shows a full-screen dialog where the user picks one of four bundled HTML pages from a spinner
 * and reads it in a WebView. create puts the title, icon and starting page into the arguments
 * Bundle and sets the result listener on the fragment itself. onCreateDialog reads those arguments
 * back, builds the page list, wires the spinner, the WebView clients and the WebView settings, and
 * then wraps the layout in an AlertDialog. Each spinner selection loads the page's raw resource as
 * text and writes its position back into the arguments. Dismissing the dialog calls the listener's
 * onResult.
 */
package com.sollazo.mobileobservatorypro

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatSpinner
import com.sollazo.mobileobservatorypro.tools.NightLayout
import com.sollazo.mobileobservatorypro.tools.SettingsFragment
import com.sollazo.mobileobservatorypro.tools.SettingsFragment.ResultListener
import me.drakeet.support.toast.ToastCompat
import java.io.InputStream
import java.io.InputStreamReader

class HtmlViewDialogFragment : SettingsFragment() {
    /**
     * Spinner position of the page on screen. It is seeded from the arguments in onCreateDialog
     * and overwritten on every selection.
     */
    var currentPageIndex = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained instance keeps the listener field across configuration changes, since the
        // listener is held on the fragment and not in the arguments.
        retainInstance = true
    }

    public override fun onDestroyView() {
        val dialog = dialog
        // Clearing the dismiss message means tearing down a retained instance's view does not
        // route through onDismiss, so the listener's onResult is not fired by that teardown.
        if (dialog != null && retainInstance) dialog.setDismissMessage(null)
        super.onDestroyView()
    }

    public override fun onStart() {
        super.onStart()
        // Requires the dialog built in onCreateDialog. It stretches the window to fill the screen
        // in both directions on every start, on top of the same sizing done when the dialog is
        // created.
        val dialog = dialog!!
        val window = dialog.window
        val windowParams = window!!.attributes
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = windowParams

        //set: full screen
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    @SuppressLint("SetJavaScriptEnabled")
    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // get arguments
        val translatableTitle = requireArguments().getString("title")
        val iconResId = requireArguments().getInt("iconResId")
        // Used as an index into listHrc, so it must be between 0 and 3.
        currentPageIndex = requireArguments().getInt("initialPageIndex")
        val alert: AlertDialog.Builder =
            AlertDialog.Builder(
                context,R.style.MyDialogFragmentStyle,
            )
        val inflater = activity!!.layoutInflater
        val layout = inflater
            .inflate(R.layout.html_view_dialog_spinner, null)
        val spinner: AppCompatSpinner = layout.findViewById<AppCompatSpinner>(R.id.spinner)!!
        val webView: WebView = layout.findViewById<WebView>(R.id.webView)!!
        val progressBar: ProgressBar = layout.findViewById<ProgressBar>(R.id.progressBar)!!
        val listHrc: ArrayList<HtmlItem> = ArrayList()
        listHrc.add(HtmlItem(R.string.GeneralInformation, R.raw.about))
        listHrc.add(HtmlItem(R.string.VersionInformation, R.raw.version_info))
        listHrc.add(HtmlItem(R.string.Credits, R.raw.credits))
        listHrc.add(
            HtmlItem(
                R.string.Copyright,
                R.raw.copyright
            )
        )
        spinner.adapter = HtmlLinkSpinnerAdapter(
            requireContext(),
            listHrc
        )
        spinner.onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Reads the whole raw HTML file for the chosen position. It loads that file with a
                // null base URL, so the page comes from the text alone.
                val item: HtmlItem = listHrc[position]
                val rawResId: Int = item.getHtmlResId()
                val hrc = readRawTextImpl(context, rawResId)
                webView
                    .loadDataWithBaseURL(null, hrc!!, "text/html", "utf-8", null)
                currentPageIndex = position
                // Storing the position in the arguments lets a re-created dialog reopen on the
                // same page. For example, choosing Credits stores 2.
                val args = arguments
                args?.putInt("initialPageIndex", currentPageIndex)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        spinner.setSelection(currentPageIndex) // this will also trigger the
        // onItemSelected callback
        progressBar.visibility = ProgressBar.GONE
        // Lets WebView load progress drive the progress bar.
        webView.webChromeClient = ProgressWebChromeClient(progressBar)
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                // Any load error shows a toast built from the text Failure! plus the error
                // description.
                ToastCompat.makeText(
                    context,
                    "Failure! " + error.description,
                    0
                ).show()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                webResourceRequest: WebResourceRequest
            ): Boolean {
                // Returning false lets the WebView load followed links itself instead of handing
                // them off.
                return false
            }
        }
        val webSettings = webView.settings
        webView.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        webView.isScrollbarFadingEnabled = true
        webSettings.loadsImagesAutomatically = true
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        progressBar.visibility = ProgressBar.VISIBLE 
        alert.setTitle(translatableTitle)
        alert.setCancelable(true)
        alert.setIcon(iconResId)
        alert.setPositiveButton(
            requireContext().getString(R.string.Close),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // dismiss leads to onDismiss below, which notifies the listener.
                    dismiss()
                }
            }
        )
        alert.setView(layout)
        val dialog = alert.create()
        dialog.setCanceledOnTouchOutside(true)
        val dlgWindow: Window = dialog.window!!
        val dialogParams: WindowManager.LayoutParams = dlgWindow.attributes
        dialogParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialogParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialogParams.gravity = 0
        dlgWindow.attributes = dialogParams

        // Layout dialog
        NightLayout(requireContext(), null).attachToDialog(dialog)
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A cancel also ends in a dismiss, so both the Close button and a cancel reach this call.
        if (listener != null) listener!!.onResult()
    }

    companion object Factory {

        /**
         * Reads the resource in 1024-character chunks until read returns -1, appending only the
         * count filled each time. For example, a 2500-character file takes reads of 1024, 1024 and
         * 452. Any exception, including one from a null context, yields null.
         */
        private fun readRawTextImpl(context: Context?, resourceId: Int): String? {
            return try {
                val text = StringBuilder()
                val `is`: InputStream = context!!.resources.openRawResource(resourceId)
                val isr = InputStreamReader(`is`)
                val buff_size = 1024
                val buffer = CharArray(buff_size)
                while (true) {
                    val out: Int = isr.read(buffer)
                    if (out == -1) break
                    text.appendRange(buffer, 0, out)
                }
                text.toString()
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Puts the title, icon and start page into the arguments that onCreateDialog reads back.
         * initialPageIndex defaults to 0, the general information page. The listener is assigned
         * on the instance and is not stored in the Bundle.
         */
        fun create(
            title: String?,
            iconResId: Int,
            listener: ResultListener?,
            initialPageIndex: Int = 0
        ): HtmlViewDialogFragment {
            val dialogFragment = HtmlViewDialogFragment()
            dialogFragment.listener = listener
            val args = Bundle()
            args.putString("title", title)
            args.putInt("iconResId", iconResId)
            args.putInt("initialPageIndex", initialPageIndex)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }
}
