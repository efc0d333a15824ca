/*
 * Wraps a GMNativeAd from the ad SDK so it can be shown in one of two ways. renderAdImpl attaches
 * dislike and express listeners, asks the SDK to render, and on success places the express view,
 * centred, in the given container. registerViews instead binds views the caller supplies through a
 * TTViewBinder and hands events to an ExpressAdListener. The ad lives in the inherited ad field
 * set by setAd, and every other method casts it to GMNativeAd, so setAd must receive that type
 * before any other call.
 */
package ads.gm.nativead;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.TTDislikeCallback;
import com.bytedance.msdk.api.nativeAd.TTViewBinder;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;

import app.core.ads.AdConfig;

import java.util.List;

public class GmNativeAdHolder extends AdWrapper {

    public static final Integer adCode = Integer.valueOf(137);
    /**
     * Only setAd writes this flag in this class, clearing it whenever a new ad is stored.
     */
    public boolean needsRefresh = false;

    @Override
    public void setAd(Object ad) {
        needsRefresh = false;
        this.ad = ad;
    }

    @Override
    public Object getAd() {
        // The cast throws ClassCastException when the stored ad is not a GMNativeAd; a null ad
        // passes through as null.
        return (GMNativeAd) ad;
    }

    public boolean isNormalAd() {
        return !((GMNativeAd) ad).isExpressAd();
    }

    public void renderAdImpl(Activity context, String source, final ViewGroup container, final Dialog dialog) {
        final GMNativeAd ad = (GMNativeAd) this.ad;
        // the debug flag is read but its value is not used
        boolean isDebug = AdConfig.debug;
        if (ad.hasDislike()) {
            ad.setDislikeCallback(context, new TTDislikeCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSelected(int position, String value) {
                    boolean debug = AdConfig.debug;
                    // Choosing a dislike reason removes the express view from the container and
                    // also closes the dialog when one was passed.
                    container.removeView(ad.getExpressView());
                    if (dialog != null)
                        dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    boolean debug = AdConfig.debug;
                }

                @Override
                public void onRefuse() {

                }
            });
        }

        ad.setNativeAdListener(new GMNativeExpressAdListener() {
            @Override
            public void onAdClick() {
                boolean debug = AdConfig.debug;
                // Clicks and impressions are forwarded to the parent through notifyClick and
                // notifyShow.
                notifyClick();
            }

            @Override
            public void onAdShow() {
                boolean debug = AdConfig.debug;
                notifyShow();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                boolean debug = AdConfig.debug;
            }

            @Override
            public void onRenderSuccess(float width, float height) {
                try {
                    boolean debug = AdConfig.debug;

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    // Clearing the container first leaves the rendered express view as its only
                    // child.
                    container.removeAllViews();
                    container.addView(ad.getExpressView(), params);
                } catch (Exception e) {
                }
            }
        });
        // Called after both listeners are attached, so the outcome can reach onRenderSuccess or
        // onRenderFail above.
        ad.render();
    }

    public void registerViews(ViewGroup decorView, List<View> clickViews, List<View> creativeViews, TTViewBinder ttViewBinder, String source) {
        final GMNativeAd ad = (GMNativeAd) this.ad;
        // Sets a new listener built from this holder and the source. registerView then binds the
        // given click and creative views through the binder.
        ad.setNativeAdListener(new ExpressAdListener(this, source));
        ad.registerView(decorView, clickViews, creativeViews, ttViewBinder);
    }
}
