/*
 * Collects product codes from a device scan head, a camera QR view or key events in a hidden text
 * field, and sends each code with position, phone number and device id to a server endpoint chosen
 * by the task type in the launch intent. onCreate sets up the view model, event bus, sounds and
 * location, and then initView picks the endpoints and observes the view model's replies. Each
 * reply updates the box and bottle counters and reopens the isScan gate. Submit fetches the
 * pending task and opens its result screen, back offers to keep or delete that task, and several
 * bus events close the screen. When a scan head is present, key-reader threads start in onResume
 * and stop in onPause; otherwise the camera is started in onStart and stopped in onStop.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.biz.qrcode.core.QRCodeView;

import com.biz.base.BaseLiveDataActivity;
import com.biz.base.FragmentParentActivity;
import com.biz.http.ResponseJson;
import com.biz.location.Attendance;
import com.biz.location.BDLocationHelper;
import com.biz.location.QueryLocUtil;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.HistoricRecordsDocumentsEntity;
import com.biz.sjf.shuijingfangdms.entity.SalesEntity;
import com.biz.sjf.shuijingfangdms.event.DeleteIncompleteTaskEvent;
import com.biz.sjf.shuijingfangdms.event.DeleteScanCodeEvent;
import com.biz.sjf.shuijingfangdms.event.InventoryEvent;
import com.biz.sjf.shuijingfangdms.event.RemoveSalePorductEvent;
import com.biz.sjf.shuijingfangdms.event.SDInStorageSaveEvent;
import com.biz.sjf.shuijingfangdms.event.SubmitCodeErrorEvent;
import com.biz.sjf.shuijingfangdms.fragment.home.SDInStorageDetailFragment;
import com.biz.sjf.shuijingfangdms.fragment.home.ScanCodeResultDetailsFragment;
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils;
import com.biz.sjf.shuijingfangdms.utils.PhoneUtils;
import com.biz.sjf.shuijingfangdms.viewmodel.ScanViewModl;
import com.biz.util.GsonUtil;
import com.biz.util.IntentBuilder;
import com.biz.util.LogUtil;
import com.biz.util.RxUtil;
import com.biz.util.ToastUtils;
import com.biz.util.Utils;
import com.biz.utils.StatusBarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.seuic.scanner.Scanner;
import com.seuic.scanner.ScannerFactory;
import com.seuic.scanner.ScannerKey;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 扫码页面
 */
public class ScanCodeActivity extends BaseLiveDataActivity<ScanViewModl> implements QRCodeView.Delegate {

    //箱码
    public static final int BAR_TYPE_BOX = 1;
    //标准箱码
    public static final int BAR_TYPE_CASE = 2;
    //单瓶码
    public static final int BAR_TYPE_BOTTLE = 3;
    /**
     * Reply code checked in the object-payload branch of the scan observer: when the parsed
     * payload carries it, the screen opens the in-storage detail page and closes.
     */
    public static final String ERROR_CODE_SINGLE = "00";
    public static final String ERROR_CODE_SINGLE_CODE = "\"code\":\"00\"";
    public static final String ERROR_CODE_SJF = "6038";
    public static final String ERROR_CODE_NO_BELONG = "6038";
    /**
     * Loop that reads the hardware scan key, built in initScanner only when a scan head opened;
     * mThread runs it and is null while the screen is paused.
     */
    private Runnable mRunnable;
    private Thread mThread;
    // 播音
    private SoundPool soundPool;
    // 扫码成功时播放的音频
    private int mp3Success;
    // 扫码异常时播放的音频
    private int mp3Exception;
    // 扫码失败时播放的音频
    private int mp3Fail;
    //条码类型
    private int barType;
    //扫码接口
    private int mScanUrl;
    //删除接口
    private int deleteUrl;
    //待完成任务接口
    private int mIncompleteUrl;
    //外层id
    private String receivingcode;
    /**
     * Task type from KEY_PARAMS1; it picks the title and the three endpoints in initView and
     * decides which view-model call putScanCode makes.
     */
    private int mType;
    /**
     * Sent with every code; in group-buy mode putScanCode overwrites it with 1, and that value is
     * later passed on to the result details screen.
     */
    private int modeType;
    /**
     * Sent with group-buy scans and group-buy deletes, and passed on to the result details screen.
     */
    private String orderCode;
    /**
     * Gate that allows only one code in flight. It is cleared when a code is submitted and set
     * again when a scan response arrives, its error dialog is confirmed, or the code is not sent
     * for want of a position, so extra decodes or key presses in between are dropped.
     */
    private boolean isScan = true;
    /**
     * Flashlight state, flipped on each tap of the flashlight icon; the icon is hidden in
     * scan-head mode.
     */
    private boolean isOpenFlash = false;
    //1箱2瓶
    private int mSizeNumX;
    /**
     * Running totals for the two counters: X grows for box codes and H for every other bar type.
     * Check-mode replies overwrite both with server totals, and delete events subtract from them.
     */
    private int mSizeNumH;
    private TextView mTvSizeX;
    private TextView mTvSizeH;

