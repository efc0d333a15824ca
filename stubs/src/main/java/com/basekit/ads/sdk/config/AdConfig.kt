// Stand-in for the ad SDK's slot configuration: no ad is ever available, so it carries nothing.
package com.basekit.ads.sdk.config

class AdConfig
