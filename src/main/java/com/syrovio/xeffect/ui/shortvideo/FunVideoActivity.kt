/*
 * Activity with no behaviour of its own beyond AppCompatActivity.
 */
package com.syrovio.xeffect.ui.shortvideo

import androidx.appcompat.app.AppCompatActivity

class FunVideoActivity : AppCompatActivity()
