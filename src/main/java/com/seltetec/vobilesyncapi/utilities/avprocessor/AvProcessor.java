/*
 * Drives preview for a camera that is already open on a SurfaceView, and turns touch input into
 * camera actions: a tap starts autofocus and a pinch steps the zoom. restartPreview picks a
 * preview size near the view's height, orients the display to the screen rotation, chooses a
 * picture size and JPEG format, starts the preview and then calls the listener's onReady even when
 * setup threw. release hands the camera back and, on API 17 and later, clears the view to black
 * through a temporary EGL context. The focusing flag is shared by the tap handler and the
 * autofocus callback so that only one autofocus runs at a time.
 */
package com.seltetec.vobilesyncapi.utilities.avprocessor;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.seltetec.vobilesyncapi.VobileSyncService;
import com.seltetec.vobilesyncapi.utilities.avprocessor.gles.EglCore;
import com.seltetec.vobilesyncapi.utilities.avprocessor.gles.EglWindowSurface;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class AvProcessor {

    /**
     * Package-private so ZoomListener can reach it. release sets it to null, and both the tap and
     * pinch handlers check for null before using it.
     */
    Camera camera;
    private int cameraId;
    private SurfaceView surfaceView;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private AvProcessorListener callback;
    /**
     * Stays null until choosePictureSize assigns it, so the two getters below need a completed
     * restartPreview first.
     */
    private Camera.Size pictureSize;
    private Camera.Size previewSize;
    private List<Camera.Size> previewSizes;
    /**
     * maxZoom and zoomRatios are read again on every restartPreview and bound the pinch zoom
     * steps.
     */
    private int maxZoom;
    private List<Integer> zoomRatios;
    /**
     * True from the moment autoFocus is accepted until its callback runs.
     */
    boolean focusing;

    public AvProcessor(final SurfaceView surfaceView, final AvProcessorListener callback, Camera camera, int cameraId) {
        this.surfaceView = surfaceView;
        final AvProcessor processor = this;
        // Both detectors receive every event, and returning true keeps the rest of each gesture
        // coming to this view.
        this.surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                processor.scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        this.callback = callback;
        this.camera = camera;
        this.cameraId = cameraId;

        // The supported preview sizes are read once here and reused by every restartPreview.
        Camera.Parameters cameraParams = this.camera.getParameters();
        previewSizes = cameraParams.getSupportedPreviewSizes();
        for (Camera.Size size : previewSizes) {
            // The size text is built but not used
            new StringBuilder().append(size.width).append("/").append(size.height);
        }

        scaleDetector = new ScaleGestureDetector(VobileSyncService.sharedService().getContext(), new ZoomListener());
        gestureDetector = new GestureDetector(VobileSyncService.sharedService().getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // A tap is ignored while an earlier autofocus is still pending or after release
                // has nulled the camera.
                if (AvProcessor.this.camera != null && !focusing) {
                    try {
                        AvProcessor.this.camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                // Cancelling clears the focus lock, and resetting the flag lets
                                // the next tap start a new cycle.
                                camera.cancelAutoFocus();
                                focusing = false;
                            }
                        });
                        // Set only after autoFocus returns, so if that call throws the flag stays
                        // false and a later tap can try again.
                        focusing = true;
                    } catch (RuntimeException ex) {}
                }
                return true;
            }
        });

        focusing = false;
    }

    public int getPictureWidth() {
        return pictureSize.width;
    }

    public int getPictureHeight() {
        return pictureSize.height;
    }

    /**
     * Stops any running preview, then sets size, orientation, zoom and focus mode, and restarts.
     * Any exception in this sequence is printed and the remaining steps are skipped.
     */
    public void restartPreview() {
        try {
            try {
                camera.stopPreview();
            } catch (Exception ignored) {}

            //try to find a size match aspect ratio and size
            final double ASPECT_TOLERANCE = 0.3;
            // The view's height over width is compared with each size's width over height. For a
            // 1080x1920 view the target is 1.78, so 1920x1080 (1.78) passes and 640x480 (1.33, off
            // by 0.44) is rejected.
            double targetRatio = (double) surfaceView.getHeight() / surfaceView.getWidth();
            int width = surfaceView.getWidth();
            int height = surfaceView.getHeight();

            Camera.Size optimalSize = null;
            if (previewSizes != null) {
                double minDiff = Double.MAX_VALUE;

                for (Camera.Size size : previewSizes) {
                    double ratio = (double) size.width / size.height;
                    if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                        continue;
                    // Among sizes within the tolerance, the one whose height is closest to the
                    // view's height wins. Because the test is strict, a tie keeps the earlier
                    // entry.
                    if (Math.abs(size.height - height) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - height);
                    }
                }

                // If no size is within 0.3 of the ratio, the ratio is dropped and the closest
                // height alone decides.
                if (optimalSize == null) {
                    double minDiff2 = Double.MAX_VALUE;
                    for (Camera.Size size : previewSizes) {
                        if (Math.abs(size.height - height) < minDiff2) {
                            optimalSize = size;
                            minDiff2 = Math.abs(size.height - height);
                        }
                    }
                }
                new StringBuilder("surfaceSize: ").append(width).append("/").append(height);
                new StringBuilder("optimalSize: ").append(optimalSize.width).append("/").append(optimalSize.height);
            }
            previewSize = optimalSize;

            // Camera parameters
            Camera.Parameters params = camera.getParameters();
            // Zoom is reset to level 1 only when the camera reports at least one zoom step. If the
            // camera rejects the setting, the error is swallowed.
            if (params.isZoomSupported() && params.getMaxZoom() > 0) {
                try {
                    params.setZoom(1);
                    camera.setParameters(params);
                } catch (RuntimeException ex) {}
            }

            //rotate camera
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            WindowManager wm = (WindowManager) VobileSyncService.sharedService().getContext().getSystemService(Context.WINDOW_SERVICE);
            int rotation = wm.getDefaultDisplay().getRotation();
            int degrees = 0;
            // A rotation value outside the four constants leaves degrees at 0.
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            int displayOrientation;
            // For the front camera the sum is mirrored. With a sensor at 270 and the screen at 90,
            // (270+90)%360 gives 0, then (360-0)%360 gives 0. For a back camera with a sensor at
            // 90 and the screen at 0, (90-0+360)%360 gives 90.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                displayOrientation = (info.orientation + degrees) % 360;
                displayOrientation = (360 - displayOrientation) % 360;
            } else {
                displayOrientation = (info.orientation - degrees + 360) % 360;
            }
            camera.setDisplayOrientation(displayOrientation);

            // Must run after previewSize is set, because the picture ratio is matched against it.
            // It commits its own parameters, so params is read again afterwards to avoid
            // overwriting its picture size and format.
            choosePictureSize();
            params = camera.getParameters();
            maxZoom = params.getMaxZoom();
            zoomRatios = params.getZoomRatios();
            params.setPreviewSize(previewSize.width, previewSize.height);
            List<String> focusModes = params.getSupportedFocusModes();
            // Continuous-picture focus is used only when offered; otherwise the current focus mode
            // stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(params);

            // The display is attached only after all parameters are committed, then preview
            // starts.
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onReady();
    }

    /**
     * Every camera step shares one try, so a failure at any step skips the ones after it,
     * including clearing the field. After this call surfaceView is null, so the instance cannot be
     * used again.
     */
    public void release() {
        try {
            camera.setPreviewDisplay(null);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (Exception ignored) {}

        // A throwaway EGL context and window surface on the view's Surface clear it to transparent
        // black. One buffer swap replaces the last preview frame, then both are released.
        if (Build.VERSION.SDK_INT >= 17) {
            Surface surface = surfaceView.getHolder().getSurface();
            EglCore eglCore = new EglCore();
            EglWindowSurface eglWindowSurface = new EglWindowSurface(eglCore, surface);
            eglWindowSurface.makeCurrent();
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            eglWindowSurface.swapBuffers2();
            eglWindowSurface.release();
            eglCore.release();
        }

        surfaceView.setOnTouchListener(null);
        surfaceView = null;
        scaleDetector = null;
        gestureDetector = null;
    }

    /**
     * Orders sizes by width, widest first; for example 4000 comes before 1920.
     */
    private Comparator<Camera.Size> sizeComparator = new Comparator<Camera.Size>() {
        @Override
        public int compare(final Camera.Size a, final Camera.Size b) {
            return b.width - a.width;
        }
    };

    /**
     * Walks picture sizes from widest down and takes the first whose ratio, as computed here,
     * equals r exactly as a float. Picture size is set only when more than one size is offered.
     */
    private void choosePictureSize() {
        Camera.Parameters params = camera.getParameters();
        float r = (float) previewSize.width / previewSize.height;
        List<Camera.Size> picSizes = params.getSupportedPictureSizes();
        Collections.sort(picSizes, sizeComparator);

        if (picSizes != null && picSizes.size() > 1) {
            Camera.Size s;
            float pr;
            int i = 0;
            while (i < picSizes.size()) {
                s = picSizes.get(i);
                pr = (float) s.width / s.height;
                if (pr == r) {
                    new StringBuilder("r ").append(r).append(" piw ").append(s.width).append(" pih ")
                            .append(s.height).append(" pr ").append(pr);
                    pictureSize = s;
                    break;
                }
                i++;
            }

            // Falls back to the widest size only when nothing is assigned yet, so a size kept from
            // an earlier call survives.
            if (pictureSize == null)
                pictureSize = picSizes.get(0);

            params.setPictureSize(pictureSize.width, pictureSize.height);
        }

        // JPEG is chosen if offered; otherwise the camera's current format stays.
        List<Integer> picFormats = params.getSupportedPictureFormats();
        if (picFormats.size() > 0) {
            Iterator<Integer> i = picFormats.iterator();
            Integer f;
            while (i.hasNext()) {
                f = i.next();
                if (f == ImageFormat.JPEG) {
                    params.setPictureFormat(f);
                    break;
                }
            }
        }

        camera.setParameters(params);
    }

    /**
     * Each onScale moves zoom one step, clamped to 0..maxZoom, and applies it. It then broadcasts
     * the matching zoom ratio as the ZOOM extra. For example, at level 3 with maxZoom 30 and a
     * scale factor of 1.05, zoom becomes 4.
     */
    final class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private AvProcessor owner = AvProcessor.this;
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(owner.camera == null) return true;
            Camera.Parameters params = owner.camera.getParameters();
            if(!params.isZoomSupported()) return true;
            int zoom = params.getZoom();
            if(detector.getScaleFactor() > 1 && zoom < maxZoom) {
                zoom++;
            } else if(detector.getScaleFactor() < 1 && zoom > 0) {
                zoom--;
            }
            params.setZoom(zoom);
            owner.camera.setParameters(params);
            if(zoomRatios != null && zoomRatios.size() >= zoom) {
                Context context = VobileSyncService.sharedService().getContext();
                Intent intent = new Intent();
                intent.setAction("com.seltetec.vobilesyncapi.VobileSyncCameraZoomDidChangeNotification");
                intent.putExtra("ZOOM", zoomRatios.get(zoom));
                context.sendBroadcast(intent);
            }
            return true;
        }
    }
}
