/*
 * Looks up traceability information for a scanned code and plays a sound for each lookup result.
 * Codes come from a hardware scanner head when one opens, otherwise from a camera QR view, plus
 * gallery images, manual entry and the commit button. Every source funnels into putScanCode, which
 * sends nothing until a city is known and otherwise passes the code with the address to the view
 * model. The observer on the result either posts a sticky event and opens the info screen, or
 * restarts recognition. Whether scanner is null picks the mode in every lifecycle method, and a
 * key-polling thread is stopped in onPause and restarted in onResume.
 */
package com.biz.sjf.shuijingfangdms.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.biz.qrcode.core.QRCodeView;

import com.biz.base.BaseLiveDataActivity;
import com.biz.base.FragmentParentActivity;
import com.biz.location.QueryLocUtil;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.event.TraceabilityInfoEvent;
import com.biz.sjf.shuijingfangdms.fragment.home.TraceabilityInfoFragment;
import com.biz.sjf.shuijingfangdms.fragment.home.TraceabilityScanListFragment;
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils;
import com.biz.sjf.shuijingfangdms.viewmodel.TraceabilityInfoViewModel;
import com.biz.util.IntentBuilder;
import com.biz.util.PhotoUtil;
import com.biz.util.RxUtil;
import com.biz.util.ToastUtils;
import com.biz.util.Utils;
import com.biz.utils.StatusBarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.seuic.scanner.Scanner;
import com.seuic.scanner.ScannerFactory;
import com.seuic.scanner.ScannerKey;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Implements QRCodeView.Delegate so camera and gallery decodes both arrive in onScanQRCodeSuccess.
 */
public class TraceabilityScanActivity extends BaseLiveDataActivity<TraceabilityInfoViewModel> implements QRCodeView.Delegate {

    private QRCodeView mQRCodeView;
    private boolean isOpenFlash = false;
    private TextView selectPicture;
    /**
     * Non-null only when the hardware scanner opened without throwing; each later null check
     * treats null as camera mode.
     */
    private Scanner scanner;
    /**
     * Null means no key-polling thread is running; onPause resets it so onResume and the failure
     * path can start a fresh one.
     */
    private Thread mThread;
    private EditText mEdBarcode;
    /**
     * Assigned only in hardware mode, so it is only used behind a scanner != null check.
     */
    private Runnable mRunnable;
    private SoundPool soundPool;
    private String address;
    /**
     * Filled by the location callback; an empty value makes putScanCode refuse to send.
     */
    private String addressCity;
    /**
     * Last code sent, kept so the observer can attach it to the returned entity.
     */
    private String barCode;
    /**
     * Sound IDs from SoundPool.load; they stay 0 if initSound fails, and playSound then does
     * nothing because soundPool is null.
     */
    private int mp3Success;
    private int mp3Exception;
    private int mp3Fail;

