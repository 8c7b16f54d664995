/*
 * Lets the user look up basic barcode info, taking codes from a device scanner, a camera decoder
 * or typed input. initScanner tries the device scanner first; if it opens, the camera preview and
 * flashlight button are hidden, the text field is shown and a thread polls the trigger key. If it
 * throws a RuntimeException, scanner stays null and the screen runs in camera mode with a toolbar
 * toggle. Every code goes through putScanCode to the view model, and the observed result either
 * opens BarcodeBasicInfoFragment or shows a toast. Each lifecycle method branches on whether
 * scanner is null, so initScanner has to run in onCreate, before onStart.
 */
package com.biz.sjf.shuijingfangdms.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.biz.qrcode.core.QRCodeView;

import com.biz.base.BaseLiveDataActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.event.TraceabilityInfoEvent;
import com.biz.sjf.shuijingfangdms.fragment.home.BarcodeBasicInfoFragment;
import com.biz.sjf.shuijingfangdms.viewmodel.TraceabilityInfoViewModel;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.RxUtil;
import com.biz.util.ToastUtils;
import com.biz.utils.StatusBarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.seuic.scanner.Scanner;
import com.seuic.scanner.ScannerFactory;
import com.seuic.scanner.ScannerKey;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 条形码基础信息查询
 */
public class BarcodeInfoQueryActivity extends BaseLiveDataActivity<TraceabilityInfoViewModel> implements QRCodeView.Delegate {
    private QRCodeView mQRCodeView;
    private EditText mEdBarcode;
    /**
     * Flips on each flashlight click and decides whether that click opens or closes the light.
     */
    private boolean isOpenFlash = false;
    /**
     * Camera-mode toggle state; starts true because onStart opens the camera.
     */
    private boolean isOpenCamera = true;
    /**
     * Non-null only when the device scanner opened without a RuntimeException; null selects camera
     * mode everywhere below.
     */
    private Scanner scanner;
    /**
     * Key-watch loop built in initScanner; it is only assigned in scanner mode, so every thread
     * started from it is guarded by scanner != null.
     */
    private Runnable mRunnable;
    /**
     * Current key-watch thread; set to null in onPause so that onResume or error can start a fresh
     * one.
     */
    private Thread mThread;

    /**
     * 条形码
     */
    private String barCode;

