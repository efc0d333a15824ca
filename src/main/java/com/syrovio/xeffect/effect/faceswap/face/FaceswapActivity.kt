/*
 * Empty activity with no behaviour beyond AppCompatActivity.
 */
package com.syrovio.xeffect.effect.faceswap.face

import androidx.appcompat.app.AppCompatActivity

class FaceswapActivity : AppCompatActivity()