    /**
     * Camera scanner; its camera and recognition calls are made only while scanner is null.
     */
    private QRCodeView mQRCodeView;
    private Button mBtnCommit;
    private TextView mTvAttention;
    private EditText mEdBarcode;
    /**
     * Each of the three dialogs is built once, shown again on later checks instead of being
     * rebuilt, and dismissed in onStop.
     */
    private Dialog mLocationDialog;
    private Dialog mPermissionDialog;
    private Dialog mBluetoothMessageDialog;
    //是否打开相机
    private boolean isOpenCamera = true;
    //是否第一次进该页面,避免地址信息为空
    private boolean isFirstLoc = true;
    /**
     * Position from the location helper or getAddress. putScanCode sends nothing until longitude
     * and latitude are set, and it sends nothing while address is empty and no fix has arrived
     * yet.
     */
    private String address;
    private String longitude;
    private String latitude;
    /**
     * Filled by getEquiAndMobile; putScanCode calls it again whenever either value is empty, but
     * does not wait for it.
     */
    private String mobile;
    private String equipmentNo;

    /**
     * Device scan head; non-null means scan-head mode, and the many scanner == null checks below
     * limit camera work to camera mode.
     */
    private Scanner scanner;

    /**
     * 判断GPS是否开启
     *
     * @return true 表示开启
     */
    public boolean isOpen() {
        // Only the GPS provider is checked, so a device with network location alone still counts
        // as off.
        LocationManager locationManager
                = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 打开GPS设置界面
     */
    public void openGPS(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 0; onActivityResult does not look at the code, so it re-runs the Bluetooth
        // and location checks after any started activity returns.
        activity.startActivityForResult(intent, 0);
    }

    @Override
    @Subscribe
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model must exist before initView, because initView subscribes to its LiveData
        // and the submit button calls it.
        initViewModel(ScanViewModl.class, false, true);
        // Registered here and unregistered in onDestroy, so the event handlers below can close
        // this screen for as long as it exists.
        EventBus.getDefault().register(this);
        // With all phone permissions denied this only asks for them; a later putScanCode retries
        // while mobile or equipmentNo is empty.
        getEquiAndMobile();
        setContentView(R.layout.home_scan_code_activity);
        // Status bar styling is applied only on API 26 exactly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            StatusBarUtils.setStatusBar(this, true, getColor(R.color.white), true);
        }
        initSound();
        // initView must come before initScanner, because initScanner hides views that initView
        // looks up and, in camera mode, adds the toolbar toggle.
        initView();

        initScanner();

        // On each fix the coordinates and address are copied from the attendance record and
        // isFirstLoc is cleared; getAddress then queries again only if the address is still empty.
        locationHelper = new BDLocationHelper(getActivity(), true, location -> {
            final Attendance attendance = locationHelper.getAttendance();
            if (attendance != null) {
                isFirstLoc = false;
                longitude = String.valueOf(attendance.getLongitude());
                latitude = String.valueOf(attendance.getLatitude());
                address = attendance.getAddress();
            }
            getAddress();
        });

        // Shows the Bluetooth prompt once at start; onActivityResult checks again.
        checkBluetooth();

        //防止息屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 初始化SoundPool
     */
    @SuppressLint("NewApi")
    private void initSound() {
        // SoundPool.Builder needs API 21. On older platforms the error is swallowed and soundPool
        // stays null, so playSound does nothing.
        try {
            soundPool = new SoundPool.Builder().build();
            mp3Success = soundPool.load(this, R.raw.scan_code_success, 1);
            mp3Exception = soundPool.load(this, R.raw.scan_code_exceptions, 1);
            mp3Fail = soundPool.load(this, R.raw.scan_code_fail, 1);
        } catch (NoClassDefFoundError e) {
        }
    }

    /**
     * 播放声音
     */
    private void playSound(int id) {
        if (soundPool != null) {
            // Plays at half volume on both channels with priority 0, no loop and normal rate; ids
            // come from initSound.
            soundPool.play(id, 0.5f, 0.5f, 0, 0, 1);
        }
    }

    /**
     * Created in onCreate and released in onDestroy.
     */
    BDLocationHelper locationHelper;

