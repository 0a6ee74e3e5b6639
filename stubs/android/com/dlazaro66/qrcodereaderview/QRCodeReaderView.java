// Stand-in for QRCodeReaderView (pre-2.0 API): a scanner view over the device camera. There is no
// frame decoder here, so the text a camera frame holds is presented to the view through
// decoded(String), and reaches the OnQRCodeReadListener as onQRCodeRead while the preview runs.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeReaderView extends View {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    private final CameraManager cameraManager = new CameraManager(new CameraManager.Host() {
        @Override
        public void cameraNotFound() {
            if (listener != null) {
                listener.cameraNotFound();
            }
        }

        @Override
        public void previewChanged() {
            postInvalidate();
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnQRCodeReadListener listener;

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Presents what the camera's current frame decodes to, as a decoder would: with the preview
     * running, a text reaches the listener's onQRCodeRead (no corner points are known, so the array
     * is empty) and a null or empty text (a frame with no code) its QRCodeNotFoundOnCamImage.
     * The listener is called on the main looper. Returns false, and calls nothing, while no
     * preview runs.
     */
    public boolean decoded(final String text) {
        if (!cameraManager.isPreviewing()) {
            return false;
        }
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                if (listener == null || !cameraManager.isPreviewing()) {
                    return;
                }
                if (TextUtils.isEmpty(text)) {
                    listener.QRCodeNotFoundOnCamImage();
                } else {
                    listener.onQRCodeRead(text, new PointF[0]);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            mainHandler.post(deliver);
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        cameraManager.close();
        super.onDetachedFromWindow();
    }

    /** While the preview runs: a dark picture with the square the code is held in. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!cameraManager.isPreviewing()) {
            return;
        }
        canvas.drawColor(Color.DKGRAY);
        float side = Math.min(getWidth(), getHeight()) * 0.6f;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        canvas.drawRect(left, top, left + side, top + side, framePaint);
    }
}
