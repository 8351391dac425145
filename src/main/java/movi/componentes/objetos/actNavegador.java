/*
 * Opens a full-screen WebView on the URL extra with JavaScript enabled, titled by the TITULO
 * extra.
 */
package movi.componentes.objetos;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import movi.componentes.classes.ExtendedActivity;

/**
 * Shows the page at the URL extra, titled by TITULO.
 */
public class actNavegador extends ExtendedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("TITULO"));
        WebView navegador = new WebView(this);
        navegador.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        navegador.setWebViewClient(new WebViewClient());
        setContentView(navegador);
        navegador.loadUrl(getIntent().getStringExtra("URL"));
    }
}
