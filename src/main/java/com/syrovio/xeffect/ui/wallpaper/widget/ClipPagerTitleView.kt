/*
 * Takes the colour given to setTextColor as the normal colour and switches to the selected colour
 * on the indicator's select call, back on deselect. setTextSelectedColor and setClipColor both set
 * the selected colour, so the later call wins. Until either is called it is 0, which is fully
 * transparent.
 */
package com.syrovio.xeffect.ui.wallpaper.widget

import android.content.Context
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * Tab title that shows the normal colour, or the selected colour while its page is selected.
 */
class ClipPagerTitleView(context: Context) : AppCompatTextView(context), IPagerTitleView {

    private var normalColor = 0
    private var selectedColor = 0

    /**
     * The size is in pixels.
     */
    override fun setTextSize(size: Float) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    override fun setTextColor(color: Int) {
        normalColor = color
        super.setTextColor(color)
    }

    fun setTextSelectedColor(color: Int) {
        selectedColor = color
    }

    fun setClipColor(color: Int) {
        selectedColor = color
    }

    override fun onSelected(index: Int, totalCount: Int) {
        super.setTextColor(selectedColor)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        super.setTextColor(normalColor)
    }
}
