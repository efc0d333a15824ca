/*
 * Text view used as a dialog button: startCountDown appends a seconds count to its current label,
 * ticking once a second, and puts the plain label back when the timer ends.
 */
package app.core.main.ui.dialog

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Dialog button that shows a 5 s countdown after its label.
 */
class CountingButton(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    var countDownTimer: CountDownTimer? = null

    fun setOnButtonClick(action: () -> Unit) {
        setOnClickListener { action() }
    }

    fun startCountDown() {
        val label = text.toString()
        // Cancelling the previous timer keeps two countdowns from writing the text at once.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(5000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up: with 4300 ms left, (4300 + 999) / 1000 = 5, so the label shows 5s
                // rather than 4s.
                text = "$label (${(millisUntilFinished + 999) / 1000}s)"
            }

            override fun onFinish() {
                text = label
            }
        }.start()
    }
}
