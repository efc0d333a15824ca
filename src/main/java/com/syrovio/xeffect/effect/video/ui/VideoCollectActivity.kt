/*
 * Adds CallListFragment(true) to android.R.id.content on a fresh start only; after recreation the
 * restored fragment is kept instead of a second one being added.
 */
package com.syrovio.xeffect.effect.video.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.calltab.ui.CallListFragment

/**
 * Favourites list: the call-show list in collect mode.
 */
class VideoCollectActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, CallListFragment(true))
                .commit()
        }
    }
}
