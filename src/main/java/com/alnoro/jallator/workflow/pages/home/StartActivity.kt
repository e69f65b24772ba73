package com.alnoro.jallator.workflow.pages.home

import app.common.SecretMenuHelper

class StartActivity {
    class CallbackRunnable(private val secretMenuHelper: SecretMenuHelper, private val password: String) : Runnable {
        override fun run() {
            // This passes on the password that was captured when the runnable was built.
            secretMenuHelper.onPasswordInput(password)
        }
    }
}
