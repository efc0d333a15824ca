/*
 * Parses one server answer into a moduleId and a map of ModuleDataBeans.
 */
package com.syrovio.xeffect.api.store.enity

import com.garnobex.incall.bean.ModuleDataBean
import org.json.JSONObject

/**
 * One answer of the content server: the modules it carries, keyed by module id.
 */
class PageDataBean(val moduleId: Int, val dataMap: Map<Int, ModuleDataBean>) {
    companion object {
        fun fromJson(json: String): PageDataBean {
            val o = JSONObject(json)
            val map = o.getJSONObject("dataMap")
            val dataMap = HashMap<Int, ModuleDataBean>()
            // JSON object keys are strings, so each key is parsed with toInt; a key such as "a1"
            // throws NumberFormatException, and a missing dataMap has already thrown
            // JSONException.
            map.keys().forEach { key -> dataMap[key.toInt()] = ModuleDataBean.fromJson(map.getJSONObject(key)) }
            return PageDataBean(o.optInt("moduleId"), dataMap)
        }
    }
}
