// Stand-in for the sign-in reward-ad manager of the ad SDK: no ad is ever available.
package com.syrovio.xeffect.ad.sign_in

import android.content.Context

class AISignInAdMgr(context: Context)
