/*
 * Application that publishes itself as the static instance and creates a CampaignTracker when it
 * starts.
 */
package com.syrovio.xeffect

import android.app.Application
import android.content.Context

class App : Application() {
    companion object {
        /**
         * Assigned in onCreate; reading it earlier, including through getContext, throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: App

        fun getContext(): Context = instance

        val realTimeProvider = RealTimeProvider()
    }

    var campaignTracker: CampaignTracker? = null

    fun get(): App = this

    fun getApp(): Application = this

    fun getContext(): Context = this

    override fun onCreate() {
        super.onCreate()
        instance = this
        campaignTracker = CampaignTracker()
    }
}
