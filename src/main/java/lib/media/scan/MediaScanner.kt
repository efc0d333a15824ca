/*
 * Forwards one file's absolute path and optional MIME type to MediaScannerConnection, then relays
 * the completion to the listener, always with code 0. A null mime sends no type array.
 */
package lib.media.scan

import android.content.Context
import android.media.MediaScannerConnection

import java.io.File

import lib.effect.app.render.media.ScanListener

/**
 * Adds a file to the media store so that the gallery shows it.
 */
object MediaScanner {

    @JvmStatic
    fun scanFile(context: Context, file: File, mime: String?, listener: ScanListener) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), mime?.let { arrayOf(it) }) { p, u ->
            listener.onScanCompleted(p, u, 0)
        }
    }
}
