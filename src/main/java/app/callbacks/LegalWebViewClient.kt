/*
 * Hides the progress indicator when a page finishes loading or its main frame fails to load. When
 * a page finishes, it also injects a stylesheet that forces page content to be visible and hides
 * the site's header and navigation elements.
 */
package app.callbacks

import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evbevel.auty.activities.LegalActivity

class LegalWebViewClient(val activity: LegalActivity) : WebViewClient() {
    /**
     * The callback is ignored because the result is null. The `!important` rules override the
     * page's own styles. The attribute selectors hide any element whose class or id contains
     * "header", "navbar" or "nav-".
     */
    override fun onPageFinished(view: WebView, url: String) {
        val ci = activity.binding.progressIndicator
        ci.visibility = View.GONE

        // The wrapper function adds a single `<style>` element to the document head each time a
        // page finishes loading.
        view.evaluateJavascript("""
            (function() {
                var style = document.createElement('style');
                style.innerHTML = `
                    body, section, main, div, header {
                        opacity: 1 !important;
                        visibility: visible !important;
                        animation: none !important;
                        transition: none !important;
                    }
                    /* Ocultar header / navbar / menú del sitio web */
                    header, nav, .header, .navbar, .site-header, #header,
                    .top-nav, .topnav, .menu-toggle, .hamburger,
                    [class*="header"], [id*="header"], [class*="navbar"], [class*="nav-"] {
                        display: none !important;
                    }
                    /* Compensar el espacio donde estaba el header */
                    body, main, .container, .content, .page, .wrapper {
                        padding-top: 0 !important;
                        margin-top: 0 !important;
                    }
                `;
                document.head.appendChild(style);
            })();
        """.trimIndent(), null)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Errors on subresources such as images or scripts are ignored here. For those, the
        // indicator stays until onPageFinished hides it.
        if (request.isForMainFrame) {
            val ci = activity.binding.progressIndicator
            ci.visibility = View.GONE
            Log.e("WebView", "Error al cargar: ${error.description}")
        }
    }
}
