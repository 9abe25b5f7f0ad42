/*
 * Shows an HTML page stored as a raw resource inside a retained dialog, with a WebView, back,
 * forward and home buttons, and a progress bar. newInstance puts the title, icon and resource ids
 * into the arguments; onCreateDialog reads the resource, loads it with no base URL and wires the
 * buttons. A tapped link to a file URL loads in place, and any other link reloads the original
 * page. Dismissal is forwarded to an optional listener held in a field.
 */
package com.sollazo.mobileobservatorypro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.mobileobservatorypro.tools.SettingsFragment;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

public class HtmlDialogFragment extends SettingsFragment {
    /**
     * Called after the fragment's own dismiss handling; it is kept only in this field, not in the
     * arguments.
     */
    DialogInterface.OnDismissListener dismissListener;

    /**
     * Reads the whole resource in 1024-char chunks until read returns -1, decoding with the
     * platform default charset; any exception gives null.
     */
    static private String readRawResource(Context context, int raw) {
        try {
            StringBuilder buf=new StringBuilder();
            InputStream json=context.getResources().openRawResource(raw);
            InputStreamReader reader=new InputStreamReader(json);

            char[] data = new char[1024];
            int NO_MORE = -1;
            while (true) {
                int no = reader.read(data);
                if (no == NO_MORE) break;
                buf.append(data, 0, no);
            }

            return(buf.toString());
        }

        catch (Exception e) {
        }

        return(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true); // keep the instance across configuration changes
    }

    public static HtmlDialogFragment newInstance(String title,
                                                 int iconResId,
                                                 int htmlResId,
                                                 DialogInterface.OnDismissListener dismissListener) {
        // The ids and title go into the arguments bundle so onCreateDialog can read them back; the
        // listener is set directly on the instance.
        HtmlDialogFragment f = new HtmlDialogFragment();
        f.setDismissListener(dismissListener);

        // Supply title, icon and html resource as arguments.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("iconResId", iconResId);
        args.putInt("htmlResId", htmlResId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // For a retained fragment, clearing the dismiss message stops the dialog's dismissal from
        // being posted when the view is torn down. The dialog then survives a configuration change
        // instead of closing.
        if (dialog != null && getRetainInstance()) dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        String title = getArguments().getString("title");
        int iconResId = getArguments().getInt("iconResId");
        int htmlResId = getArguments().getInt("htmlResId");

        final String html = readRawResource(getContext(), htmlResId);
        if (html == null) dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_webview, null);

        final WebView webView = (WebView) view.findViewById(R.id.webView);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        ImageView backButton = (ImageView) view.findViewById(R.id.imageViewBack);
        ImageView forwardButton = (ImageView) view.findViewById(R.id.imageViewForward);
        ImageView gotoNewsButton = (ImageView) view.findViewById(R.id.imageViewHome);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            webView.goBack();
        }});

        forwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            webView.goForward();
        }});

        gotoNewsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            // Home reloads the resource's HTML, replacing whatever page was opened.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }});

        progressBar.setVisibility(View.GONE);

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The bar is shown on every progress step and hidden again at 100.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                if(progress == 100) {
                    progressBar.setVisibility(View.GONE);
                    Bundle outState = new Bundle();
                    view.saveState(outState);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Load errors are reported as a toast with the error description.
                me.drakeet.support.toast.ToastCompat.makeText(HtmlDialogFragment.this.getContext(), "Failure! " + error.getDescription(), 0).show();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true keeps navigation inside this handler: file URLs load in the
                // WebView, while any other scheme, http included, reloads the original HTML
                // instead of leaving the dialog.
                String scheme = request.getUrl().getScheme();
                if (Objects.equals(scheme, "file")) webView.loadUrl(request.getUrl().toString());
                else webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                return true;
            }
        });
        final WebSettings settings = webView.getSettings();

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Shown until a progress callback at 100 hides it.
        progressBar.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setIcon(iconResId);
        builder.setPositiveButton(getContext().getString(R.string.Close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing also runs onDismiss, which notifies the listener.
                dismiss();
            }
        });

        builder.setView(view);
        AlertDialog dlg = builder.create();
        // Tapping outside cancels, which closes the dialog too.
        dlg.setCanceledOnTouchOutside(true);
        new NightLayout(getContext(), null).attachToDialog(dlg);

        return(dlg);
    }

    public HtmlDialogFragment setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The listener is optional and receives the same dialog.
        if (this.dismissListener != null) this.dismissListener.onDismiss(dialog);
    }
}
