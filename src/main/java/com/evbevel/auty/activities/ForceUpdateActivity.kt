/*
 * Shows a blocking update screen. Its title and text come from the force_update_title and
 * force_update_message remote config keys, and a blank value keeps the layout's own text. The
 * button goes to a shared click handler with action 3, the remote config and this activity, and
 * back presses go to a shared callback with mode 0.
 */
package com.evbevel.auty.activities

import legal.LegalBinding

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import app.callbacks.BackPressedCallback
import app.callbacks.DialogActionClickListener

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class ForceUpdateActivity : AppCompatActivity() {

    private lateinit var binding: LegalBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = LegalBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val remoteConfig = FirebaseRemoteConfig.getInstance()

        val title = remoteConfig.getString("force_update_title").takeIf { it.isNotBlank() }
        if (title != null) binding.txtTitulo.text = title

        val message = remoteConfig.getString("force_update_message").takeIf { it.isNotBlank() }
        if (message != null) binding.txtTexto.text = message

        binding.btnIr.setOnClickListener(DialogActionClickListener(3, remoteConfig, this))

        // Back only sends the app to the background: the user can only go on through the update link.
        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this, 0))
    }
}
