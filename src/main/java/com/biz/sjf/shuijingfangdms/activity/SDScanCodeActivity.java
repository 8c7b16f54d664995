/*
 * Runs a warehouse-entry scan screen that sends each scanned code to the view model for a barcode
 * check and, on success, opens the in-storage detail screen with the codes that come back. Codes
 * can arrive in three ways: a hardware scanner from ScannerFactory, the camera QRCodeView if that
 * scanner fails to open, or key events in a hidden EditText. All three pass through putScanCode.
 * It will not send a code until BDLocationHelper has supplied coordinates, and the shared isScan
 * flag stops a second code from being sent while a check is running. Box and case counters change
 * on each successful check and on EventBus events from other screens.
 */
package com.biz.sjf.shuijingfangdms.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.biz.qrcode.core.QRCodeView;

import com.biz.base.BaseLiveDataActivity;
import com.biz.location.Attendance;
import com.biz.location.BDLocationHelper;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.event.DeleteIncompleteTaskEvent;
import com.biz.sjf.shuijingfangdms.event.SDInStorageSaveEvent;
import com.biz.sjf.shuijingfangdms.fragment.home.SDInStorageDetailFragment;
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils;
import com.biz.sjf.shuijingfangdms.utils.PhoneUtils;
import com.biz.sjf.shuijingfangdms.viewmodel.SDSiginViewModel;
import com.biz.util.GsonUtil;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.LogUtil;
import com.biz.util.RxUtil;
import com.biz.util.ToastUtils;
import com.biz.utils.StatusBarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.seuic.scanner.Scanner;
import com.seuic.scanner.ScannerFactory;
import com.seuic.scanner.ScannerKey;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the camera view's delegate, so codes decoded by the camera arrive in
 * onScanQRCodeSuccess. Throughout the class, a null scanner field means camera mode.
 */
public class SDScanCodeActivity extends BaseLiveDataActivity<SDSiginViewModel> implements QRCodeView.Delegate {
    private Button mBtnCommit;
    private QRCodeView mQRCodeView;
    private EditText mEdBarcode;
    /**
     * Gate for submitting codes. It is cleared once a code is sent, and set again on a successful
     * check, on confirming the failure dialog, in error(), or when the code is not sent for want of
     * a position.
     */
    private boolean isScan = true;//是否接受新的扫码结果
    /**
     * Mirrors the flashlight state. It is flipped on each button click, before the light is
     * switched.
     */
    private boolean isOpenFlash = false;
    /**
     * Tracks whether the camera view is showing. The toolbar toggle reads it to decide which way
     * to switch, and stopCamera and the Bluetooth dialog clear it.
     */
    private boolean isOpenCamera = true;
    private TextView mTvAttention, mTvSizeX, mTvSizeH;
    /**
     * Box (X) and case (H) counts shown in the two text views. H goes up by one on each successful
     * check, and both go down on DeleteIncompleteTaskEvent.
     */
    private int mSizeNumX, mSizeNumH;
    private Dialog mLocationDialog;
    private Dialog mPermissionDialog;
    private String mobile;//手机号
    private String equipmentNo;//设备号
    private SoundPool soundPool;
    /**
     * Sound ids returned by SoundPool.load. If initSound fails they stay 0 and soundPool stays
     * null.
     */
    private int mp3Success, mp3Exception, mp3Fail;
    BDLocationHelper locationHelper;
    /**
     * Filled from the location callback. putScanCode refuses to submit while longitude or latitude
     * is empty.
     */
    private String longitude;
    private String latitude;
    private String address;

    /**
     * Reused list. It is cleared and refilled with each successful check's data, then passed to
     * the detail screen.
     */
    ArrayList<String> codes = Lists.newArrayList();
    /**
     * Stays true until a location callback delivers a non-null Attendance. It is never set back to
     * true.
     */
    private boolean isFirstLoc = true;
    private Dialog mBluetoothMessageDialog;

