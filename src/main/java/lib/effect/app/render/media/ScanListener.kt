/*
 * Callback for a finished media scan, with the path, the resulting uri or null, and a code.
 */
package lib.effect.app.render.media

import android.net.Uri

interface ScanListener {
    fun onScanCompleted(path: String, uri: Uri?, code: Int)
}
