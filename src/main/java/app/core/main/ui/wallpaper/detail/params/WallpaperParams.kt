/*
 * Immutable holder of the detail screen's arguments; the five-argument constructor passes null for
 * uri2 and keeps the other values.
 */
package app.core.main.ui.wallpaper.detail.params

import android.net.Uri

/**
 * Arguments of the wallpaper detail screen.
 */
class WallpaperParams(
    val id: String,
    val isVideo: Int,
    val uri: Uri?,
    val uri2: Uri?,
    val earnPrice: Boolean,
    val from: Int
) {
    constructor(id: String, isVideo: Int, uri: Uri?, earnPrice: Boolean, from: Int) : this(id, isVideo, uri, null, earnPrice, from)
}
