// Stand-in for the ad SDK's loaded-ad data: no ad is ever available; only the extra value is read.
package com.basekit.ads.sdk.data

class AdData(var extra: Any? = null)
