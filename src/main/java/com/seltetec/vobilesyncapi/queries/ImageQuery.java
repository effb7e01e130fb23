/*
 * Runs a single-image query from the device camera. initialize opens the configured camera and an
 * AvProcessor, whose onReady moves the query to IDLE and posts message 12 for the camera
 * callbacks. captureImage grabs one preview frame, crops it with cropFrame and keeps a JPEG copy
 * in image. startQuery uploads that one image and arms a delayed message 5. The camera,
 * avProcessor, image and releasingResources fields are shared between these steps and torn down by
 * clearResources, so a fresh capture is needed after each teardown.
 */
package com.seltetec.vobilesyncapi.queries;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Message;
import android.view.SurfaceView;

import com.seltetec.vobilesyncapi.VobileSyncError;
import com.seltetec.vobilesyncapi.VobileSyncErrorCode;
import com.seltetec.vobilesyncapi.VobileSyncQuery;
import com.seltetec.vobilesyncapi.VobileSyncQueryActivityCallbacks;
import com.seltetec.vobilesyncapi.VobileSyncQueryType;
import com.seltetec.vobilesyncapi.serviceinterface.SampleSubmitter;
import com.seltetec.vobilesyncapi.utilities.avprocessor.AvProcessor;
import com.seltetec.vobilesyncapi.utilities.avprocessor.AvProcessorListener;
import com.seltetec.vobilesyncapi.utilities.configurations.QueryConfiguration;

import java.io.ByteArrayOutputStream;
import java.util.Date;

/**
 * Query on one still image: captureImage takes a preview frame, crops it to the partial area and
 * hands the bitmap to didCaptureImage; startQuery submits that image as a JPG sample and waits for
 * results until the configured duration (seconds) runs out.
 */
public final class ImageQuery extends VobileSyncQuery implements AvProcessorListener
{
    /**
     * Set only in initialize and nulled by releaseCamera; captureImage works on a local copy taken
     * once.
     */
    protected Camera camera;
    private AvProcessor avProcessor;
    /**
     * JPEG bytes of the last capture; startQuery refuses to run while this is null.
     */
    private byte[] image;

    public ImageQuery(String requestID, QueryConfiguration queryConfig, VobileSyncQueryActivityCallbacks callbacks)
    {
        super(requestID, queryConfig, callbacks);
    }

    @Override
    public final void initialize()
    {
        // A preview surface is required; every failure here is reported as message 0 and
        // initialize returns without a camera.
        final SurfaceView cameraSurface = this.callbacks.cameraPreview(this);
        if (cameraSurface == null)
        {
            handler.sendMessage(handler.obtainMessage(0, new VobileSyncError(VobileSyncErrorCode.VobileSyncQueryNotReady, "No camera preview provided.")));
            return;
        }
        if (Camera.getNumberOfCameras() <= 0)
        {
            handler.sendMessage(handler.obtainMessage(0, new VobileSyncError(VobileSyncErrorCode.VobileSyncQueryNotReady, "No camera.")));
            return;
        }
        // Any camera that is already open is released first, so calling initialize twice does not
        // leave a camera opened.
        releaseCamera();
        try
        {
            this.camera = Camera.open(this.configuration.getCameraId());
            avProcessor = new AvProcessor(cameraSurface, this, this.camera, this.configuration.getCameraId());
            avProcessor.restartPreview();
        }
        catch (RuntimeException e)
        {
            // Camera.open and the preview setup signal failure with RuntimeException; whatever was
            // opened is released before the error is reported.
            releaseCamera();
            handler.sendMessage(handler.obtainMessage(0, new VobileSyncError(VobileSyncErrorCode.VobileSyncQueryNotReady, "Cannot open camera.")));
        }
    }

    @Override
    public final void onReady()
    {
        // Called by the AvProcessor created in initialize, this query being its listener; the
        // camera callbacks are raised through message 12.
        this.queryStatus = QueryStatus.IDLE;
        this.handler.sendEmptyMessage(12);
    }