    @Subscribe
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel(TraceabilityInfoViewModel.class, false, true);
        // Registered here and unregistered in onDestroy so that onMessageEvent receives
        // TraceabilityInfoEvent posts.
        EventBus.getDefault().register(this);
        setContentView(R.layout.home_traceability_scan_activity);
        // The status bar styling is applied only when the API level is exactly 26.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            StatusBarUtils.setStatusBar(this, true, getColor(R.color.white), true);
        }
        mToolbar.setTitle(R.string.barcode_info_query_title);
        // initView must come before initScanner, which changes the visibility of mEdBarcode and
        // mQRCodeView and so needs them already found.
        initView();
        initScanner();

        // Camera permission is requested even in scanner mode, and the granted flag is ignored.
        getRxPermission().request(Manifest.permission.CAMERA)
                .subscribe(aBoolean -> {
                });

        // Every barcode query result arrives here and first hides the progress that putScanCode
        // showed. A null entity or an empty Date list only shows a toast, opens no detail screen
        // and, in camera mode, resumes spotting.
        mViewModel.getBarcodeInfo().observe(this, entity -> {
            setProgressVisible(false);
            if (entity == null || !Lists.isNotEmpty(entity.Date)) {
                ToastUtils.showLong(this, R.string.common_data_is_null);
                if (scanner == null) {
                    mQRCodeView.startSpot();
                }
                return;
            }
            // The non-empty entity travels under the KEY_INFO extra to the detail fragment opened
            // through startParentActivity.
            IntentBuilder.Builder().putExtra("KEY_INFO", entity)
                    .startParentActivity(this, BarcodeBasicInfoFragment.class);
        });
    }


    @Override
    public void error(String error) {
        // After a failed query the input source is brought back: a new key-watch thread if none is
        // running, or camera spotting in camera mode.
        super.error(error);
        if (scanner != null && mThread == null) {
            mThread = new Thread(mRunnable);
            mThread.start();
        }
        if (scanner == null) {
            mQRCodeView.startSpot();
        }
    }


    private void initView() {
        mQRCodeView = findViewById(R.id.zbarView);
        mQRCodeView.setDelegate(this);
        mEdBarcode = findViewById(R.id.etBarcode);
        mEdBarcode.setOnKeyListener((v, keyCode, event) -> {
            // Only key up submits, so one Enter or Search press sends once; the key is consumed
            // even when the field is empty.
            if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)
                    && event.getAction() == KeyEvent.ACTION_UP) {
                String code = mEdBarcode.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    // Newlines are stripped, e.g. "ABC\n" becomes "ABC"; both manual paths pass
                    // source 1, while scanner and camera results pass 0.
                    putScanCode(code.replaceAll("\n", ""), 1);
                    mEdBarcode.setText("");
                }
                return true;
            }
            return false;
        });
        RxUtil.click(findViewById(R.id.ivFlashlight)).subscribe(aVoid -> {
            isOpenFlash = !isOpenFlash;
            if (isOpenFlash) {
                mQRCodeView.openFlashlight();
            } else {
                mQRCodeView.closeFlashlight();
            }
        });
        RxUtil.click(findViewById(R.id.tvCommit)).subscribe(aVoid -> {
            String code = mEdBarcode.getText().toString();
            if (!TextUtils.isEmpty(code)) {
                putScanCode(code.replaceAll("\n", ""), 1);
                mEdBarcode.setText("");
            } else {
                ToastUtils.showLong(this, "请扫码或填写输入码");
            }
        });
    }

    private void initScanner() {
        try {
            // Any RuntimeException from these four calls jumps to the catch, which switches the
            // screen to camera mode.
            scanner = ScannerFactory.getScanner(this);
            scanner.open();
            scanner.enable();
            scanner.startScan();
            //设置解码结果监听器
            scanner.setDecodeInfoCallBack(decodeInfo -> {
                putScanCode(decodeInfo.barcode, 0);
            });
            // Scanner mode shows the text field and hides the camera preview and flashlight
            // button.
            mEdBarcode.setVisibility(View.VISIBLE);
            mQRCodeView.setVisibility(View.GONE);
            findViewById(R.id.ivFlashlight).setVisibility(View.GONE);

            // Polls the scan trigger key until the thread is interrupted. A value of 1 starts a
            // scan and 0 stops it; negative values mean no change. Polling runs only if
            // ScannerKey.open() returned a non-negative value.
            mRunnable = () -> {
                int open = ScannerKey.open();// IO 初始化
                if (open > -1) {// IO 初始化成功
                    while (!Thread.currentThread().isInterrupted()) {
                        int keyEvent = ScannerKey.getKeyEvent();// 获取IO 口发生变化的回调
                        if (keyEvent > -1) {// 当IO 口发生变化时，即发生按下或者弹起事件
                            switch (keyEvent) {
                                case 1:
                                    scanner.startScan();//打开扫描
                                    break;
                                case 0:
                                    scanner.stopScan();//关闭扫描
                                    break;
                            }
                        }
                    }
                }
            };

            // The first key-watch thread starts here; onPause interrupts it and onResume replaces
            // it.
            mThread = new Thread(mRunnable);
            mThread.start();

        } catch (RuntimeException e) {
            // A scanner that opened before the failure is closed and nulled, so every later check
            // takes camera mode.
            if (scanner != null) {
                scanner.close();
                scanner = null;
            }
            // The toggle listener below addresses this item as index 0 of the menu.
            mToolbar.getMenu().add(R.string.scan_code_close_camera).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mToolbar.setOnMenuItemClickListener(item -> {
                // Turning the camera off stops preview and spotting and hides the frame; turning
                // it on restarts both and shows the frame.
                if (isOpenCamera) {
                    mToolbar.getMenu().getItem(0).setTitle(R.string.scan_code_open_camera);
                    mQRCodeView.setVisibility(View.GONE);
                    mQRCodeView.stopCamera();
                    mQRCodeView.stopSpotAndHiddenRect();
                    isOpenCamera = false;
                } else {
                    mToolbar.getMenu().getItem(0).setTitle(R.string.scan_code_close_camera);
                    mQRCodeView.setVisibility(View.VISIBLE);
                    mQRCodeView.startCamera();
                    mQRCodeView.startSpotAndShowRect();
                    isOpenCamera = true;
                }
                return false;
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause stops the key-watch thread and sets mThread to null, so each resume starts a
        // new one. In camera mode spotting is restarted instead.
        if (scanner != null && mThread == null) {
            mThread = new Thread(mRunnable);
            mThread.start();
        }
        if (scanner == null) {
            mQRCodeView.startSpot();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Interrupting ends the polling loop at its next isInterrupted check; mThread is cleared
        // whether or not a thread existed.
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // In camera mode the camera, scan frame and spotting restart on every start, pairing with
        // stopCamera in onStop.
        if (scanner == null) {
            mQRCodeView.startCamera();
            mQRCodeView.showScanRect();
            mQRCodeView.startSpot();
        }
    }

    @Override
    protected void onStop() {
        if (scanner == null) {
            mQRCodeView.stopCamera();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Camera teardown happens only in camera mode; in scanner mode the decode callback is
        // cleared, then the scanner and key IO are closed.
        if (scanner == null) {
            mQRCodeView.onDestroy();
        }
        EventBus.getDefault().unregister(this);
        if (scanner != null) {
            scanner.setDecodeInfoCallBack(null);//解注册解码结果监听
            scanner.close();//关闭扫描设备
            ScannerKey.close();// 关闭IO 口
            mThread = null;
        }
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        LogUtils.e(getClass().getSimpleName(), "result:" + result);
        // Spotting stops before the query so the same code is not sent repeatedly; it restarts on
        // an empty result, on error or on resume.
        mQRCodeView.stopSpot();
        putScanCode(result, 0);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // 这里是通过修改提示文案来展示环境是否过暗的状态
        String tipText = mQRCodeView.getScanBoxView().getTipText();
        // With tip "Align code", darkness makes it "Align code\n环境过暗，请打开闪光灯" once, since the
        // contains check blocks a second append; brightness cuts from the suffix on, restoring
        // "Align code".
        if (isDark) {
            if (!tipText.contains("\n环境过暗，请打开闪光灯")) {
                tipText = tipText + "\n环境过暗，请打开闪光灯";
                mQRCodeView.getScanBoxView().setTipText(tipText);
            }
        } else {
            if (tipText.contains("\n环境过暗，请打开闪光灯")) {
                String finalTipText = tipText.substring(0, tipText.indexOf("\n环境过暗，请打开闪光灯"));
                mQRCodeView.getScanBoxView().setTipText(finalTipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtils.showLong(getActivity(), R.string.scan_code_open_erro);
    }

    private void putScanCode(String code, int source) {
        // The view model does the lookup and posts to getBarcodeInfo, whose observer hides this
        // progress again.
        setProgressVisible(true);
        barCode = code;
        mViewModel.getBarcodeBasicInfo(code, source);
    }

    /**
     * 扫码成功后，如果查询不到数据，就关闭本界面
     */
    @Subscribe
    public void onMessageEvent(TraceabilityInfoEvent event) {
        // Only an event carrying a null entity closes the screen; a null event or one with data is
        // ignored.
        if (event != null) {
            if (event.getTraceabilityInfoEntity() == null) {
                finish();
            }
        }
    }
}
