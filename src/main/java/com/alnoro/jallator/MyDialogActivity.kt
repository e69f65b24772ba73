/*
 * Shows a dimmed, dialog-style screen whose title and message come from the launching intent's
 * "title" and "message" string extras, and closes itself when the OK button is tapped.
 */
package com.alnoro.jallator

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.binding.DialogBinding

class MyDialogActivity : AppCompatActivity() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    lateinit var binding: DialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set the dim behind the activity
        window.setDimAmount(0.5F)

        // When an extra is absent, getStringExtra returns null, which overwrites the initial value
        // and leaves that text view blank.
        var message: String? = ""
        var title: String? = ""
        if (intent != null) {
            title = intent.getStringExtra("title")
            message = intent.getStringExtra("message")
        }

        binding.title.text = title
        binding.message.text = message

        binding.btOk.setOnClickListener{finish()}
    }
}
