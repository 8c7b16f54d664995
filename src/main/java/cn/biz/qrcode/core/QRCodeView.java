/*
 * Lays out a black preview view with a ScanBoxView above it, and decodes codes from picture files.
 * The camera, spot and flashlight methods only change view visibility and the flags mSpotAble and
 * mFlashlightOn, which subclasses can read. decodeQRCode loads a down-sampled bitmap on a new
 * thread, passes it to the subclass's processBitmapData, and posts the text or null to the
 * Delegate through a main-thread Handler. onDestroy stops everything and drops the delegate, so a
 * decode that finishes later reports to no one.
 */
package cn.biz.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Scanner view: a camera preview with the scan frame on top. Without a camera here the preview
 * is a plain dark view, so codes arrive only through {@link #decodeQRCode(String)}.
 */
public abstract class QRCodeView extends RelativeLayout {

    /**
     * Callbacks to the hosting screen; decodeQRCode delivers through onScanQRCodeSuccess, always
     * on the main thread.
     */
    public interface Delegate {

        /**
         * A decoded code, or null when the picture held none.
         */
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    /**
     * Longest picture side used for decoding; bigger pictures are sampled down.
     */
    private static final int MAX_DECODE_SIDE = 2048;

    /**
     * Black view filling the layout; startCamera and stopCamera only switch it between VISIBLE and
     * INVISIBLE, so the layout never changes.
     */
    protected final View mPreview;
    protected final ScanBoxView mScanBoxView;
    protected Delegate mDelegate;
    /**
     * Set by startSpot and cleared by stopSpot; protected so subclasses can check whether scanning
     * is wanted.
     */
    protected boolean mSpotAble;
    /**
     * Only flipped by openFlashlight and closeFlashlight here; subclasses can read it.
     */
    protected boolean mFlashlightOn;

    /**
     * Bound to the main looper, so results computed on the decode thread reach the delegate on the
     * UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The preview is added before the scan box, so RelativeLayout draws the box on top of it.
        mPreview = new View(context);
        mPreview.setBackgroundColor(Color.BLACK);
        mPreview.setVisibility(View.INVISIBLE);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanBoxView = new ScanBoxView(context);
        // GONE until showScanRect or startSpotAndShowRect makes it visible.
        mScanBoxView.setVisibility(View.GONE);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    public void startCamera() {
        mPreview.setVisibility(View.VISIBLE);
    }

    public void stopCamera() {
        // Stops spotting and hides the frame before turning off the flashlight flag and hiding the
        // preview, so a stopped camera leaves no flag set.
        stopSpotAndHiddenRect();
        closeFlashlight();
        mPreview.setVisibility(View.INVISIBLE);
    }

    public void startSpot() {
        mSpotAble = true;
    }

    public void stopSpot() {
        mSpotAble = false;
    }

    public void showScanRect() {
        mScanBoxView.setVisibility(View.VISIBLE);
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        mScanBoxView.setVisibility(View.GONE);
    }

    public void openFlashlight() {
        mFlashlightOn = true;
    }

    public void closeFlashlight() {
        mFlashlightOn = false;
    }

    public void onDestroy() {
        stopCamera();
        // Cleared after stopCamera; a decode still running then finds a null delegate and its
        // result is dropped.
        mDelegate = null;
    }

    /**
     * Decodes the picture file off the main thread and reports the result (null when nothing was
     * found) to the delegate on the main thread.
     */
    public void decodeQRCode(final String picturePath) {
        // Each call starts its own thread, so overlapping calls are not serialized and their
        // results may arrive in any order.
        new Thread(() -> {
            String result = null;
            try {
                Bitmap bitmap = loadBitmap(picturePath);
                if (bitmap != null) {
                    result = processBitmapData(bitmap);
                    // Recycled right after processBitmapData returns, so a subclass must not keep
                    // the bitmap.
                    bitmap.recycle();
                }
            } catch (Exception e) {
                // Any failure, from reading the file or from the subclass's decoding, is reported
                // as null, the same as a picture without a code.
                result = null;
            }
            // Copied into a final local so the posted lambda can capture it.
            final String text = result;
            mMainHandler.post(() -> {
                // Read on the main thread at delivery time, so a delegate set or cleared after the
                // call started is the one that counts.
                if (mDelegate != null) {
                    mDelegate.onScanQRCodeSuccess(text);
                }
            });
        }).start();
    }

    /**
     * The code's text in the bitmap, or null.
     */
    protected abstract String processBitmapData(Bitmap bitmap);

    /**
     * Returns the picture sampled down by a power of two until its longer side is at most
     * MAX_DECODE_SIDE, or null for a null path or a file BitmapFactory cannot decode.
     */
    private static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the width and height into options; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until the longer side fits: for 5000x3000, 5000/1 and 5000/2 are
        // over 2048, 5000/4 is 1250, so sampleSize is 4 and the bitmap is about 1250x750. When no
        // positive size was read the loop does not run.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // Second pass decodes the pixels at the chosen sample size; it returns null when the file
        // cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }
}
