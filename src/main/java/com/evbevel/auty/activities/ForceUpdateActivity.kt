package com.evbevel.auty.activities

import legal.LegalBinding

import android.content.Intent
import android.os.Bundle

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Update prompt that cannot be dismissed. Remote Config may override the title and message, and
 * the button opens the configured update URL.
 */
class ForceUpdateActivity : AppCompatActivity() {

    private lateinit var binding: LegalBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = LegalBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val remoteConfig = FirebaseRemoteConfig.getInstance()

        // Blank values keep the layout's default text instead of showing an empty title or
        // message.
        val title = remoteConfig.getString("force_update_title").takeIf { it.isNotBlank() }
        if (title != null) binding.txtTitulo.text = title

        val message = remoteConfig.getString("force_update_message").takeIf { it.isNotBlank() }
        if (message != null) binding.txtTexto.text = message

        binding.btnIr.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, remoteConfig.getString("force_update_url").toUri()))
        }

        // The callback does nothing, so the Back gesture is swallowed and the user can only leave
        // through the update link.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {}
        })
    }
}