    /**
     * Returns true only when the GPS provider is enabled. A device with only network location
     * counts as off.
     */
    public boolean isOpen() {
        LocationManager locationManager
                = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Subscribe
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model must exist before initView subscribes to its barcode-check result.
        initViewModel(SDSiginViewModel.class, false, true);
        // Registration lets both onMessageEvent overloads receive events. It is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.home_sd_scan_code_activity);
        // Applies only on API level 26 exactly, not on later versions.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            StatusBarUtils.setStatusBar(this, true, getColor(R.color.white), true);
        }
        // Order matters: initView must run before initScanner, because scanner mode hides views
        // that initView looks up, and the camera fallback adds to the toolbar menu.
        initSound();
        initView();
        initScanner();
        // Each fix stores the coordinates and then calls getAddress. While the address is still
        // empty, getAddress restarts location and may show the GPS dialog.
        locationHelper = new BDLocationHelper(getActivity(), true, (location) -> {
            Attendance attendance = locationHelper.getAttendance();
            if (attendance != null) {
                isFirstLoc = false;
                LogUtil.print(GsonUtil.toJson(attendance));
                longitude = String.valueOf(attendance.getLongitude());
                latitude = String.valueOf(attendance.getLatitude());
                address = attendance.getAddress();
            }
            getAddress();
        });
        getEquiAndMobile();
        checkBluetooth();
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Request code 0 is not checked. onActivityResult rechecks Bluetooth and location after any
     * returned result.
     */
    public void openGPS(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(intent, 0);

    }

    /**
     * 声音初始化
     */
    @SuppressLint("NewApi")
    private void initSound() {
        // SoundPool.Builder needs API 21. On older platforms the error is swallowed, soundPool
        // stays null, and playSound does nothing.
        try {
            soundPool = new SoundPool.Builder().build();
            mp3Success = soundPool.load(this, R.raw.scan_code_success, 1);
            mp3Exception = soundPool.load(this, R.raw.scan_code_exceptions, 1);
            mp3Fail = soundPool.load(this, R.raw.scan_code_fail, 1);
        } catch (NoClassDefFoundError e) {

        }
    }

    private void playSound(int soundId) {
        // Plays at half volume on both channels, priority 0, with no loop and normal rate.
        if (soundPool != null)
            soundPool.play(soundId, 0.5f, 0.5f, 0, 0, 1);
    }