    @Override
    @Subscribe
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel(TraceabilityInfoViewModel.class, false, true);
        initSound();
        EventBus.getDefault().register(this);
        setContentView(R.layout.home_traceability_scan_activity);
        // The status bar is styled only on API 26 exactly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            StatusBarUtils.setStatusBar(this,true,getColor(R.color.white),true);
        }
        setToolbarRightText(R.string.scan_code_out_history_data);
        mToolbar.setTitle(R.string.traceability_scan_title);
        initView();
        initScanner();
        getRxPermission().request(Manifest.permission.CAMERA)
                .subscribe(granted -> {

                });
        // Denying location closes the screen, because a lookup cannot be sent without a city.
        getRxPermission().request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {
                    if (!granted) {
                        showToast("请先打开GPS定位");
                        finish();
                    } else {
                        getAddress();
                    }
                });
        // Each response hides the progress indicator shown by putScanCode.
        mViewModel.getTraceabilityInfoEntity().observe(this, json -> {
            setProgressVisible(false);
            if (json.isOk()) {//请求成功
                if (json.data != null) {
                    playSound(mp3Success);
                    // The entity is stamped with the code and address before posting, so the info
                    // screen receives them with the data.
                    json.data.setBarCode(barCode);
                    json.data.setAddress(address);
                    json.data.setAddressCity(addressCity);
                    // Posted sticky so TraceabilityInfoFragment, started next, still gets the
                    // event after it registers.
                    EventBus.getDefault().postSticky(new TraceabilityInfoEvent(json.data));
                    FragmentParentActivity.startActivity(this, TraceabilityInfoFragment.class);
                } else {//未请求到数据
                    playSound(mp3Exception);
                    ToastUtils.showLong(this, R.string.common_data_is_null);
                    // In camera mode spotting was stopped in onScanQRCodeSuccess, so it must be
                    // restarted here or scanning would stay frozen.
                    if (scanner == null)
                        mQRCodeView.startSpot(); // 开始识别
                }
            } else {
                playSound(mp3Fail);
                error(json.msg);
                // On failure in hardware mode, a key thread is started only if none is running.
                if (scanner != null && mThread == null) {
                    mThread = new Thread(mRunnable);
                    mThread.start();
                }
                if (scanner == null)
                    mQRCodeView.startSpot(); // 开始识别
            }
        });
    }

    @Override
    protected void onToolbarRightClicked() {
        IntentBuilder.Builder().startParentActivity(getActivity(), TraceabilityScanListFragment.class);
    }

    private void initView() {
        mQRCodeView = findViewById(R.id.zbarView);
        selectPicture = findViewById(R.id.selectPicture);
        mQRCodeView.setDelegate(this);
        mEdBarcode = findViewById(R.id.etBarcode);
        // Only the ACTION_UP of Enter or Search submits; the down event returns false. Newlines
        // are stripped, so "ABC\n" is sent as "ABC", and the field is cleared.
        mEdBarcode.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    String code = mEdBarcode.getText().toString();
                    if (!TextUtils.isEmpty(code)) {
                        putScanCode(code.replaceAll("\n", ""));
                        mEdBarcode.setText("");
                    }
                    return true;
                }
            }
            return false;
        });
        RxUtil.click(findViewById(R.id.ivFlashlight))
                .subscribe(o -> {
                    // Flash state is tracked only by this flag and is not read back from the
                    // camera.
                    isOpenFlash = !isOpenFlash;
                    if (isOpenFlash) {
                        mQRCodeView.openFlashlight(); // 打开闪光灯
                    } else {
                        mQRCodeView.closeFlashlight(); // 关闭闪光灯
                    }
                });
        findViewById(R.id.selectPicture).setVisibility(View.VISIBLE);
        RxUtil.click(findViewById(R.id.selectPicture))
                .subscribe(o -> PhotoUtil.gallery(this));
        // Same handling as pressing Enter in the field.
        RxUtil.click(findViewById(R.id.tvCommit)).subscribe(o -> {
            String code = mEdBarcode.getText().toString();
            if (!TextUtils.isEmpty(code)) {
                putScanCode(code.replaceAll("\n", ""));
                mEdBarcode.setText("");
            }
        });
    }

    /**
     * Any RuntimeException during setup falls back to camera mode. The scanner is closed and
     * nulled, and the views keep their camera layout because the visibility changes are skipped.
     */
    private void initScanner() {
        try {
            scanner = ScannerFactory.getScanner(this);
            scanner.open();
            scanner.enable();
            scanner.startScan();
            // Hardware decodes go straight to putScanCode, without the stopSpot step used in
            // camera mode.
            scanner.setDecodeInfoCallBack(decodeInfo -> {
                putScanCode(decodeInfo.barcode);
            });
            mEdBarcode.setVisibility(View.VISIBLE);
            mQRCodeView.setVisibility(View.GONE);
            findViewById(R.id.ivFlashlight).setVisibility(View.GONE);
            // Reads the physical scan key until the thread is interrupted: event 0 stops scanning
            // and event 1 starts it. Negative values are ignored, and nothing runs if the key
            // device fails to open.
            mRunnable = () -> {
                int open = ScannerKey.open();
                if (open > -1) {
                    // Polls in a tight loop; the interrupt from onPause is what ends it.
                    while (!Thread.currentThread().isInterrupted()) {
                        int keyEvent = ScannerKey.getKeyEvent();
                        if (keyEvent > -1) {
                            switch (keyEvent) {
                                case 0:
                                    scanner.stopScan();//停止本地扫描
                                    break;
                                case 1:
                                    scanner.startScan();//启动本地扫描
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            };
            // Starting the first thread here means the first onResume sees mThread set and does
            // not start a second one.
            mThread = new Thread(mRunnable);
            mThread.start();
        } catch (RuntimeException e) {
            // 无硬件扫描头时使用摄像头扫码
            if (scanner != null) {
                scanner.close();
                scanner = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PhotoUtil.REQUEST_GALLERY && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (uri == null) return;
            // Luban skips compressing images of 120 KB or less.
            Luban.with(getActivity()).load(PhotoUtil.getPath(getActivity(), uri))
                    .ignoreBy(120).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                    setProgressVisible(true);
                }

                @Override
                public void onSuccess(File file) {
                    setProgressVisible(false);
                    // If the compressed file is missing, or compression fails in onError, the
                    // original path is decoded instead.
                    if (file.exists())
                        handleQrCodePic(file.getPath());
                    else
                        handleQrCodePic(PhotoUtil.getPath(getActivity(), uri));
                }

                @Override
                public void onError(Throwable e) {
                    setProgressVisible(false);
                    handleQrCodePic(PhotoUtil.getPath(getActivity(), uri));
                }
            }).launch();
        }
    }

    private void handleQrCodePic(String path) {
        // The decode result comes back through onScanQRCodeSuccess.
        mQRCodeView.decodeQRCode(path);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause stops the reader thread and nulls mThread, so a new one is started on each
        // resume.
        if (scanner != null && mThread == null) {
            mThread = new Thread(mRunnable);
            mThread.start();
        }
        if (scanner == null)
            mQRCodeView.startSpot(); // 开始识别
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The runnable checks the interrupted flag, so this ends its loop.
        if (mThread != null)
            mThread.interrupt();
        mThread = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 开始摄像头预览
        if (scanner == null) {
            mQRCodeView.startCamera();
            mQRCodeView.showScanRect();
            mQRCodeView.startSpot(); // 开始识别
        }
    }

    @Override
    protected void onStop() {
        // Called before super.onStop so the camera is released while the activity is still
        // stopping.
        if (scanner == null)
            mQRCodeView.stopCamera(); // 关闭摄像头预览
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (scanner == null)
            mQRCodeView.onDestroy(); // 销毁二维码扫描控件
        if (soundPool != null)
            soundPool.release();
        EventBus.getDefault().unregister(this);
        // The callback is removed before close so no decode reaches putScanCode during teardown,
        // and the key device is closed last.
        if (scanner != null) {
            scanner.setDecodeInfoCallBack(null);//移除扫码回调
            scanner.close();//关闭扫描
            ScannerKey.close();//释放扫码键
            mThread = null;
        }
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        LogUtils.e(getClass().getSimpleName(), "result:" + result);
        // Spotting stops so the same code is not recognised again while the request is pending;
        // the empty and failure paths restart it, and onResume restarts it after the info screen
        // closes.
        mQRCodeView.stopSpot();
        putScanCode(result);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtils.showLong(getActivity(), R.string.scan_code_open_erro);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // The darkness tip is appended once and removed by cutting at its index. For example,
        // "Align code" becomes "Align code\n环境过暗，请打开闪光灯" and is cut back to "Align code". Any text
        // after the tip is dropped as well.
        String tipText = mQRCodeView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mQRCodeView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mQRCodeView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    private void putScanCode(String barCode) {
        // Without a city no request is sent and this code is dropped. Location is queried again
        // and, in camera mode, recognition restarts, so the user has to scan again.
        if (TextUtils.isEmpty(addressCity)) {
            getAddress();
            if (scanner == null) {
                mQRCodeView.startCamera();
                mQRCodeView.startSpot();
            }
            ToastUtils.showLong(getActivity(), R.string.login_open_location_prompt);
            return;
        }
        setProgressVisible(true);
        // Saved here because the observer reads it when the response arrives.
        this.barCode = barCode;
        mViewModel.getTraceabilityInfo(barCode, address, addressCity);
    }

    @Subscribe
    public void onMessageEvent(TraceabilityInfoEvent event) {
        if (event != null)
            if (event.getTraceabilityInfoEntity() == null)
                finish();
    }

    private void getAddress() {
        // A query runs only while either field is empty, so repeated calls after both are known do
        // nothing.
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(addressCity)) {
            QueryLocUtil.getInstance(getActivity()).queryLoc(location -> {
                // The callback can fire several times. Updates stop once an address string
                // arrives, even if the city is still empty.
                if (location != null) {
                    addressCity = location.getCity();
                    address = location.getAddrStr();
                }
                if (!TextUtils.isEmpty(address))
                    QueryLocUtil.getInstance(getActivity()).stop();
            });
            if (!Utils.isOpen(getActivity())) {
                // The dialog cannot be dismissed by touching outside or pressing back. Cancel
                // closes the screen, and confirm calls Utils.openGPS.
                Dialog dialog = HeroDialogUtils.showMessageDialog(this,
                        getString(R.string.login_open_location_title),
                        getString(R.string.login_open_location_content),
                        getString(R.string.common_cancel),
                        getString(R.string.common_confirm),
                        o -> finish(),
                        o -> Utils.openGPS(this));
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
        }
    }

    @SuppressLint("NewApi")
    private void initSound() {
        try {
            // SoundPool.Builder needs API 21. If the class is missing, the caught error leaves
            // soundPool null.
            soundPool = new SoundPool.Builder().build();
            mp3Success = soundPool.load(this, R.raw.scan_code_success, 1);
            mp3Exception = soundPool.load(this, R.raw.scan_code_exceptions, 1);
            mp3Fail = soundPool.load(this, R.raw.scan_code_fail, 1);
        } catch (NoClassDefFoundError e) {

        }
    }

    private void playSound(int id) {
        // Plays at half volume on both channels, priority 0, no loop, normal rate.
        if (soundPool != null)
            soundPool.play(id, 0.5f, 0.5f, 0, 0, 1);
    }
}