    @Override
    public final void captureImage()
    {
        // Other query types fall back to the base capture.
        if (getQueryType() != VobileSyncQueryType.VobileSyncQueryTypeImage)
        {
            super.captureImage();
            return;
        }
        final Camera camera = this.camera;
        if (camera == null)
        {
            handler.sendMessage(handler.obtainMessage(0, new VobileSyncError(VobileSyncErrorCode.VobileSyncQueryNotReady, "No camera.")));
            return;
        }
        // A one-shot callback handles only the next preview frame, so each captureImage call
        // yields at most one image.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback()
        {
            @Override
            public final void onPreviewFrame(byte[] data, Camera camera)
            {
                Bitmap bitmap = cropFrame(data, camera);
                if (bitmap == null)
                {
                    handler.sendMessage(handler.obtainMessage(0, new VobileSyncError(VobileSyncErrorCode.VobileSyncQueryImageNotTaken, "Image cannot be captured.")));
                    return;
                }
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // The cropped bitmap is compressed again at quality 50; those bytes are kept for
                // upload, while the bitmap itself goes to the caller with message 13.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
                image = output.toByteArray();
                handler.sendMessage(handler.obtainMessage(13, bitmap));
            }
        });
    }

    @Override
    public final void startQuery()
    {
        // Checked before super.startQuery so that the status is not changed when there is nothing
        // to send.
        if (image == null)
        {
            handler.sendMessage(handler.obtainMessage(0, new VobileSyncError(VobileSyncErrorCode.VobileSyncQueryImageNotTaken, "No image taken.")));
            return;
        }
        super.startQuery();
        if (queryStatus != QueryStatus.QUERYING)
        {
            return;
        }
        sampleIndex = 0;
        handler.sendEmptyMessage(1);
        if (sampleUploader == null)
        {
            sampleUploader = new SampleSubmitter();
        }
        // One upload only; on success sampleIndex is set to 1 rather than counted up, and progress
        // messages 32 and 31 follow.
        sampleUploader.submit(image, requestID, configuration, new Date(), new SampleSubmitter.SubmitCallback()
        {
            @Override
            public final void onSubmitted(int validSampleCount, Exception exception)
            {
                if (exception != null)
                {
                    handler.sendMessage(handler.obtainMessage(0, new VobileSyncError(VobileSyncErrorCode.VobileSyncQueryUploadFailed, exception.getMessage())));
                }
                else if (queryStatus == QueryStatus.QUERYING)
                {
                    sampleIndex = 1;
                    handler.sendMessage(handler.obtainMessage(32, sampleIndex));
                    handler.sendMessage(handler.obtainMessage(31, validSampleCount));
                }
            }
        });
        listenQueryResult();
        // The duration is in seconds. For example, 10 posts message 5 after 10000 ms, and 1000L
        // keeps the product a long. A value of 0 or less arms no timer.
        if (configuration.getDuration() > 0)
        {
            handler.sendEmptyMessageDelayed(5, configuration.getDuration() * 1000L);
        }
    }

    @Override
    protected final void clearResources()
    {
        // While true, a message 12 handled during teardown skips the Camera-carrying callback.
        releasingResources = true;
        // Removes a pending delayed message 5 so it cannot fire after teardown.
        handler.removeMessages(5);
        releaseCamera();
        if (resultListener != null)
        {
            resultListener.stop();
            resultListener = null;
        }
        if (sampleUploader != null)
        {
            sampleUploader.cancel();
            sampleUploader = null;
        }
        // Clearing image means the next startQuery needs a new capture.
        image = null;
        releasingResources = false;
    }

    @Override
    protected final void createMessageHandler()
    {
        final ImageQuery self = this;
        this.handler = new QueryMessageHandler(this)
        {
            @Override
            public final void handleMessage(Message message)
            {
                super.handleMessage(message);
                if (message.what == 12)
                {
                    self.callbacks.didInitializeCamera(self);
                    // The one-argument callback always fires; the one that hands over the Camera
                    // fires only while a camera is still open and no teardown is under way.
                    if (!self.releasingResources && self.camera != null)
                    {
                        self.callbacks.didInitializeCamera(self, self.camera);
                    }
                }
                else if (message.what == 13)
                {
                    self.callbacks.didCaptureImage(self, (Bitmap) message.obj);
                }
            }
        };
    }

    private void releaseCamera()
    {
        // The field is cleared before teardown. Exceptions from the camera calls are ignored, so
        // the AvProcessor is still released afterwards.
        final Camera old = this.camera;
        this.camera = null;
        if (old != null)
        {
            try
            {
                old.cancelAutoFocus();
                old.setPreviewCallback(null);
                old.stopPreview();
                old.release();
            }
            catch (Exception e)
            {
            }
        }
        if (avProcessor != null)
        {
            avProcessor.release();
            avProcessor = null;
        }
    }

    /**
     * Converts a preview frame to JPEG and crops it to the partial area (view coordinates mapped
     * to picture coordinates, as CameraHintQuery does), or to the view's aspect when none is given.
     */
    private Bitmap cropFrame(byte[] data, Camera camera)
    {
        // With no preview size both sizes stay 0.
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        int previewWidth = size != null ? size.width : 0;
        int previewHeight = size != null ? size.height : 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole YUV frame, in the camera's preview format, is compressed to JPEG at quality 50
        // before any cropping.
        new YuvImage(data, parameters.getPreviewFormat(), previewWidth, previewHeight, null)
                .compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 50, baos);

        SurfaceView frame = callbacks.cameraPreview(this);
        float pictureWidth = avProcessor.getPictureWidth();
        float pictureHeight = avProcessor.getPictureHeight();
        // frameRatio is the preview view's height divided by its width.
        float frameRatio = (float) frame.getHeight() / frame.getWidth();
        Rect rect = callbacks.partialAreaForQuery(this);
        if (rect != null)
        {
            // The rect is copied so that the caller's own Rect is not changed by the scaling.
            rect = new Rect(rect);
            // Example: with a 540x960 view (frameRatio 1.778) and a 1920x1080 picture (1.778, not
            // less), ratio = 1080/540 = 2, so a partial area of (10,20,110,220) becomes
            // (20,40,220,440).
            float ratio = pictureWidth / pictureHeight < frameRatio ? pictureWidth / frame.getHeight() : pictureHeight / frame.getWidth();
            rect.set((int) (rect.left * ratio), (int) (rect.top * ratio), (int) (rect.right * ratio), (int) (rect.bottom * ratio));
        }
        else if (pictureWidth / pictureHeight > frameRatio)
        {
            // Example: with a 1920x1080 picture (1.778) and a 720x1080 view (frameRatio 1.5), the
            // crop is (0,0,1080,1620).
            rect = new Rect(0, 0, (int) pictureHeight, (int) (pictureHeight * frameRatio));
        }
        else
        {
            // Example: with a 1080x1080 picture (1.0) and a 720x1080 view (1.5), the crop is
            // (0,0,720,1080).
            rect = new Rect(0, 0, (int) (pictureWidth / frameRatio), (int) pictureWidth);
        }
        // The JPEG bytes, the preview size and the crop are handed to
        // QueryUtils.decodeSampledBitmap, whose result (null included) is returned to the capture
        // callback.
        return QueryUtils.decodeSampledBitmap(baos.toByteArray(), previewWidth, previewHeight, rect);
    }
}
