/*
 * Base for the result screens. It inflates the shared result layout, loads the key_img_url
 * argument into its image view, and forwards the More and back buttons to the host activity when
 * that activity implements EffectResultHost. Subclasses add only their own argument builders.
 */
package com.syrovio.xeffect.ui.effect.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import base.fragment.BaseFragment
import com.bumptech.glide.Glide
import com.slightlysweetcam.youtuo.studio.R
import com.syrovio.xeffect.ui.effect.EffectResultHost

/**
 * Shows the image given under key_img_url, with a back button and a More button that call the
 * hosting activity.
 */
open class EffectResultFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_effect_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Glide.with(this).load(arguments?.getString("key_img_url"))
                .into(view.findViewById<ImageView>(R.id.result_iv_image))
        view.findViewById<View>(R.id.result_tv_more).setOnClickListener {
            (activity as? EffectResultHost)?.showMoreDialog()
        }
        view.findViewById<View>(R.id.result_tv_back).setOnClickListener {
            (activity as? EffectResultHost)?.closeCurrentFragment()
        }
    }

    /**
     * Finishes the whole host activity, not just this fragment; open so subclasses can close
     * differently, and CutoutResultFragment.setBackState calls it.
     */
    open fun close() {
        activity?.finish()
    }
}