    private void initView() {
        //typeInvalid:无效为0，出库为1，入库为2，盘点为3，退货为4
        mType = getIntent().getIntExtra("KEY_PARAMS1", 0);
        modeType = getIntent().getIntExtra("KEY_PARAMS2", 0);
        receivingcode = getIntent().getStringExtra("KEY_PARAMS3"); //外层id
        mSizeNumX = getIntent().getIntExtra("KEY_PARAMS4", 0); //箱
        mSizeNumH = getIntent().getIntExtra("KEY_PARAMS5", 0); //瓶
        orderCode = getIntent().getStringExtra("KEY_ORDER_CODE");
        // Each task type maps to three string resources used as endpoint ids: scan, delete and
        // pending-task fetch. Group buy reuses the outbound ones. A type matching no case leaves
        // all three at 0 and the title unchanged.
        switch (mType) {
            //自动出库
            case Config.SCAN_CODE_OUT:
                mToolbar.setTitle(R.string.scan_out_title);
                mScanUrl = R.string.task_scan_code_out;
                deleteUrl = R.string.task_incomplete_delete_scan_code_out;
                mIncompleteUrl = R.string.task_incomplete_scan_code_out;
                break;
            //自动入库
            case Config.SCAN_CODE_WAREHOUSING:
                mToolbar.setTitle(R.string.scan_warehousing_title);
                mScanUrl = R.string.task_scan_code_warehousing;
                deleteUrl = R.string.task_incomplete_delete_scan_code_warehousing;
                mIncompleteUrl = R.string.task_incomplete_scan_code_warehousing;
                break;
            //盘点
            case Config.SCAN_CODE_CHECK:
                mToolbar.setTitle(R.string.scan_check_title);
                mScanUrl = R.string.task_scan_check_goodst;
                deleteUrl = R.string.task_incomplete_delete_inventory_check;
                mIncompleteUrl = R.string.task_incomplete_inventory_check;
                break;
            //退货
            case Config.SCAN_CODE_RETURN_GOODS:
                mToolbar.setTitle(R.string.scan_return_goods_title);
                mScanUrl = R.string.task_scan_return_goods;
                deleteUrl = R.string.task_incomplete_delete_return_goods;
                mIncompleteUrl = R.string.task_incomplete_return_goods;
                break;
            //调拨
            case Config.SCAN_CODE_ALLOCATION:
                mToolbar.setTitle(R.string.scan_allocation_title);
                mScanUrl = R.string.task_scan_allocation;
                deleteUrl = R.string.task_incomplete_delete_allocation;
                mIncompleteUrl = R.string.task_incomplete_allocation;
                break;
            //调货
            case Config.SCAN_CODE_TRANSFER:
                mToolbar.setTitle(R.string.scan_transfer_title);
                mScanUrl = R.string.task_scan_transfer;
                deleteUrl = R.string.task_incomplete_delete_transfer;
                mIncompleteUrl = R.string.task_incomplete_transfer;
                break;
            //期初盘点
            case Config.SCAN_CODE_BEGINNING_CHECK:
                mToolbar.setTitle(R.string.scan_beginning_check_title);
                mScanUrl = R.string.beginning_check_task_scan_code;
                deleteUrl = R.string.beginning_check_incomplete_delete;
                mIncompleteUrl = R.string.beginning_check_incomplete_scan_code;
                break;
            case Config.SCAN_CODE_GROUP_BUY:
                //团购出库
                mToolbar.setTitle(R.string.scan_out_group_buy);
                mScanUrl = R.string.task_scan_code_out;
                deleteUrl = R.string.task_incomplete_delete_scan_code_out;
                mIncompleteUrl = R.string.task_incomplete_scan_code_out;
                break;
        }
        mQRCodeView = findViewById(R.id.zbarView);
        mTvAttention = findViewById(R.id.tvAttention);
        // Decoded camera frames arrive in onScanQRCodeSuccess through this delegate.
        mQRCodeView.setDelegate(this);

        mBtnCommit = findViewById(R.id.btnCommit);
        mTvSizeX = findViewById(R.id.tvSizeNumX);
        mTvSizeH = findViewById(R.id.tvSizeNumH);
        // Counters start from the totals passed in, so a resumed task shows what was already
        // scanned.
        mTvSizeH.setText(String.valueOf(mSizeNumH));
        mTvSizeX.setText(String.valueOf(mSizeNumX));

        mEdBarcode = findViewById(R.id.etBarcode);
        // TYPE_NULL keeps the soft keyboard away, while text arriving as key events still fills
        // the field for the listener below.
        mEdBarcode.setInputType(InputType.TYPE_NULL);
        mEdBarcode.setOnKeyListener((view, keyCode, event) -> {
            LogUtil.print("keyCode:" + keyCode);
            // Search or Enter on either key-down or key-up sends the text. The first event closes
            // the gate and clears the field, so the matching second event finds nothing and is
            // dropped. Returning true consumes the key so no newline is inserted. Newlines are
            // stripped from the code before it is sent.
            if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP || event.getAction() == KeyEvent.ACTION_DOWN)) {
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
        RxUtil.click(findViewById(R.id.ivFlashlight)).subscribe(o -> {
            isOpenFlash = !isOpenFlash;
            if (isOpenFlash) {
                //打开闪光灯
                mQRCodeView.openFlashlight();
            } else {
                //关闭闪光灯
                mQRCodeView.closeFlashlight();
            }
        });
        RxUtil.click(mBtnCommit).subscribe(o -> {
            // At least one code must be counted. For example, 0 boxes and 0 bottles gives a toast
            // and no request.
            if ((mSizeNumH + mSizeNumX) < 1) {
                ToastUtils.showLong(getActivity(), R.string.scan_code_size_is_null);
            } else {
                setProgressVisible(true);
                if (mType == Config.SCAN_CODE_GROUP_BUY) {
                    // Group buy passes "1" as the second argument, and other types pass null.
                    mViewModel.getIncompleteTaskEntityInfo(mIncompleteUrl, "1");
                } else {
                    mViewModel.getIncompleteTaskEntityInfo(mIncompleteUrl, null);
                }
            }
        });
        //扫任务码是否有误
        mViewModel.getScanCode().observe(this, json -> {
            // Reply to non-check scans. String data means success with a server message. Object
            // data is parsed as a sales reply and may jump to in-storage detail. Null data counts
            // the code and shows the completion toast. Every success path reopens the gate and, in
            // camera mode, restarts recognition.
            setProgressVisible(false);
            if (json.isOk()) {
                if (json.data != null) {
                    if (json.data instanceof String) {
                        if (scanner == null) {
                            mQRCodeView.startSpot();
                        }
                        isScan = true;
                        // barType was set by putScanCode for the code just sent, so the reply is
                        // counted against that code's type.
                        if (barType != BAR_TYPE_BOX) {
                            mSizeNumH++;
                            mTvSizeH.setText(String.valueOf(mSizeNumH));
                        } else {
                            mSizeNumX++;
                            mTvSizeX.setText(String.valueOf(mSizeNumX));
                        }
                        showToastCenter(String.valueOf(json.data));
                        playSound(mp3Success);
                    } else {
                        if (scanner == null) {
                            mQRCodeView.startSpot();
                        }
                        isScan = true;
                        //扫码直接入库,跳转入库详情
                        ResponseJson<SalesEntity> salesJson = GsonUtil.fromJson(GsonUtil.toJson(json.data), new TypeToken<ResponseJson<SalesEntity>>() {
                        }.getType());
                        if (salesJson != null && ERROR_CODE_SINGLE.equals(salesJson.code)) {
                            // KEY_FIELD true and the sales data go to the detail fragment, and
                            // this screen finishes, so no counting happens on this path.
                            IntentBuilder.Builder()
                                    .putExtra("KEY_FIELD", true)
                                    .putExtra("KEY_VALUE", salesJson.data)
                                    .startParentActivity(getActivity(), SDInStorageDetailFragment.class);
                            finish();
                        } else {
                            // Any other object payload is still counted, just like a string reply.
                            if (barType != BAR_TYPE_BOX) {
                                mSizeNumH++;
                                mTvSizeH.setText(String.valueOf(mSizeNumH));
                            } else {
                                mSizeNumX++;
                                mTvSizeX.setText(String.valueOf(mSizeNumX));
                            }
                            if (json.data == null) {
                                showToastCenter(getString(R.string.scan_out_complete));
                                playSound(mp3Success);
                            } else {
                                showToastCenter(getString(R.string.scan_out_error));
                                playSound(mp3Exception);
                            }
                        }
                    }
                } else {
                    if (scanner == null) {
                        mQRCodeView.startSpot();
                    }
                    isScan = true;
                    if (barType != BAR_TYPE_BOX) {
                        mSizeNumH++;
                        mTvSizeH.setText(String.valueOf(mSizeNumH));
                    } else {
                        mSizeNumX++;
                        mTvSizeX.setText(String.valueOf(mSizeNumX));
                    }
                    if (json.data == null) {
                        showToastCenter(getString(R.string.scan_out_complete));
                        playSound(mp3Success);
                    } else {
                        showToastCenter(getString(R.string.scan_out_error));
                        playSound(mp3Exception);
                    }
                }
            } else {
                // Failure plays the fail sound and shows a dialog that can close only through its
                // confirm button. That button reopens the gate, so scanning stays blocked until
                // the message is acknowledged.
                playSound(mp3Fail);
                Dialog dialog = HeroDialogUtils.showMessageDialog(getActivity(), getString(R.string.common_prompt), json.msg,
                        getString(R.string.common_confirm), o -> {
                            if (scanner == null) {
                                mQRCodeView.startSpot();
                            }
                            isScan = true;
                        });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                // A new-version code goes through the three-argument error path as well, which also
                // carries the response url.
                if (TextUtils.equals(json.code, ResponseJson.NEW_VERSION)) {
                    error(json.code, json.msg, json.url);
                }
            }
        });
        //扫码校验是否有误
        mViewModel.getScanCodeObj().observe(this, json -> {
            // Reply for check-mode scans. The server's totals replace the local counters, with
            // scanCaseNum going to H and scanBoxNum going to X. An empty data message gives the
            // completion toast, and any other message is shown with the exception sound.
            setProgressVisible(false);
            if (json.isOk()) {
                if (scanner == null) {
                    mQRCodeView.startSpot();
                }
                isScan = true;
                if (json.data != null) {
                    mSizeNumH = json.data.scanCaseNum;
                    mTvSizeH.setText(String.valueOf(mSizeNumH));
                    mSizeNumX = json.data.scanBoxNum;
                    mTvSizeX.setText(String.valueOf(mSizeNumX));
                    if (TextUtils.isEmpty(json.data.msg)) {
                        showToastCenter(getString(R.string.scan_out_complete));
                        playSound(mp3Success);
                    } else {
                        showToastCenter(json.data.msg);
                        playSound(mp3Exception);
                    }
                } else {
                    // Success without data shows the reply's own message as an exception.
                    showToastCenter(json.msg);
                    playSound(mp3Exception);
                }
            } else {
                playSound(mp3Fail);
                // Same blocking dialog as the scan failure path; only confirm reopens the gate.
                Dialog dialog = HeroDialogUtils.showMessageDialog(this, getString(R.string.common_prompt), json.msg,
                        getString(R.string.common_confirm), o -> {
                            if (scanner == null) {
                                mQRCodeView.startSpot();
                            }
                            isScan = true;
                        });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                if (TextUtils.equals(json.code, ResponseJson.NEW_VERSION)) {
                    error(json.code, json.msg, json.url);
                }
            }
        });
        mViewModel.getIncompleteTaskEntity().observe(this, entity -> {
            // Reply to the submit button's pending-task fetch.
            setProgressVisible(false);
            // An empty task is fatal only in check mode, where the error is broadcast and the
            // screen closes. Other modes just show a toast.
            if (entity == null) {
                if (mType == Config.SCAN_CODE_CHECK) {
                    EventBus.getDefault().post(new SubmitCodeErrorEvent(getString(R.string.toast_scan_code_check_null)));
                    finish();
                } else {
                    ToastUtils.showLong(getActivity(), R.string.common_data_is_null);
                }
            } else {
                // A history record is built from the pending task, with a blank order number and
                // the current address, and handed to the result details screen with type, mode and
                // order code. This screen stays open with camera recognition paused.
                HistoricRecordsDocumentsEntity documentsEntity = new HistoricRecordsDocumentsEntity();
                documentsEntity.setType(entity.getType());
                documentsEntity.setOrderNum("");
                documentsEntity.setAddress(address);
                documentsEntity.setObjName(entity.getObjName());
                documentsEntity.setBoxNum(entity.getBoxNum());
                documentsEntity.setCaseNum(entity.getCaseNum());
                documentsEntity.setShouldReceivingNum(entity.getShouldReceivingNum());
                documentsEntity.setAlreadyReceivingNum(entity.getAlreadyReceivingNum());
                documentsEntity.setCreateDate(entity.getCreateDate());

                Intent intent = new Intent();
                intent.putExtra("KEY_ORDER_CODE", orderCode);
                intent.putExtra("KEY_PARAMS1", mType);
                intent.putExtra("KEY_PARAMS2", documentsEntity);
                intent.putExtra("KEY_PARAMS3", modeType);
                FragmentParentActivity.startActivity(getActivity(), ScanCodeResultDetailsFragment.class, intent);
                if (scanner == null) {
                    mQRCodeView.stopSpot();
                }
            }
        });
        //删除待完成任务
        mViewModel.getDeleteIncompleteTask().observe(this, json -> {
            // Delete reply: success returns to the main screen and closes this one; failure goes
            // through the error handler.
            if (json.isOk()) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                error(json.msg);
            }
        });
        //取消盘点锁
        mViewModel.getCancelCheckLock().observe(this, json -> {
            // Only a successful reply closes the screen.
            if (json.isOk()) {
                finish();
            }
        });
    }

