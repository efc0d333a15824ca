/*
 * start launches the splash with a plain intent, without the new-task flag the other starters add
 * for non-activity contexts. onCreate finishes at once, so the screen closes as soon as it is
 * created.
 */
package com.syrovio.xeffect.ui.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Splash shown on coming back from the background. Its splash ad never loads, so it closes at once.
 */
class SyrovioBackSplashActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SyrovioBackSplashActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
