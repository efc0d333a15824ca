/*
 * Posts non-empty effect group lists to the view model's effectGroups; null or empty data is
 * ignored, and the Throwable is not read.
 */
package app.cutout.result

import app.data.effect.model.EffectDataBean
import app.effect.EffectGroup

class ResultListCallback(val viewModel: CutoutResultViewModel) :
        (List<EffectGroup<EffectDataBean>>?, Throwable?) -> Unit {
    override fun invoke(data: List<EffectGroup<EffectDataBean>>?, t: Throwable?) {
        if (data != null && data.isNotEmpty()) {
            viewModel.effectGroups.postValue(data)
        }
    }
}
