/*
 * Shows a camera decoder view and a text field that never raises the soft keyboard, loads three
 * scan sounds into a SoundPool and keeps the screen on. Codes typed or sent as key input pass an
 * isScan gate into putScanCode, camera results go there directly, and putScanCode only reopens the
 * gate. The brightness and camera-error callbacks do nothing.
 */
package com.biz.sjf.shuijingfangdms.activity;

import android.annotation.SuppressLint;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;

import cn.biz.qrcode.core.QRCodeView;

import com.biz.base.BaseLiveDataActivity;
import com.biz.qrcode.zbar.ZBarView;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.util.LogUtil;
import com.seuic.scanner.Scanner;

/**
 * 条形码质量、产品追溯查询基础信息扫码处理界面
 */
@Deprecated
public class BaseScanCodeActivity extends BaseLiveDataActivity implements QRCodeView.Delegate {

    private ZBarView mZBarView;
    protected EditText mEdBarcode;
    private int barType;

    /**
     * Gate against double submission from one key press; cleared before a submit and set again by
     * putScanCode.
     */
    private boolean isScan = true;


    /**
     * Sample ids from soundPool.load, used as playSound arguments; they stay 0 if SoundPool could
     * not be built.
     */
    private int mp3Success;
    private int mp3Exception;
    private int mp3Fail;
    private SoundPool soundPool;
    private Scanner scanner;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_scan_code_layout);
        initView();
        initSound();
        // The screen stays on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initView() {
        mZBarView = findViewById(R.id.zbarView);
        mZBarView.setDelegate(this);
        mEdBarcode = findViewById(R.id.etBarcode);
        //设置不弹出软键盘
        mEdBarcode.setInputType(InputType.TYPE_NULL);
        mEdBarcode.setOnKeyListener((v, keyCode, event) -> {
            LogUtil.print("keyCode:" + keyCode);
            // Enter or search is handled on both key down and key up. isScan is cleared while a
            // code is submitted and the text is cleared after it, so one key press submits once.
            if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)
                    && (event.getAction() == KeyEvent.ACTION_UP || event.getAction() == KeyEvent.ACTION_DOWN)) {
                String code = mEdBarcode.getText().toString();
                if (!TextUtils.isEmpty(code) && isScan) {
                    isScan = false;
                    putScanCode(code.replaceAll("\n", ""));
                    mEdBarcode.setText("");
                }
                return true;
            }
            return false;
        });
    }

    @SuppressLint("NewApi")
    private void initSound() {
        try {
            // SoundPool.Builder needs API 21, hence the NewApi suppression; a NoClassDefFoundError
            // leaves soundPool null, and playSound then does nothing.
            soundPool = new SoundPool.Builder().build();
            // load returns sample ids.
            mp3Success = soundPool.load(this, R.raw.scan_code_success, 1);
            mp3Exception = soundPool.load(this, R.raw.scan_code_exceptions, 1);
            mp3Fail = soundPool.load(this, R.raw.scan_code_fail, 1);
        } catch (NoClassDefFoundError ignored) {
        }
    }

    private void playSound(int soundId) {
        if (soundPool != null) {
            // Plays the sample once at half volume on both channels, priority 0, no loop, normal
            // rate.
            soundPool.play(soundId, 0.5f, 0.5f, 0, 0, 1);
        }
    }

    @Override
    protected void onDestroy() {
        // The pool is released only if it was created.
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        putScanCode(result);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    /**
     * Nothing is sent, so the gate opens again for the next code.
     */
    private void putScanCode(String code) {
        isScan = true;
    }
}
