/*
 * Draws a white square outline centred in the view and, below it, a tip text wrapped to the view's
 * width and centred. Sizes come from the display density, and the frame is recomputed from the
 * current width and height on every draw, so it follows any layout change.
 */
package cn.biz.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

/**
 * The scan frame drawn over the preview, with a tip text below it.
 */
public class ScanBoxView extends View {

    /**
     * Default tip shown until setTipText replaces it.
     */
    private String mTipText = "将二维码/条码放入框内，即可自动扫描";

    /**
     * Stroke-only paint, so drawRect draws the outline without filling the frame.
     */
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw to avoid allocating a Rect per frame.
     */
    private final Rect mFrame = new Rect();

    public ScanBoxView(Context context) {
        super(context);
        // Multiplies dp values into pixels: with density 3, the stroke is 6px and the text 42px.
        float density = context.getResources().getDisplayMetrics().density;
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(2 * density);
        mBoxPaint.setColor(Color.WHITE);
        mTipPaint.setColor(Color.WHITE);
        // Set in dp units, so the tip does not follow the user's font scale.
        mTipPaint.setTextSize(14 * density);
    }

    public String getTipText() {
        return mTipText;
    }

    public void setTipText(String tipText) {
        mTipText = tipText;
        // Asks for a redraw so the new text shows; null removes the tip.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Side is two thirds of the shorter dimension, centred: in a 1080x1920 view size is 720,
        // left 180, top 600, giving the frame 180,600 to 900,1320.
        int size = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        mFrame.set(left, top, left + size, top + size);
        canvas.drawRect(mFrame, mBoxPaint);
        // No tip for a null text, or before layout has given the view a width.
        if (mTipText != null && getWidth() > 0) {
            // Built on every draw, wrapping at the full view width with centred lines.
            StaticLayout tip = new StaticLayout(mTipText, mTipPaint, getWidth(),
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            // save and restore keep the translation from reaching later drawing on this canvas.
            canvas.save();
            // Tip starts one text-size height below the frame's bottom edge.
            canvas.translate(0, mFrame.bottom + mTipPaint.getTextSize());
            tip.draw(canvas);
            canvas.restore();
        }
    }
}
