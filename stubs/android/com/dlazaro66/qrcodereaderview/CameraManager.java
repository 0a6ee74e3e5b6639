// Stand-in for the camera manager of QRCodeReaderView (pre-2.0 API): opens the device camera
// (android.hardware.Camera) when the preview first starts and keeps it open until the view leaves
// the window. No frames are decoded here; see QRCodeReaderView.decoded(String).
package com.dlazaro66.qrcodereaderview;

import android.hardware.Camera;
import android.util.Log;

public class CameraManager {

    private static final String TAG = "CameraManager";

    /** The view the camera belongs to. */
    interface Host {
        void cameraNotFound();

        void previewChanged();
    }

    private final Host host;
    private Camera camera;
    private boolean previewing;

    CameraManager(Host host) {
        this.host = host;
    }

    /** The open camera, or null while the scanner has never been opened (or was closed). */
    public synchronized Camera getCamera() {
        return camera;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /** Opens the camera if needed, then starts its preview; a camera that cannot be opened is reported. */
    public void startPreview() {
        boolean notFound = false;
        boolean started = false;
        synchronized (this) {
            if (camera == null) {
                try {
                    camera = Camera.open();
                } catch (RuntimeException e) {
                    Log.w(TAG, "camera cannot be opened", e);
                    camera = null;
                }
            }
            if (camera == null) {
                notFound = true;
            } else if (!previewing) {
                camera.startPreview();
                previewing = true;
                started = true;
            }
        }
        if (notFound) {
            host.cameraNotFound();
        } else if (started) {
            host.previewChanged();
        }
    }

    /** Stops the preview and leaves the camera open; does nothing while no preview runs. */
    public void stopPreview() {
        boolean stopped;
        synchronized (this) {
            stopped = previewing;
            if (camera != null && previewing) {
                camera.stopPreview();
            }
            previewing = false;
        }
        if (stopped) {
            host.previewChanged();
        }
    }

    synchronized boolean isPreviewing() {
        return previewing;
    }

    void close() {
        stopPreview();
        synchronized (this) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }
}
