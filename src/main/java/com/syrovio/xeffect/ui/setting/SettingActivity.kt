package com.syrovio.xeffect.ui.setting

import androidx.appcompat.app.AppCompatActivity

/**
 * Screen for the settings, opened from the mine tab. It has no content in this build.
 */
class SettingActivity : AppCompatActivity()