    private void initView() {
        mToolbar.setTitle(R.string.scan_warehousing_title);
        mQRCodeView = findViewById(R.id.zbarView);
        mTvAttention = findViewById(R.id.tvAttention);
        mQRCodeView.setDelegate(this);
        mBtnCommit = findViewById(R.id.btnCommit);
        mTvSizeX = findViewById(R.id.tvSizeNumX);
        mTvSizeH = findViewById(R.id.tvSizeNumH);
        mTvSizeH.setText(String.valueOf(mSizeNumH));
        mTvSizeX.setText(String.valueOf(mSizeNumX));
        mEdBarcode = findViewById(R.id.etBarcode);
        //禁止弹出
        mEdBarcode.setInputType(InputType.TYPE_NULL);
        mEdBarcode.setOnKeyListener((view, keyCode, keyEvent) -> {
            LogUtil.print("keyCode:" + keyCode);
            // Search and Enter end keyboard-style barcode input. Both down and up are consumed; the
            // text is cleared after the first, so the second finds nothing to submit.
            if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    String code = mEdBarcode.getText().toString();
                    if (!TextUtils.isEmpty(code) && isScan) {
                        // Removes newlines that arrive along with the typed code before it is
                        // submitted.
                        code = code.replaceAll("\n", "");
                        // The gate is closed before submitting, so a repeat key event cannot send
                        // the same code again.
                        isScan = false;
                        putScanCode(code);
                        //清除EdBarcode内容，准备下一次扫码
                        mEdBarcode.setText("");
                    }
                    return true;
                }
            }
            // Other keys are not consumed, so characters still reach the field.
            return false;
        });
        RxUtil.click(findViewById(R.id.ivFlashlight)).subscribe(o -> {
            isOpenFlash = !isOpenFlash;
            if (isOpenFlash) {
                mQRCodeView.openFlashlight();
            } else {
                mQRCodeView.closeFlashlight();
            }
        });
        // Receives the result of sdCheckBarcode, which putScanCode requests. Every branch clears
        // the progress indicator first.
        mViewModel.getCheckBarCode().observe(this, json -> {
            setProgressVisible(false);
            if (json.isOk()) {
                // In camera mode recognition stays stopped while the detail screen opens. onResume
                // starts it again on return.
                if (scanner == null) {
                    mQRCodeView.stopSpot();
                }
                isScan = true;
                mSizeNumH += 1;
                mTvSizeH.setText(String.valueOf(mSizeNumH));
                playSound(mp3Success);
                showToast(R.string.scan_out_complete);
                // Clearing first keeps earlier results out. If the data is null, an empty list is
                // still passed on.
                codes.clear();
                if (json.data != null) {
                    codes.addAll(json.data);
                }
                // Example: if the counter was 3, a success shows 4, plays the success sound and
                // opens the detail screen with this check's codes.
                IntentBuilder.Builder().putExtra("KEY_DATA", codes).startParentActivity(getActivity(), SDInStorageDetailFragment.class);
            } else {
                playSound(mp3Fail);
                // On failure the gate stays closed until the user confirms the message, which then
                // reopens it and, in camera mode, resumes recognition.
                Dialog dialog = HeroDialogUtils.showMessageDialog(getActivity(), getString(R.string.common_prompt), json.msg, getString(R.string.common_confirm), o -> {
                    if (scanner == null) {
                        mQRCodeView.startSpot();
                    }
                    isScan = true;
                });
                // The dialog can be closed only by its button, so the gate is always reopened
                // through that callback.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
        });
    }

    /**
     * When an error is reported, reopens the gate and camera recognition so the screen does not
     * stay locked after putScanCode closed it.
     */
    @Override
    public void error(String error) {
        super.error(error);
        if (scanner == null) {
            mQRCodeView.startSpot();
        }
        isScan = true;
    }

    private Scanner scanner;
    /**
     * Polling thread for the hardware scan key. It is set to null when paused, and onResume starts
     * a new one from mRunnable.
     */
    private Thread mThread;
    private Runnable mRunnable;

    private void initScanner() {
        try {
            // Any RuntimeException from opening, enabling or starting the scanner falls through to
            // the camera setup in the catch block.
            scanner = ScannerFactory.getScanner(this);
            scanner.open();
            scanner.enable();
            scanner.startScan();
            // Decoded codes go through the same isScan gate as the key listener before reaching
            // putScanCode.
            scanner.setDecodeInfoCallBack(decodeInfo -> {
                String barcode = decodeInfo.barcode;
                if (isScan) {
                    isScan = false;
                    putScanCode(barcode);
                }
            });
            // In scanner mode the camera preview, the hint, the text field and the flashlight
            // button are all hidden.
            mEdBarcode.setVisibility(View.GONE);
            mQRCodeView.setVisibility(View.GONE);
            mTvAttention.setVisibility(View.GONE);
            findViewById(R.id.ivFlashlight).setVisibility(View.GONE);
            // Polls the scan key until the thread is interrupted. 1 (pressed) starts a scan and 0
            // (released) stops it; negative results are ignored.
            mRunnable = () -> {
                // The loop runs only when ScannerKey.open returns a non-negative value. Otherwise
                // the thread ends at once.
                if (ScannerKey.open() > -1) {
                    while (!Thread.currentThread().isInterrupted()) {
                        int keyEvent = ScannerKey.getKeyEvent();
                        if (keyEvent > -1) {
                            switch (keyEvent) {

                                case 0: //up
                                    //释放键盘
                                    scanner.stopScan();
                                    break;
                                case 1: //down
                                    //按下键盘
                                    scanner.startScan();
                                    break;
                            }
                        }
                    }
                }
            };
            mThread = new Thread(mRunnable);
            mThread.start();
        } catch (RuntimeException e) {
            // Closes a partly opened scanner and sets the field to null, which moves every later
            // check in the class into camera mode.
            if (scanner != null) {
                scanner.close();
                scanner = null;
            }
            // Adds the only menu item, at index 0. Both this toggle and checkBluetooth reach it by
            // getItem(0).
            mToolbar.getMenu().add(R.string.scan_code_close_camera).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mToolbar.setOnMenuItemClickListener(item -> {
                // Switches between hiding the camera (stop camera, hide scan box) and showing it
                // again (start camera, show box). The item title always names the next action.
                if (isOpenCamera) {
                    mToolbar.getMenu().getItem(0).setTitle(R.string.scan_code_open_camera);
                    mQRCodeView.setVisibility(View.GONE);
                    mTvAttention.setVisibility(View.GONE);
                    mQRCodeView.stopCamera();
                    mQRCodeView.stopSpotAndHiddenRect();
                    isOpenCamera = false;
                } else {
                    mToolbar.getMenu().getItem(0).setTitle(R.string.scan_code_close_camera);
                    mQRCodeView.setVisibility(View.VISIBLE);
                    mTvAttention.setVisibility(View.VISIBLE);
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
        if (scanner != null) {
            // onPause stops the polling thread and sets mThread to null, so a new one is started
            // on each resume while the hardware scanner is in use.
            if (mThread == null) {
                mThread = new Thread(mRunnable);
                mThread.start();
            }
        }
        // In camera mode recognition resumes each time the screen returns, for example from the
        // detail screen or a settings page.
        if (scanner == null)
            mQRCodeView.startSpot();
        // The camera permission result is ignored here. The camera view itself reports failure
        // through onScanQRCodeOpenCameraError.
        getRxPermission().request(Manifest.permission.CAMERA).subscribe(aBoolean -> {
        });
        // Denied location leads to the app settings page (mPermissionDialog, put away once location
        // is granted). Granted location with GPS off leads to the location settings
        // (mLocationDialog). Each dialog is built once and shown again later.
        getRxPermission().request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(granted -> {
            if (granted && mPermissionDialog != null)
                mPermissionDialog.dismiss();
            if (!granted) {
                // Hides and stops the camera while location is unavailable. Reopening it depends
                // on the toolbar toggle, because isOpenCamera is now false.
                stopCamera();
                if (mPermissionDialog == null) {
                    mPermissionDialog = HeroDialogUtils.showMessageDialog(this, getString(R.string.login_open_location_title), getString(R.string.login_open_location_content),
                            getString(R.string.common_cancel)
                            , getString(R.string.common_confirm),
                            o -> finish(),
                            o -> {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            });
                    mPermissionDialog.setCanceledOnTouchOutside(false);
                    mPermissionDialog.setCancelable(false);
                } else {
                    mPermissionDialog.show();
                }
            } else if (!isOpen()) {
                stopCamera();
                if (mLocationDialog == null) {
                    mLocationDialog = HeroDialogUtils.showMessageDialog(this, getString(R.string.login_open_location_title), getString(R.string.login_open_location_content),
                            getString(R.string.common_cancel)
                            , getString(R.string.common_confirm),
                            o -> finish(),
                            o -> {
                                openGPS(this);
                            });
                    mLocationDialog.setCanceledOnTouchOutside(false);
                    mLocationDialog.setCancelable(false);
                } else {
                    mLocationDialog.show();
                }
            }
        });
    }

    /**
     * Hides the preview and hint and stops recognition. isOpenCamera is cleared, so the next
     * toggle click shows the camera again. The menu title is not changed here.
     */
    private void stopCamera() {
        if (mQRCodeView != null) {
            mQRCodeView.setVisibility(View.GONE);
            mQRCodeView.stopCamera();
            mQRCodeView.stopSpotAndHiddenRect();
        }
        if (mTvAttention != null)
            mTvAttention.setVisibility(View.GONE);
        isOpenCamera = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Interrupting only sets the flag the polling loop checks. ScannerKey stays open until
        // onDestroy, and the next thread opens it again.
        if (mThread != null)
            mThread.interrupt();
        mThread = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Camera preview starts in onStart and is stopped in onStop, so the two calls stay paired
        // across visibility changes.
        if (scanner == null) {
            // 打开摄像头开始预览并开始识别
            mQRCodeView.startCamera();
            mQRCodeView.showScanRect();
            mQRCodeView.startSpot();
        }
    }

    @Override
    protected void onStop() {
        // The dialogs are dismissed but kept. onResume and onActivityResult show them again if the
        // condition still holds.
        if (mLocationDialog != null)
            mLocationDialog.dismiss();
        if (mPermissionDialog != null)
            mPermissionDialog.dismiss();
        if (mBluetoothMessageDialog != null)
            mBluetoothMessageDialog.dismiss();
        if (scanner == null)
            mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases the camera view only in camera mode. In scanner mode the hardware scanner and
        // key device are closed instead.
        if (scanner == null)
            mQRCodeView.onDestroy();
        if (locationHelper != null) {
            locationHelper.onDestory();
        }
        if (soundPool != null)
            soundPool.release();
        EventBus.getDefault().unregister(this);
        if (scanner != null) {
            // The decode callback is detached before the scanner is closed.
            scanner.setDecodeInfoCallBack(null);
            scanner.close();
            ScannerKey.close();
            mThread = null;
        }
        super.onDestroy();
    }


    @Override
    public void onScanQRCodeSuccess(String result) {
        LogUtils.e(getClass().getSimpleName(), "result:" + result);
        mQRCodeView.stopSpot();
        putScanCode(result);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtils.showLong(getActivity(), R.string.scan_code_open_erro);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // 这里是通过修改提示文案来展示环境是否过暗的状态，接入方也可以根据 isDark 的值来实现其他交互效果
        String tipText = mQRCodeView.getScanBoxView().getTipText();
        // A fixed hint line, starting with a newline, added to the scan box tip.
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        // Adds the hint once when it is dark, and removes it when it is bright. Example: tip
        // "Align" becomes "Align" plus the hint, and later it is cut back at indexOf to "Align".
        // Any text after the hint is cut too.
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

    /**
     * Three checks come before the request. First, with no address and no fix yet, location is
     * requested and the code is dropped. Second, empty coordinates cause the same. Third, missing
     * phone details are only refetched and do not block the request.
     */
    private void putScanCode(String code) {
        if (TextUtils.isEmpty(address) && isFirstLoc) {
            getAddress();
            ToastUtils.showLong(getActivity(), R.string.login_open_location_prompt);
            takeNextCode();
            return;
        }

        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
            getAddress();
            ToastUtils.showLong(getActivity(), "正在获取位置信息，请稍后重试");
            takeNextCode();
            return;
        }

        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(equipmentNo)) {
            getEquiAndMobile();
        }
        // The progress indicator is cleared by the result observer or by the error path.
        setProgressVisible(true);
        mViewModel.sdCheckBarcode(code);
    }

    /**
     * Opens the gate for the next code and, on the camera, resumes recognition.
     */
    private void takeNextCode() {
        if (scanner == null) {
            mQRCodeView.startSpot();
        }
        isScan = true;
    }

    /**
     * Subtracts the event's box and case counts. Example: X=0, H=2 with an event of 0 boxes and 2
     * cases gives a sum of 0, so the screen finishes. A negative allNum also finishes it. The
     * labels are updated even after finish is called.
     */
    @Subscribe
    public void onMessageEvent(DeleteIncompleteTaskEvent event) {
        if (event != null) {
            mSizeNumX -= event.getBoxNum();
            mSizeNumH -= event.getCaseNum();
            if (mSizeNumX + mSizeNumH <= 0 || event.getAllNum() < 0) {
                finish();
            }
            mTvSizeX.setText(String.valueOf(mSizeNumX));
            mTvSizeH.setText(String.valueOf(mSizeNumH));
        }
    }

    /**
     * Any non-null save event closes this screen.
     */
    @Subscribe
    public void onMessageEvent(SDInStorageSaveEvent event) {
        if (event != null) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after any returned result, including the GPS settings opened with request code 0,
        // so Bluetooth and location are checked again.
        checkBluetooth();
        if (isFirstLoc
                && TextUtils.isEmpty(address)) {
            getAddress();
        }
    }

    /**
     * Acts only while the address is empty. It creates the helper if it is missing, otherwise
     * restarts it, then shows the location dialog if location is off.
     */
    private void getAddress() {
        if (TextUtils.isEmpty(address)) {
            if (locationHelper == null) {
                // Unlike the onCreate callback, this one only stores the fix and does not call
                // getAddress again.
                locationHelper = new BDLocationHelper(getActivity(), true, (location) -> {
                    Attendance attendance = locationHelper.getAttendance();
                    if (attendance != null) {
                        isFirstLoc = false;
                        longitude = String.valueOf(attendance.getLongitude());
                        latitude = String.valueOf(attendance.getLatitude());
                        address = attendance.getAddress();
                    }
                });
            } else {
                locationHelper.start();
            }
            if (!locationHelper.isOpen()) {
                // This dialog is shared with onResume's GPS check. Whichever code builds it first
                // decides what its confirm button does. The camera is stopped only when it is
                // first built.
                if (mLocationDialog == null) {
                    stopCamera();
                    mLocationDialog = HeroDialogUtils.showMessageDialog(this, getString(R.string.login_open_location_title), getString(R.string.login_open_location_content),
                            getString(R.string.common_cancel)
                            , getString(R.string.common_confirm),
                            o -> finish(),
                            o -> locationHelper.openGPS(this));
                    mLocationDialog.setCanceledOnTouchOutside(false);
                    mLocationDialog.setCancelable(false);
                } else {
                    mLocationDialog.show();
                }
            }
        }
    }

    /**
     * Reads the phone number and device id, which putScanCode refetches while either is empty.
     */
    private void getEquiAndMobile() {
        TelephonyManager phoneMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // Permissions are requested only when all three are missing. If any one is granted, the
        // reads below go ahead.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            getRxPermission().ensure(Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE);
            return;
        }
        // Returns without reading until the first location fix arrives. The details stay empty
        // until a later putScanCode call tries again.
        if (isFirstLoc && TextUtils.isEmpty(longitude)) {
            getAddress();
            return;
        }
        // Reset to empty first so a missing TelephonyManager leaves an empty value rather than an
        // old one.
        mobile = "";
        if (phoneMgr != null) {
            mobile = phoneMgr.getLine1Number();
        }
        equipmentNo = PhoneUtils.getIMEI();
    }

    /**
     * Shown only when an adapter exists and is enabled. Cancel does nothing, while confirm hides
     * the camera view and hint and clears isOpenCamera. The dialog is built once and shown again
     * later.
     */
    private void checkBluetooth() {
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter != null && mAdapter.isEnabled()) {
            if (mBluetoothMessageDialog == null) {
                mBluetoothMessageDialog = HeroDialogUtils.showMessageDialog(getActivity(), getString(R.string.common_prompt), getString(R.string.scan_code_connect_bluetooth),
                        getString(R.string.common_cancel)
                        , getString(R.string.common_confirm),
                        o -> {

                        },
                        o -> {
                            // In camera mode the toggle is menu item 0; its title is set to "open
                            // camera" to match the hidden view. The scanner mode has no toggle.
                            if (scanner == null)
                                mToolbar.getMenu().getItem(0).setTitle(R.string.scan_code_open_camera);
                            mQRCodeView.setVisibility(View.GONE);
                            mTvAttention.setVisibility(View.GONE);
                            isOpenCamera = false;
                        });
            } else {
                mBluetoothMessageDialog.show();
            }
        }
    }


}