    /**
     * Short toast centred on the screen, so it shows over the scan area.
     */
    private void showToastCenter(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * If a scan head opens, scan-head mode hides the text field, camera view, tip and flashlight,
     * and starts the key reader. Any RuntimeException on the way closes a partly opened head and
     * falls back to camera mode, where the toolbar gets an item to close or open the camera.
     */
    private void initScanner() {
        //使用设备自带的扫描头扫码
        try {
            scanner = ScannerFactory.getScanner(this);
            scanner.open();
            scanner.enable(); // 启用扫描
            scanner.startScan();// 开始扫描
            // Decodes arriving while the gate is closed are dropped; the gate reopens when the
            // reply is handled.
            scanner.setDecodeInfoCallBack(result -> {
                String barcode = result.barcode;
                if (isScan) {
                    isScan = false;
                    putScanCode(barcode);
                }
            });
            mEdBarcode.setVisibility(View.GONE);
            mQRCodeView.setVisibility(View.GONE);
            mTvAttention.setVisibility(View.GONE);
            findViewById(R.id.ivFlashlight).setVisibility(View.GONE);
            // Reader for the hardware scan key. Key event 0 stops scanning, 1 starts it, and any
            // other value is ignored. A negative result from open skips the loop, and the loop
            // ends when the thread is interrupted.
            mRunnable = () -> {
                int ret = ScannerKey.open();
                if (ret > -1) {
                    while (!Thread.currentThread().isInterrupted()) {
                        int evt = ScannerKey.getKeyEvent();
                        if (evt > -1) {
                            switch (evt) {
                                case 0:
                                    scanner.stopScan();
                                    break;
                                case 1:
                                    scanner.startScan();
                                    break;
                            }
                        }
                    }
                }
            };
            // This first thread starts before onResume runs; onResume starts another only when
            // mThread is null.
            mThread = new Thread(mRunnable);
            mThread.start();
        } catch (RuntimeException e) {
            // With scanner null, every later scanner == null check switches to the camera.
            if (scanner != null) {
                scanner.close();
                scanner = null;
            }
            // This is menu item 0, which checkBluetooth also retitles.
            mToolbar.getMenu().add(R.string.scan_code_close_camera).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mToolbar.setOnMenuItemClickListener(item -> {
                if (isOpenCamera) {
                    //相机是打开的
                    mToolbar.getMenu().getItem(0).setTitle(R.string.scan_code_open_camera);
                    mQRCodeView.setVisibility(View.GONE);
                    mTvAttention.setVisibility(View.GONE);
                    mQRCodeView.stopCamera();
                    // Closing also hides the scan frame; opening restores the camera, frame and
                    // recognition.
                    mQRCodeView.stopSpotAndHiddenRect();
                    isOpenCamera = false;
                } else {
                    //相机是关闭的
                    mToolbar.getMenu().getItem(0).setTitle(R.string.scan_code_close_camera);
                    mQRCodeView.setVisibility(View.VISIBLE);
                    mTvAttention.setVisibility(View.VISIBLE);
                    mQRCodeView.startCamera();
                    mQRCodeView.startSpotAndShowRect();
                    isOpenCamera = true;
                }
                // Returning false leaves the click unconsumed after the toggle has been applied.
                return false;
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scanner != null) {
            // onPause stops the reader thread and clears mThread, so every resume with a hardware
            // scanner starts a new one.
            if (mThread == null) {
                mThread = new Thread(mRunnable);
                mThread.start();
            }
        }
        // Resumes camera recognition that onScanQRCodeSuccess or the submit flow paused.
        if (scanner == null) {
            mQRCodeView.startSpot();
        }
        //检测是摄像头权限
        getRxPermission().request(Manifest.permission.CAMERA).subscribe(aBoolean -> {
        });
        //检测是否可以定位
        getRxPermission().request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {
                    // A refused location permission stops the camera and shows a dialog that
                    // either finishes or opens the app's settings page. It is built once, shown
                    // again on later resumes, and put away once location is granted; GPS off
                    // has its own dialog, which opens the location settings.
                    if (granted && mPermissionDialog != null) {
                        mPermissionDialog.dismiss();
                    }
                    if (!granted) {
                        //关闭相机和弹出提示框
                        stopCamera();
                        if (mPermissionDialog == null) {
                            mPermissionDialog = HeroDialogUtils.showMessageDialog(this,
                                    getString(R.string.login_open_location_title),
                                    getString(R.string.login_open_location_content),
                                    getString(R.string.common_cancel), getString(R.string.common_confirm),
                                    o -> finish(),
                                    o -> {
                                        //跳转到系统设置权限页面
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(intent);
                                    });
                            mPermissionDialog.setCanceledOnTouchOutside(false);
                            mPermissionDialog.setCancelable(false);
                        } else {
                            mPermissionDialog.show();
                        }
                    } else if (!isOpen()) {
                        //关闭相机和弹出提示框
                        stopCamera();
                        if (mLocationDialog == null) {
                            mLocationDialog = HeroDialogUtils.showMessageDialog(this,
                                    getString(R.string.login_open_location_title),
                                    getString(R.string.login_open_location_content),
                                    getString(R.string.common_cancel), getString(R.string.common_confirm),
                                    o -> finish(),
                                    o -> openGPS(this));
                            mLocationDialog.setCanceledOnTouchOutside(false);
                            mLocationDialog.setCancelable(false);
                        } else {
                            mLocationDialog.show();
                        }
                    }
                });
    }

    /**
     * Hides the camera view and tip and marks the camera closed, without touching the toolbar
     * title.
     */
    private void stopCamera() {
        if (mQRCodeView != null) {
            mQRCodeView.setVisibility(View.GONE);
            mQRCodeView.stopCamera();
            mQRCodeView.stopSpotAndHiddenRect();
        }
        if (mTvAttention != null) {
            mTvAttention.setVisibility(View.GONE);
        }
        isOpenCamera = false;
    }

    @Override
    protected void onPause() {
        // Interrupting ends the reader loop at its next check. Clearing mThread lets onResume
        // start a new reader.
        super.onPause();
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (scanner == null) {
            mQRCodeView.startCamera();
            mQRCodeView.showScanRect();
            mQRCodeView.startSpot();
        }
    }

    @Override
    protected void onStop() {
        // Dialogs are put away when the screen is hidden; the checks in onResume show them again
        // if the condition still holds.
        if (mLocationDialog != null) {
            mLocationDialog.dismiss();
        }
        if (mPermissionDialog != null) {
            mPermissionDialog.dismiss();
        }
        if (mBluetoothMessageDialog != null) {
            mBluetoothMessageDialog.dismiss();
        }
        // Camera mode only; onStart starts the camera again.
        if (scanner == null) {
            mQRCodeView.stopCamera();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The camera view is torn down only in camera mode, then the location helper and sounds
        // are released.
        if (scanner == null) {
            mQRCodeView.onDestroy();
        }
        if (locationHelper != null) {
            locationHelper.onDestory();
        }
        if (soundPool != null) {
            soundPool.release();
        }
        EventBus.getDefault().unregister(this);
        // The decode callback is removed before the head closes, so no decode reaches this screen
        // after it is destroyed.
        if (scanner != null) {
            scanner.setDecodeInfoCallBack(null);
            scanner.close();
            ScannerKey.close();
            mThread = null;
        }
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Logs every decoded camera result.
        LogUtils.e(getClass().getSimpleName(), "result:" + result);
        //暂停识别
        mQRCodeView.stopSpot();
        // Unlike the scan head and key paths, the camera path does not check isScan, but
        // recognition stays paused until takeNextCode or a reply handler restarts it.
        putScanCode(result);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Shown when the camera cannot be opened.
        ToastUtils.showLong(getActivity(), R.string.scan_code_open_erro);
    }

    /**
     * 监听系统的按键
     */
    @Override
    public void onBackPressed() {
        // With nothing counted, back works normally. Otherwise a dialog offers save, which returns
        // to the main screen and keeps the pending task, or delete, which calls the delete
        // endpoint, passing the order code in group-buy mode.
        if ((mSizeNumX + mSizeNumH) < 1) {
            super.onBackPressed();
        } else {
            HeroDialogUtils.showMessageDialog(this,
                    getString(R.string.scan_end),
                    getString(R.string.scan_end_prompt),
                    getString(R.string.common_save),
                    getString(R.string.common_delete),
                    o -> {
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    },
                    o -> {
                        setProgressVisible(true);
                        if (mType == Config.SCAN_CODE_GROUP_BUY) {
                            mViewModel.deleteGroupBuyTask(orderCode, deleteUrl);
                        } else {
                            mViewModel.deleteIncompleteTask(deleteUrl);
                        }
                    });

        }
    }

    /**
     * 实现扫码
     */
    private void putScanCode(String scanCode) {
        // The missing-address guard applies only before the first fix. A fix that set coordinates
        // but no address lets the code through to the coordinate check.
        if (TextUtils.isEmpty(address)) {
            if (isFirstLoc) {
                getAddress();
                ToastUtils.showLong(getActivity(), R.string.login_open_location_prompt);
                // Each early return must reopen the gate, or the caller's isScan = false would
                // block every later code.
                takeNextCode();
                return;
            }
        }
        // Without coordinates nothing is sent; a new query starts and the user is told to retry.
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
            getAddress();
            ToastUtils.showLong(getActivity(), "正在获取位置信息，请稍后重试");
            takeNextCode();
            return;
        }
        // Missing phone data triggers a refresh but does not stop the send, so this code may go
        // out with empty values.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(equipmentNo)) {
            getEquiAndMobile();
        }
        // The spinner is hidden by the reply observers.
        setProgressVisible(true);
        //条码相关验证
        if (scanCode.contains("HTTPS://A") || scanCode.contains("HTTPS://SJF.SAO.SO/P/")) {
            barType = BAR_TYPE_BOTTLE;
        } else if (scanCode.contains("HTTPS://B") || scanCode.contains("HTTPS://SJF.SAO.SO/H/")) {
            barType = BAR_TYPE_CASE;
        } else {
            barType = BAR_TYPE_BOX;
        }
        //盘点
        if (mType == Config.SCAN_CODE_CHECK) {
            mViewModel.putScanCodeObj(receivingcode, modeType, scanCode, mScanUrl, address, longitude, latitude, mobile, equipmentNo);
        } else if (mType == Config.SCAN_CODE_GROUP_BUY) {
            // Group buy forces mode 1 on every scan, and the field keeps that value afterwards.
            modeType = 1; //团购出库
            mViewModel.putGroupBuyScanCode(receivingcode, modeType, scanCode, mScanUrl, address, longitude, latitude, mobile, equipmentNo, orderCode);
        } else {
            mViewModel.putScanCode(receivingcode, modeType, scanCode, mScanUrl, address, longitude, latitude, mobile, equipmentNo);
        }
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
     * Sent when codes are removed elsewhere; it subtracts the removed boxes and bottles. For
     * example, 3 boxes and 2 bottles minus 3 and 2 leaves 0, so the screen finishes. A negative
     * total in the event also finishes.
     */
    @Subscribe
    public void onMessageEvent(DeleteIncompleteTaskEvent event) {
        if (event != null) {
            mSizeNumX -= event.getBoxNum();
            mSizeNumH -= event.getCaseNum();
            if ((mSizeNumX + mSizeNumH) <= 0 || event.getAllNum() < 0) {
                finish();
            }
            mTvSizeX.setText(String.valueOf(mSizeNumX));
            mTvSizeH.setText(String.valueOf(mSizeNumH));
        }
    }

    @Subscribe
    public void onMessageEvent(SubmitCodeErrorEvent event) {
        if (event != null) {
            finish();
        }
    }

    @Subscribe
    public void onMessageEvent(SDInStorageSaveEvent event) {
        if (event != null) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings or GPS screens re-checks Bluetooth and, before the first fix,
        // retries the address.
        checkBluetooth();
        if (isFirstLoc) {
            if (TextUtils.isEmpty(address)) {
                getAddress();
            }
        }
    }

    @Subscribe
    public void onMessageEvent(RemoveSalePorductEvent event) {
        if (event != null) {
            finish();
        }
    }

    @Override
    public void error(String code, String msg) {
        super.error(code, msg);
        // Code -9001 broadcasts a submit error and closes the screen; this activity is itself a
        // subscriber to that event.
        if (TextUtils.equals(code, "-9001")) {
            EventBus.getDefault().post(new SubmitCodeErrorEvent(msg));
            finish();
        }
    }

    private void getAddress() {
        // Queries only while the address is empty. The callback stores the address and
        // coordinates, clears isFirstLoc, and stops the query once an address arrives.
        if (TextUtils.isEmpty(address)) {
            QueryLocUtil.getInstance(getActivity()).queryLoc(bdLocation -> {
                if (bdLocation != null) {
                    isFirstLoc = false;
                    address = bdLocation.getAddrStr();
                    longitude = String.valueOf(bdLocation.getLongitude());
                    latitude = String.valueOf(bdLocation.getLatitude());
                }
                if (!TextUtils.isEmpty(address)) {
                    QueryLocUtil.getInstance(getActivity()).stop();
                }
            });
            // With location services off, a new blocking dialog is built on every call, offering
            // to leave or to open the GPS settings.
            if (!Utils.isOpen(getActivity())) {
                Dialog dialog = HeroDialogUtils.showMessageDialog(this,
                        getString(R.string.login_open_location_title),
                        getString(R.string.login_open_location_content),
                        getString(R.string.common_cancel), getString(R.string.common_confirm),
                        o -> finish(),
                        o -> Utils.openGPS(this));
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
        }
    }

    @Subscribe
    public void onMessageEvent(DeleteScanCodeEvent event) {
        if (event != null) {
            finish();
        }
    }

    @Subscribe
    public void onMessageEvent(InventoryEvent event) {
        if (event != null) {
            finish();
        }
    }

    /**
     * Asks for the permissions only when all three are denied; any one granted lets it read the
     * phone number and device id.
     */
    private void getEquiAndMobile() {
        //获取手机号码
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        //Android 6.0之后需要动态申请权限,检测是哪些权限不够
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            //没有获取到权限
            getRxPermission().ensure(Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE);
        } else {
            //说明权限有了,但是地址信息没有
            if (isFirstLoc) {
                // Before the first fix with no longitude, it starts the address query and returns
                // without filling mobile or equipmentNo; putScanCode calls again later.
                if (TextUtils.isEmpty(longitude)) {
                    getAddress();
                    return;
                }
            }
            // mobile is reset to empty first, so it stays empty when no telephony manager is
            // returned.
            mobile = "";
            if (telephonyManager != null) {
                mobile = telephonyManager.getLine1Number();
            }
            equipmentNo = PhoneUtils.getIMEI();
        }
    }

    /**
     * 蓝牙链接状态
     */
    private void checkBluetooth() {
        // A null adapter means the device has no Bluetooth, so no prompt appears.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // The prompt appears only when Bluetooth is on. Confirm hides the camera views and
            // flips the toggle title in camera mode, but leaves the camera running.
            if (adapter.isEnabled()) {
                //防止多次弹窗
                if (mBluetoothMessageDialog == null) {
                    // Cancel does nothing. Confirm hides the camera view and tip.
                    mBluetoothMessageDialog = HeroDialogUtils.showMessageDialog(getActivity(), getString(R.string.common_prompt), getString(R.string.scan_code_connect_bluetooth),
                            getString(R.string.common_cancel), getString(R.string.common_confirm),
                            o -> {
                            }, o -> {
                                //关闭相机
                                if (scanner == null) {
                                    // Only camera mode has the toolbar item, so scan-head mode
                                    // skips the retitle.
                                    mToolbar.getMenu().getItem(0).setTitle(R.string.scan_code_open_camera);
                                }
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

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // Adds the darkness hint once when the scene is dark, and removes it when the light
        // returns by cutting the tip at the start of the hint.
        String tipText = mQRCodeView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mQRCodeView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // For example, a tip "Align code" plus the hint gets cut back to "Align code".
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mQRCodeView.getScanBoxView().setTipText(tipText);
            }
        }
    }
}
