/*
 * Hosts a CallListFragment directly in android.R.id.content; start builds the launch intent with
 * the key_from_main extra.
 */
package com.garnobex.incall.smallvideo.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.calltab.ui.CallListFragment

/**
 * The call-show list screen.
 */
class SmallVideoListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, CallListFragment()).commit()
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, fromMain: Boolean) {
            val intent = Intent(context, SmallVideoListActivity::class.java)
            intent.putExtra("key_from_main", fromMain)
            // Starting an activity from a non-activity context such as the application needs
            // NEW_TASK, or startActivity throws.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
