package com.syrovio.xeffect.ui.mine.creation

import androidx.appcompat.app.AppCompatActivity

/**
 * Screen for the user's own works, opened from the mine tab. It has no content in this build.
 */
class CreationActivity : AppCompatActivity()
