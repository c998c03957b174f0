/*
 * Shows a web page inside a WebView under a toolbar with an up arrow, taking the address and the
 * title from intent extras. onCreate inflates and sets the layout before it reads the extras. The
 * up arrow finishes the activity.
 */
package com.evbevel.auty.activities

import android.os.Bundle
import android.webkit.WebSettings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.callbacks.LegalWebViewClient
import com.evbevel.auty.R
import layouts.LegalBinding

class LegalActivity : AppCompatActivity() {

    lateinit var binding: LegalBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = ContextCompat.getColor(this, R.color.azul_500)
        binding = LegalBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Returning here skips the toolbar, title, up arrow and WebView setup, so without
        // extra_url the inflated layout stays blank.
        val url   = intent.getStringExtra("extra_url")   ?: return
        val title = intent.getStringExtra("extra_title") ?: ""

        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = title
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.webView.webViewClient = LegalWebViewClient(this)

        binding.webView.settings.apply {
            javaScriptEnabled         = true
            domStorageEnabled         = true
            setSupportZoom(true)
            builtInZoomControls       = true
            displayZoomControls       = false
            useWideViewPort           = true
            loadWithOverviewMode      = true
            // With MIXED_CONTENT_NEVER_ALLOW, an HTTPS page does not load HTTP subresources.
            mixedContentMode          = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // REPLICAR UA DE CHROME MÓVIL
            userAgentString = 
                "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/80.0.3987.99 Mobile Safari/537.36"
        }
        // The settings above must be applied before this call for them to affect the first page
        // load.
        binding.webView.loadUrl(url)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish(); return true
    }
}
