/*
 * Base for dialogs framed by dialog_base. onCreate inflates the subclass layout from getLayoutId
 * into dialog_content, wires the close view to dismiss, and then hands the inflated root to
 * initView. The view getters look ids up in that frame, so they only find views after onCreate has
 * set the content view.
 */
package app.core.main.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.slightlysweetcam.youtuo.studio.R

/**
 * Frame of the app dialogs: icon, close view, content, counting button and ad container.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {
    /**
     * Looked up again on every access rather than cached.
     */
    val dialog_icon: ImageView get() = findViewById(R.id.dialog_icon)
    val dialog_close: View get() = findViewById(R.id.dialog_close)

    abstract fun initView(dialogRootView: View)

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_base)
        val content = findViewById<ViewGroup>(R.id.dialog_content)
        // attachToRoot is false, so the root gets dialog_content's layout params but is attached
        // by the next line. initView runs last, so subclasses see a fully attached view tree.
        val rootView = LayoutInflater.from(context).inflate(getLayoutId(), content, false)
        content.addView(rootView)
        dialog_close.setOnClickListener { dismiss() }
        initView(rootView)
    }

    fun getCountingButton(): CountingButton = findViewById(R.id.dialog_counting_button)

    fun getAdContainer(): ViewGroup = findViewById(R.id.dialog_ad_container)

    /**
     * Walks the wrapper chain through baseContext until it meets an Activity, so a dialog built on
     * a themed wrapper still finds its activity. Returns null once the chain reaches a context
     * that is not a ContextWrapper and no Activity was passed.
     */
    fun getAdActivity(): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) {
                return c
            }
            c = c.baseContext
        }
        return null
    }

    fun showAdContainer() {
        getAdContainer().visibility = View.VISIBLE
    }
}
