/*
 * Turns a local photo into a lip-sync result URL for a template, caching each result by photo and
 * template. onStart checks the cache and, on a miss, builds an RxJava chain on the main
 * dispatcher. The chain compresses and uploads the photo to OSS, then posts the uploaded URL and
 * template code to a signed lip-sync endpoint. The chain runs on the io scheduler and delivers to
 * onSuccess or onError on the main thread. srcImageUrl and maskUrl must be set before onStart, and
 * every failure inside a Single goes through tryOnError, falling back to RxJavaPlugins.onError
 * once the emitter is already disposed.
 */
package app.galtalix

import android.content.Context
import android.text.TextUtils
import app.edit.api.DisplayUtils
import app.effect.core.common.exception.FaceDetectException
import app.effect.core.common.exception.NetworkException
import app.effect.core.common.exception.UploadException
import app.effect.core.common.storage.OssUploader
import app.effect.core.generator.BaseGenerator
import app.effect.core.generator.device.DeviceInfo
import app.effect.core.generator.error.FailException
import app.effect.core.net.ApiClient
import app.utils.android.network.NetworkUtil
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import top.zibin.luban.Luban
import java.io.File

/**
 *  生成唱歌视频
 */
class GaltaLixResultGenerator(
    private val context: Context
) : BaseGenerator<String>() {
    /**
     * Holds a local file path, since uploadFile2 opens it with File(fileName).
     */
    var srcImageUrl: String? = null
    /**
     * Sent as template_code; a non-null value is required once a request starts, because it is
     * read with !!.
     */
    var maskUrl: String? = null
    // Keyed by source photo and template, so another photo is generated anew.
    private val resultCache = HashMap<Pair<String?, String?>, String>()
    /**
     * Replaced by the OssUploader of the latest upload.
     */
    var uploader: OssUploader? = null
    override fun dispose() {
        super.dispose()
    }

    /**
     * Clearing disposables() first ties cancellation of the previous run to the next start.
     */
    override fun onStart(isAutoStart: Boolean) {
        disposables().clear()
        started.set(true)
        // A null or empty path fails at once through onError, before any coroutine or upload
        // begins.
        if (srcImageUrl.isNullOrEmpty()) {
            onError(RuntimeException("srcImageUrl is null"))
            return
        }
        // A hit returns the stored URL synchronously with no network call; stored values are
        // non-null, so the let branch always runs and returns.
        if (resultCache.containsKey(srcImageUrl to maskUrl)) {
            resultCache[srcImageUrl to maskUrl]?.let {
                onSuccess(it)
                return
            }
        }
        GlobalScope.launch(Dispatchers.Main) {
            resetState()
            srcImageUrl?.let { image_url ->
                try {
                    // The device string becomes the OSS object key, so the CDN URL built from it
                    // depends only on the device, not on the photo.
                    val base64 = DeviceInfo.getDeviceBase64(context)
                    // The map is an identity step; flatMap feeds the uploaded CDN URL into the
                    // lip-sync request, and a null maskUrl throws inside flatMap and reaches the
                    // error consumer.
                    val relay = uploadFile2(key = base64, image_url)
                        .map { url -> url }
                        .flatMap { name ->
                            createResultSource(name, maskUrl!!)
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { resultUrl: String -> cacheAndNotify(resultUrl) },
                            { e: Throwable -> onError(e) })
                    // Registering the subscription lets the next onStart dispose a run that is
                    // still in flight.
                    disposables().add(relay)
                } catch (e: Exception) {
                    // Handles only synchronous failures thrown while building or subscribing the
                    // chain.
                    launch(Dispatchers.Main) {
                        onError(e)
                    }
                }
            }
        }
    }

    /**
     * Single.create defers the blocking request until subscription, so it runs on the io thread
     * chosen by subscribeOn.
     */
    private fun createResultSource(url: String, mask: String): Single<String> {
        return Single.create { emitter: SingleEmitter<String> ->
            requestLipSync(
                url,
                mask,
                emitter
            )
        }
    }

    /**
     * The key is read from the fields at completion time, not from the values the request started
     * with.
     */
    private fun cacheAndNotify(resultUrl: String) {
        resultCache[srcImageUrl to maskUrl!!] = resultUrl
        onSuccess(resultUrl)
    }

    /**
     * 唇形同步
     */
    private fun requestLipSync(
        url: String,
        mask: String,
        emitter: SingleEmitter<String>
    ) {
        // Fails with NetworkException before any signing or request work.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            val exception: NetworkException = NetworkException()
            if (!emitter.tryOnError(exception)) {
                RxJavaPlugins.onError(exception)
            }
            return
        }
        // The same timestamp goes into the signature and the timestamp query parameter, so both
        // must come from this one value.
        val createTime = System.currentTimeMillis()
        val base64 = DisplayUtils.getDeviceBase64(context)
        val params = try {
            JSONObject().apply {
                put("async", 0)
                put("image_url", url)
                put("template_code", mask)
            }
        } catch (e: JSONException) {
            null
        }
        // The signed text covers method, path, device, body and time, so the JSON body must not
        // change after this point.
        val signatureText = DisplayUtils.initSignatureText(
            "POST",
            "/api/public/v1/graphics/lip_syncing",
            base64,
            params!!.toString(),
            createTime
        )
        val headersMap = HashMap<String, String>()
        headersMap["X-Crypto"] = "des"
        headersMap["Content-Type"] = "application/json"
        headersMap["X-Signature"] = DisplayUtils.finalSignature(signatureText)
        val query = LinkedHashMap<String, String>()
        query["api_key"] = ""// TODO: 这里补充api_key
        query["device"] = base64!!
        query["timestamp"] = createTime.toString()
        try {
            // execute() waits for the response on the current thread.
            val response = ApiClient.getInstance().postEnqueue(
                "https://api.example/api/public/v1/graphics/lip_syncing",
                headersMap, query, params
            ).execute()
            // A non-2xx HTTP status ends the Single with a FailException that has an empty
            // message.
            if (!response.isSuccessful) {
                val exception: FailException = FailException("")
                if (!emitter.tryOnError(exception)) {
                    RxJavaPlugins.onError(exception)
                }
                return
            }
            val body = response.body()
            if (body == null) {
                val exception: FailException = FailException("")
                if (!emitter.tryOnError(exception)) {
                    RxJavaPlugins.onError(exception)
                }
                return
            }
            val string = body.string()
            val jsonObject = JSONObject(string)
            // A missing or non-numeric error_code throws JSONException, which the outer catch
            // reports.
            val error_code = jsonObject.getLong("error_code")
            if (error_code != 0L) {
                // Code 4007 alone becomes FaceDetectException; any other non-zero code, such as
                // 12, becomes FailException with message "error_code为12".
                if (error_code == 4007L) {
                    val exception: FaceDetectException = FaceDetectException("error_code为$error_code")
                    if (!emitter.tryOnError(exception)) {
                        RxJavaPlugins.onError(exception)
                    }
                } else {
                    val exception = FailException("error_code为$error_code")
                    if (!emitter.tryOnError(exception)) {
                        RxJavaPlugins.onError(exception)
                    }
                }
                return
            }
            // Success needs a data object with a non-empty result_url.
            val dataJson = jsonObject.getJSONObject("data")
            val result_url = dataJson.getString("result_url")
            if (TextUtils.isEmpty(result_url)) {
                val exception = FailException("result_url为空")
                if (!emitter.tryOnError(exception)) {
                    RxJavaPlugins.onError(exception)
                }
                return
            } else {
                emitter.onSuccess(result_url)
            }
        } catch (e: Exception) {
            // Catches parsing and I/O failures of the whole request.
            if (!emitter.tryOnError(e)) RxJavaPlugins.onError(e)
        }
    }

    /**
     * 上传本地文件到oss  第一个参数是key
     */
    fun uploadFile2 (key: String, fileName: String): Single<String> {
        val file = File(fileName)
        return Single.create{emitter: SingleEmitter<String> -> uploadLocalFile(file,key,emitter)}
    }

    private fun uploadLocalFile(
        localFile: File,key:String,
        emitter: SingleEmitter<String>
    ) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            val exception: NetworkException = NetworkException()
            if (!emitter.tryOnError(exception)) {
                RxJavaPlugins.onError(exception)
            }
            return
        }
        // Compression runs synchronously, and only the first output file is uploaded; an empty
        // result list makes get(0) throw, which Single.create turns into an error.
        val luban = Luban.with(context)
        luban.load(arrayListOf(localFile))
        @Suppress("UNCHECKED_CAST")
        val outfiles = luban.get() as ArrayList<File>
        val f1 = outfiles.get(0)
        val uploader = OssUploader(
            context,
            "",
            ""
        )
        // Stored on the shared field, so a later upload overwrites the reference.
        this.uploader = uploader
        val task = uploader.upload(
            "image-upload-bucket",
            key,
            f1.path,
            object :
                OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(
                    request: PutObjectRequest?,
                    result: PutObjectResult?
                ) {
                    // The emitted URL is built from the key alone and ignores the PutObjectResult.
                    val url = "https://cdn.example/" + key
                    emitter.onSuccess(url)
                }

                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // The client exception takes precedence, and the service exception is used
                    // only when it is null.
                    var e: UploadException = UploadException(clientException ?: serviceException)
                    if (!emitter.tryOnError(e)) {
                        RxJavaPlugins.onError(e)
                    }
                }
            },
            null
        )
        // Disposing the Single cancels an unfinished upload task; a null task only sets the flag.
        emitter.setDisposable(object : Disposable {
            private var disposed = false
            override fun dispose() {
                disposed = true
                task?.let {
                    if (!it.isCompleted) {
                        task.cancel()
                    }
                }
            }

            override fun isDisposed(): Boolean {
                return disposed
            }
        })
    }


}
