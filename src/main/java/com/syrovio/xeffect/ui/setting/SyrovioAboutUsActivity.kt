package com.syrovio.xeffect.ui.setting

import androidx.appcompat.app.AppCompatActivity

/**
 * Screen for the about page, opened from the mine tab. It has no content in this build.
 */
class SyrovioAboutUsActivity : AppCompatActivity()
