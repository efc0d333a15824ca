/*
 * Shows a looping preview of the generated video at filePath and offers two actions: saving it to
 * the media store and applying it as the incoming-call video. Either action may first play a
 * reward ad behind a waiting mask, which a ten-second timer also hides. Ad results arrive through
 * callbacks and through RxBus events coded 17 and 21, which reach the same unlock and save paths.
 * Applying as call show runs a fixed chain: default dialer, then contacts, storage and
 * write-settings permissions. Each step resumes from onActivityResult or
 * onRequestPermissionsResult by its request code, and actionType chooses which statistics event
 * names are logged.
 */
package com.syrovio.xeffect.effect.video.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.syrovio.xeffect.App;
import com.syrovio.xeffect.ui.main.AppExitAdActivity;
import com.cool.base.base.BaseSupportActivity;
import com.garnobex.incall.HandlerUtils;
import com.slightlysweetcam.youtuo.studio.R;

import lib.media.scan.MediaScanner;
import lib.effect.app.ui.dialog.ClickItem;
import lib.effect.app.ui.dialog.ItemClickListener;
import lib.effect.app.ui.dialog.SetCallShowDialog;
import lib.effect.app.render.media.ScanListener;
import ui.multitab.ActionTracker;
import lib.effect.app.stats.Statistics;
import lib.base.core.util.StatusBarUtils;
import lib.base.core.bus.RxBus;
import lib.base.ad.manager.common.helper.AdHelper;
import lib.base.ad.config.slot.AdIndex;
import lib.callshow.core.common.util.CallShowUtils;
import com.common.lib.util.LogUtil;
import lib.video.core.event.BusEvent;
import lib.video.core.store.CallShowVideoStore;
import lib.video.core.ad.RewardAdHelper;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class VideoPreViewActivity extends BaseSupportActivity implements View.OnClickListener, ItemClickListener {

    /**
     * Read from the key_action_type extra with a default of 0; 14 selects the sing_ event names,
     * 15 the face_ ones, and every other value, 0 included, the head_ or unprefixed ones.
     */
    public int actionType;
    public String filePath;
    /**
     * Set once a bus event with code 17 arrives; after that unlockAndSetCallShow skips the reward
     * ad for this instance even when AdHelper reports no global unlock.
     */
    public boolean unlocked = false;
    public VideoPreView videoPreView;
    public View maskWaitingLayout;

    public RewardAdHelper rewardAdHelper;

    /**
     * Timeout for the waiting mask: showWaitingMask posts it ten seconds out, and because it
     * passes false it also shows the network-failed toast.
     */
    public Runnable hideMaskTask = () -> hideWaitingMask(false);
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_preview_activity);
        StatusBarUtils.setTranslucent(this);
        StatusBarUtils.setDarkMode(this);
        actionType = getIntent().getIntExtra("key_action_type", 0);
        filePath = getIntent().getStringExtra("key_img_url");
        // One helper serves both buttons; the save path shows it with slot 21 and the call-show
        // path with slot 17.
        rewardAdHelper = RewardAdHelper.create(this, 55557, AdHelper.getAdUnitId(AdIndex.INDEX_REWARD_AD));
        videoPreView = findViewById(R.id.svv_video);
        maskWaitingLayout = findViewById(R.id.cl_mask_waiting_ad);
        findViewById(R.id.video_preview_save).setOnClickListener(this);
        findViewById(R.id.video_preview_setcallshow).setOnClickListener(this);
        findViewById(R.id.baby_tv_back).setOnClickListener(this::onClick);
        // Logs the finish-screen impression once per creation, with the event prefix chosen from
        // actionType.
        switch (actionType) {
            case 14:
                Statistics.INSTANCE.logEvent("sing_finish_f000");
                break;
            case 15:
                Statistics.INSTANCE.logEvent("face_finish_f000");
                break;
            default:
                Statistics.INSTANCE.logEvent("head_finish_f000");
                break;
        }
    }

    /**
     * If the app is already the default dialer, the chain continues at once with agreed false, so
     * no agree event is logged. Otherwise the vendor request (code 1) is tried, then the standard
     * one (code 2). The system settings screen (code 123) opens only if both return false, and
     * onActivityResult rechecks the role when it returns.
     */
    public final void ensureDefaultCallApp() {
        if (CallShowUtils.isDefaultDialerApp(this)) {
            handleDefaultDialerResult(false, true);
        } else if (!CallShowUtils.requestDefaultDialerVendor(this, 1)
                && !CallShowUtils.requestDefaultDialer(this, 2)) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivityForResult(intent, 123);
        }
    }

    @Override
    public void onItemClick(ClickItem clickItem, View view, int position) {

    }

    /**
     * The set-call-show and save buttons log the same per-type event name, with value 1 for
     * set-call-show and 2 for save.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_preview_setcallshow) {
            switch (actionType) {
                case 14:
                    Statistics.INSTANCE.logEventValue("sing_finish_a000", 1);
                    break;
                case 15:
                    Statistics.INSTANCE.logEventValue("face_finish_a000", 1);
                    break;
                default:
                    Statistics.INSTANCE.logEventValue("head_finish_a000", 1);
                    break;
            }
            unlockAndSetCallShow();
        } else if (v.getId() == R.id.video_preview_save) {
            // The set-call-show button is hidden only after a successful setAsCallShow, so these
            // extra events count saves made after the video was applied as call show.
            if (findViewById(R.id.video_preview_setcallshow).getVisibility() == View.GONE) {
                switch (actionType) {
                    case 14:
                        Statistics.INSTANCE.logEvent("sing_call_finish_a000");
                        break;
                    case 15:
                        Statistics.INSTANCE.logEvent("face_call_finish_a000");
                        break;
                    default:
                        Statistics.INSTANCE.logEvent("call_finish_a000");
                        break;
                }
            }
            switch (actionType) {
                case 14:
                    Statistics.INSTANCE.logEventValue("sing_finish_a000", 2);
                    break;
                case 15:
                    Statistics.INSTANCE.logEventValue("face_finish_a000", 2);
                    break;
                default:
                    Statistics.INSTANCE.logEventValue("head_finish_a000", 2);
                    break;
            }
            // With an ad ready, the save waits behind mask type 1. The second callback hides the
            // mask without a toast; the third hides it with the network-failed toast and then
            // saves. With no ad ready, the video is saved at once.
            if (AdHelper.isAdReady()) {
                showWaitingMask(1);
                rewardAdHelper.show(this, 21, () -> {}, ()  -> hideWaitingMask(true), () -> {
                    hideWaitingMask(false);
                    saveVideoToGallery();
                });
            } else {
                saveVideoToGallery();
            }
        } else if (v.getId() == R.id.baby_tv_back) {
            // The back button and onClose both leave through ActionTracker.
            ActionTracker.INSTANCE.back(this);
        }
    }

    @Override
    public void onClose() {
        ActionTracker.INSTANCE.back(this);
    }

    /**
     * Runs at most once per activity, because both the reward callback and a code-21 bus event can
     * reach it. It does not copy the file: it passes filePath to MediaScanner, whose listener only
     * logs, then logs the save event and opens AppExitAdActivity.
     */
    public final void saveVideoToGallery() {
        if (saved) {
            return;
        }
        saved = true;
        MediaScanner.scanFile(
                this,
                new File(filePath),
                null,
                new ScanListener() {
                    @Override
                    public void onScanCompleted(String s, Uri uri, int i) {
                        Log.e("onScanCompleted", "yes");
                    }
                }
        );
        switch (actionType) {
            case 14:
                Statistics.INSTANCE.logEvent("sing_save_f000");
                break;
            case 15:
                Statistics.INSTANCE.logEvent("face_save_f000");
                break;
            default:
                // Unlike the sing and face cases, the head variant is logged with a value of 2.
                Statistics.INSTANCE.logEventValue("head_save_f000", 2);
                break;
        }
        AppExitAdActivity.launch(App.instance.getContext(), 14, this);
    }

    /**
     * Set before the scan starts, so any later call to saveVideoToGallery returns early.
     */
    public boolean saved = false;

    /**
     * As a field initializer, the subscription starts when the activity object is constructed,
     * before onCreate, and lasts until onDestroy disposes it. observeOn delivers events on the
     * main thread, so the toast and dialer requests run on the UI thread.
     */
    public Disposable busSubscription = RxBus.get()
            .toObservable(BusEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<BusEvent>() {
                @Override
                public void accept(BusEvent event) throws Exception {
                    int code = event.code;
                    // Code 17, the same number as the call-show ad slot, shows the unlock toast,
                    // starts the dialer chain and marks this instance unlocked. Code 21, the save
                    // slot's number, saves the video.
                    if (code == 17) {
                        CallShowUtils.showToast(getString(R.string.toast_unlock_success), 2000);
                        ensureDefaultCallApp();
                        unlocked = true;
                    } else if (code == 21) {
                        saveVideoToGallery();
                    }
                }
            });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mediaPlayer and playerState are static on VideoPreView and shared by every instance.
        // Teardown returns them to no player and state 0, so the next preview starts fresh.
        videoPreView.preparedListener = null;
        try {
            // stop is called only in states 3 or 4. A failure is logged, and the finally block
            // still resets and releases the player.
            if ((VideoPreView.playerState == 3
                    || VideoPreView.playerState == 4)
                    && VideoPreView.mediaPlayer != null) {
                VideoPreView.mediaPlayer.stop();
            }
        } catch (Exception e) {
            LogUtil.error("SmallVideo", "销毁播放器过程错误 : " + e.getMessage());
        } finally {
            if (VideoPreView.mediaPlayer != null) {
                VideoPreView.mediaPlayer.reset();
                VideoPreView.mediaPlayer.release();
            }
            VideoPreView.mediaPlayer = null;
            videoPreView.completionListener = null;
            videoPreView.frameListener = null;
            VideoPreView.playerState = 0;
        }
        // Disposing here stops bus events from calling into this activity after it is destroyed.
        busSubscription.dispose();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For code 1 (vendor dialer request), success continues the chain; any other result
        // retries with the standard request under code 2. Code 2 passes its result straight
        // through. Code 123 ignores resultCode and rechecks the dialer role.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                handleDefaultDialerResult(true, true);
            } else {
                CallShowUtils.requestDefaultDialer(this, 2);
            }
        } else if (requestCode == 2) {
            handleDefaultDialerResult(true, resultCode == RESULT_OK);
        } else if (requestCode == 123) {
            LogUtil.d("VideoPreViewActivity", "跳转设置页返回，检查是否是默认应用");
            if (CallShowUtils.isDefaultDialerApp(this)) {
                LogUtil.d("VideoPreViewActivity", "跳转设置页返回，当前已经是默认应用，继续走设置逻辑");
                handleDefaultDialerResult(true, true);
            } else {
                handleDefaultDialerResult(false, false);
            }
        }
    }

    /**
     * When isDefault is true the chain moves on to contacts permission, and agreed only controls the
     * agree event. When isDefault is false only the dial-setting error toast is shown.
     */
    public final void handleDefaultDialerResult(boolean agreed, boolean isDefault) {
        if (isDefault) {
            handleContactsPermission(true);
            if (agreed) {
                AdHelper.logEvent("callshow_defaultcallapp_agree");
            }
        } else {
            CallShowUtils.showToast(getResources().getString(R.string.toast_error_setting_dial, getResources().getString(R.string.flavors_app_name)),2000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the preview reloads filePath and loops each time the activity
        // becomes visible; errors are only printed.
        try {
            videoPreView.setLooping(true);
            videoPreView.setVideoUrl(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Paired with onStart, this pauses playback whenever the activity stops being visible.
            videoPreView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ad is skipped when AdHelper reports a global unlock or a code-17 event has set unlocked.
     * Otherwise, with an ad ready, mask type 2 is shown and the ad runs on slot 17. Its first
     * callback hides the mask quietly; its third hides it with the network-failed toast and
     * continues to the dialer chain. With no ad ready the chain starts at once, and unlocked stays
     * false.
     */
    public final synchronized void unlockAndSetCallShow() {
        if (AdHelper.isUnlocked() || unlocked) {
            ensureDefaultCallApp();
        } else {
            if (AdHelper.isAdReady()) {
                showWaitingMask(2);
                rewardAdHelper.show(this, 17, () -> hideWaitingMask(true), () -> {}, () -> {
                    hideWaitingMask(false);
                    ensureDefaultCallApp();
                });
            } else {
                ensureDefaultCallApp();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request code resumes its step with needRequest false, so a denied permission is not
        // requested again; the step then continues or shows its error.
        if (requestCode == 3) {
            handleContactsPermission(false);
        } else if (requestCode == 4) {
            handleStoragePermission(false);
        } else if (requestCode == 5) {
            setAsCallShow(false);
        }
    }

    /**
     * Step two of the chain. After the code-3 request it continues to storage whether or not
     * contacts was granted, logging the agree event only if it was. With needRequest true and the
     * permission already present, it continues without logging.
     */
    public final void handleContactsPermission(boolean needRequest) {
        boolean hasPermission = CallShowUtils.hasContactsPermission(this, true);
        if (!hasPermission && needRequest) {
            CallShowUtils.requestContactsPermission(this, 3);
        } else {
            handleStoragePermission(true);
            if (hasPermission && !needRequest) {
                AdHelper.logEvent("callshow_contact_agree");
            }
        }
    }

    /**
     * Step three. A missing permission is requested once under code 4. On return, a denial ends
     * the chain with the external-storage error toast, and a grant moves on to setAsCallShow.
     */
    public final void handleStoragePermission(boolean needRequest) {
        boolean hasPermission = CallShowUtils.hasStoragePermission(this);
        if (!hasPermission && needRequest) {
            CallShowUtils.requestStoragePermission(this, 4);
        } else {
            if (hasPermission) {
                setAsCallShow(true);
            } else {
                CallShowUtils.showToast(getResources().getString(R.string.toast_error_setting_external_storage, getResources().getString(R.string.flavors_app_name)),2000);
            }
        }
    }

    /**
     * Applies the video as call show once the write-settings permission is granted.
     * @param needRequest true to request the permission when it is missing; false when returning from that request
     */
    public final void setAsCallShow(boolean needRequest) {
        boolean hasPermission = CallShowUtils.hasWriteSettingsPermission(this);
        if (!hasPermission && needRequest) {
            CallShowUtils.requestWriteSettingsPermission(this, 5);
        } else {
            // Logs the changesystemsetting agree event only on the pass after the code-5 request,
            // and only if the permission was granted.
            boolean fromRequest = !needRequest;
            if (hasPermission) {
                // result holds the outcome: 0 applied, 1 not default dialer, 2 file missing, 3
                // null Uri, 4 setRingtone failed. Cases 2 to 4 toast their msg resource; case 1
                // uses a text formatted with the app name.
                int result;
                int msg;
                // The dialer role is checked again here rather than assumed from the first step.
                if (!CallShowUtils.isDefaultDialerApp(this)) {
                    msg = R.string.toast_error_setting_dial;
                    result = 1;
                } else {
                    File file = new File(filePath);
                    if (file.exists()) {
                        //file exists

                        Uri uri = Uri.parse(filePath);
                        if (uri != null) {
                            //uri not null
                            boolean isSet = CallShowUtils.setRingtone(this, uri);
                            if (isSet) {
                                // On success a VideoItem is stored with a current-millisecond id
                                // and filePath as both path and previewPath.
                                CallShowVideoStore.VideoItem callShowVideoItem = new CallShowVideoStore.VideoItem();
                                callShowVideoItem.id = String.valueOf(System.currentTimeMillis());
                                callShowVideoItem.path = filePath;
                                callShowVideoItem.previewPath = filePath;
                                CallShowVideoStore.getInstance(this).insert(callShowVideoItem);
                                msg = R.string.toast_setting_success;
                                result = 0;
                            } else {
                                msg = R.string.toast_set_ringtone_failed;
                                result = 4;
                            }
                        } else {
                            msg = R.string.toast_save_file_failed;
                            result = 3;
                        }
                    } else {
                        msg = R.string.toast_downloading;
                        result = 2;
                    }
                }
                if (result == 1)
                    CallShowUtils.showToast(getResources().getString(R.string.toast_error_setting_dial, getResources().getString(R.string.flavors_app_name)),2000);
                else if (result == 0) {
                    SetCallShowDialog settingDialog = new SetCallShowDialog();
                    settingDialog.setMessage("设置成功");
                    settingDialog.show(this);
                    // Hiding this button is what switches later save clicks to the call_finish
                    // events in onClick.
                    findViewById(R.id.video_preview_setcallshow).setVisibility(View.GONE);
                    switch (actionType) {
                        case 14:
                            Statistics.INSTANCE.logEvent("sing_call_set_suc");
                            break;
                        case 15:
                            Statistics.INSTANCE.logEvent("face_call_set_suc");
                            break;
                        default:
                            Statistics.INSTANCE.logEvent("call_set_suc");
                            break;
                    }
                } else if (msg > 0)
                    CallShowUtils.showToast(getString(msg), 2000);
                if (fromRequest) {
                    AdHelper.logEvent("callshow_changesystemsetting_agree");
                }
            } else {
                // Reached only on the pass after the request, since a missing permission with
                // needRequest true is requested instead.
                CallShowUtils.showToast(getString(R.string.toast_error_setting_write_system), 2000);
            }
        }
    }


    /**
     * Type 1 is the save mask with the Lottie loader and fixed texts; any other value gives the
     * call-show mask with a frame animation. Either way any pending timeout is replaced, so only
     * the latest ten-second timer can hide the mask.
     */
    public final void showWaitingMask(int type) {
        // Skips UI work once the activity is finishing, since an ad callback or the timer can
        // still arrive.
        if (isFinishing()) {
            return;
        }
        maskWaitingLayout.setVisibility(View.VISIBLE);
        if (type == 1) {
            LottieAnimationView progressBar = maskWaitingLayout.findViewById(R.id.video_unlock_loading);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.playAnimation();
            maskWaitingLayout.findViewById(R.id.iv_mask_anim).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_mask_setting)).setText("视频转存中");
            ((TextView) findViewById(R.id.tv_mask_tips)).setText("视频结束即可保存成功");
        } else {
            ImageView progressBar = maskWaitingLayout.findViewById(R.id.iv_mask_anim);
            CallShowUtils.startFrameAnimation(R.drawable.anim_setting, progressBar);
            maskWaitingLayout.findViewById(R.id.video_unlock_loading).setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_mask_setting)).setText(R.string.call_show_setting);
            ((TextView) findViewById(R.id.tv_mask_tips)).setText(R.string.watch_video);
        }
        HandlerUtils.remove(hideMaskTask);
        HandlerUtils.postDelayed(hideMaskTask, 1000 * 10);
    }

    /**
     * With isDelay true the mask is hidden quietly. With false, which the timeout and the third ad
     * callback pass, it also shows the network-failed toast.
     */
    public final void hideWaitingMask(boolean isDelay) {
        if (isFinishing()) {
            return;
        }
        maskWaitingLayout.setVisibility(View.GONE);
        ImageView progressBar = maskWaitingLayout.findViewById(R.id.iv_mask_anim);
        // Clearing the image removes the drawable the view held, including the frame animation
        // started for mask type 2.
        progressBar.setImageBitmap(null);
        // Cancels the pending timeout so it does not fire after the mask is already hidden.
        HandlerUtils.remove(hideMaskTask);
        if (!isDelay) {
            CallShowUtils.showToast(getString(R.string.network_failed), 2000);
        }
    }
}
