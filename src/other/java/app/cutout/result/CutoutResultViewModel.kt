/*
 * Backs a cutout result screen. It keeps the effect groups and the selected group and item
 * indices, runs one CutoutTask at a time for a chosen item, and reports progress, the result
 * bitmap and errors through LiveData. An RxBus subscription made at construction listens for
 * CutoutEvent on the main thread and starts the selected item once it is unlocked.
 * saveStickerBitmap renders a StickerView to a JPEG file, adds it to the gallery and reports the
 * path to its emitter, while onSaveSuccess and onSaveError reset savingState. onCleared releases
 * the task, the event subscription and the other held resources.
 */
package app.cutout.result

import android.app.Application
import android.graphics.Bitmap
import androidx.core.view.drawToBitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.ad.loader.AdLoader
import app.ad.loader.CutoutEvent
import app.data.effect.model.CutoutResult
import app.data.effect.model.EffectDataBean
import app.data.feature.unlock.EffectUnlockManager
import app.effect.BaseGenerator
import app.effect.EffectGroup
import app.effect.EffectItem
import app.util.GalleryUtils
import base.event.RxBus
import base.util.LogUtil
import base.util.Toaster
import com.syrovio.xeffect.ui.cutout.core.widget.StickerView
import com.slightlysweetcam.youtuo.studio.R
import common.file.PathUtils
import d.v.a.t.d_2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import k.a.r_2
import k.a.z.e.d.a.a_2

class CutoutResultViewModel(app: Application) : AndroidViewModel(app) {

    val app: Application = app
    val savingState = MutableLiveData<Boolean>()
    val savedPath = MutableLiveData<String>()
    private var saveSubscription: Disposable? = null
    val resultBitmap = MutableLiveData<Bitmap>()
    val errorMessage = MutableLiveData<String>()

    val effectGroups = MutableLiveData<List<EffectGroup<EffectDataBean>>>()
    val processing = MutableLiveData<Boolean>()

    /**
     * -1 means no selection; with either index at -1, getOrNull yields null, so currentEffectItem
     * and onCutoutEvent find no item.
     */
    var itemIndex = -1
    var groupIndex = -1

    var cutoutTask: CutoutTask? = null
    private var subscription: AdLoader? = null
    private val eventSubscription: Disposable
    private var disposable: Disposable? = null

    var imagePath: String? = null

    val repository = CutoutRepository()

    init {
        // The subscription lasts for the whole life of the model and is disposed only in
        // onCleared.
        eventSubscription = RxBus.get().toFlowable(CutoutEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onCutoutEvent(it) }
    }

    private fun onCutoutEvent(event: CutoutEvent) {
        // Only type 15 is handled, and it unlocks the currently selected item, if any.
        if (event.type == 15) {
            val items = effectGroups.value?.getOrNull(groupIndex)?.items
            val item = items?.getOrNull(itemIndex)
            item?.let {
                it.unlocked = true
                // processing is raised at once, before startCutout builds the task.
                processing.value = true
                EffectUnlockManager.getInstance().markUnlocked(it)
                startCutout(it)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
        cutoutTask?.dispose()
        eventSubscription.dispose()
        subscription?.destroy()
    }

    fun currentEffectItem(): EffectItem<EffectDataBean>? {
        // Both lookups use getOrNull, so an index outside either list gives null.
        return effectGroups.value?.getOrNull(groupIndex)?.items?.getOrNull(itemIndex)
    }

    fun startCutout(dataBean: EffectItem<EffectDataBean>) {
        // At most one task is held, because the previous one is disposed before a new one replaces
        // it; data!! throws if the item has no data.
        cutoutTask?.dispose()
        cutoutTask = CutoutTask(app.applicationContext, dataBean.data!!).also {
            // The path is read now, so changing imagePath later does not affect a task that is
            // already built.
            it.imagePath = imagePath
            it.callback = object : BaseGenerator.CutoutCallback {
                override fun onSuccess(o: Any) {
                    // The cast throws if the task reports anything other than a CutoutResult.
                    val result = o as CutoutResult
                    processing.value = false
                    resultBitmap.value = result.bitmap
                }

                override fun onError(e: Throwable) {
                    LogUtil.error("Cutout", "生成结果出错", e)
                    processing.value = false
                    errorMessage.value = app.getString(R.string.effect_error_dlg_load_error)
                }

                override fun onStart() {
                    processing.value = true
                }
            }
            it.start()
        }
    }

    private fun saveStickerBitmap(stickerView: StickerView, emitter: r_2<String>) {
        // postValue can be called from any thread, unlike the value setters used elsewhere.
        savingState.postValue(true)
        // The drawn bitmap is scaled to the view's own width and height.
        val bitmap = Bitmap.createScaledBitmap(stickerView.drawToBitmap(), stickerView.width,
                stickerView.height, false)

        // Target is cutout/result_<millis>.jpg under the app's internal files directory.
        var path = PathUtils.join(app.filesDir.path, "cutout", "result_" + System.currentTimeMillis() + ".jpg")
        var file = File(path)
        if (!file.exists()) {
            // mkdir creates only the cutout folder itself, not any missing parents above it.
            file.parentFile?.mkdir()
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                //创建文件失败，则改用外部存储目录
                path = PathUtils.join(app.getExternalFilesDir(null)!!.path, "cutout", "result_" + System.currentTimeMillis() + ".jpg")
                file = File(path)
                if (!file.exists()) {
                    file.parentFile?.mkdir()
                }
            }
        }

        try {
            val fileOutputStream = FileOutputStream(path)
            // Quality 100 is the highest JPEG setting, and the bitmap is recycled only after it
            // has been written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            fileOutputStream.close()
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
            // The gallery step has to succeed too; otherwise the path is never reported and the
            // method returns.
            if (!GalleryUtils.saveToGallery(app, file)) {
                val e = Exception("save2Gallery fail")
                if (!(emitter as a_2<String>).a(e)) {
                    d_2.b(e)
                }
                return
            }
        } catch (e: Exception) {
            if (!(emitter as a_2<String>).a(e)) {
                d_2.b(e)
            }
            return
        }

        // The path is reported only after the file has been written and added to the gallery.
        try {
            (emitter as a_2<String>).a(path)
        } catch (e: Exception) {
            if (!(emitter as a_2<String>).a(e)) {
                d_2.b(e)
            }
        }
    }

    private fun onSaveSuccess(path: String) {
        // Both outcomes reset savingState, but only success records the path and shows the saved
        // toast.
        savingState.value = false
        savedPath.value = path
        Toaster.show(R.string.effect_picture_already_saved, 0)
    }

    private fun onSaveError(e: Throwable) {
        savingState.value = false
    }
}
