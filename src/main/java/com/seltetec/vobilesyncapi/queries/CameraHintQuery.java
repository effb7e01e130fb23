/*
 * Runs a query that samples frames from the device camera, crops and re-encodes each frame as
 * JPEG, and uploads it, one frame at a time. initialize opens the configured camera and passes it,
 * with the preview surface, to an AvProcessor whose listener is this query; onReady then sets the
 * status to IDLE and posts message 12 so the host callbacks receive the camera. startQuery focuses
 * and requests a single preview frame, and each upload's callback decides whether to request the
 * next one, at most one per second, until the configured sample count is reached. The camera,
 * status and handler fields are shared by handler, camera and upload callbacks, and releaseCamera
 * ends the frame loop.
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
import com.seltetec.vobilesyncapi.serviceinterface.SampleSubmitter;
import com.seltetec.vobilesyncapi.utilities.avprocessor.AvProcessor;
import com.seltetec.vobilesyncapi.utilities.avprocessor.AvProcessorListener;
import com.seltetec.vobilesyncapi.utilities.configurations.QueryConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

public final class CameraHintQuery extends VobileSyncQuery implements AvProcessorListener
{
    /**
     * Open camera between initialize and releaseCamera; it is null otherwise, so readers copy it
     * into a local and check for null before using it.
     */
    protected Camera camera;

    /**
     * Created on the first frame request and reused for every later one-shot request.
     */
    private PreviewFrameCallback previewCallback;
    private AvProcessor avProcessor;
    /**
     * Arrival time of the last frame taken while QUERYING; the upload callback measures from it to
     * keep frames at least a second apart.
     */
    private Date lastFrameTime;

    public CameraHintQuery(String tag, QueryConfiguration queryConfig, VobileSyncQueryActivityCallbacks callbacks)
    {
        super(tag, queryConfig, callbacks);
    }

    //region Lifecycle

    @Override
    public final void initialize()
    {
        final SurfaceView cameraSurface = this.callbacks.cameraPreview(this);
        // A preview surface and at least one camera are both required; either failure is posted as
        // a not-ready error in message 0, and no camera is opened.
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

        // Releasing first means a repeated initialize never leaves an earlier camera or
        // AvProcessor open.
        try
        {
            // make sure existing camera is released
            this.releaseCamera();

            // open() can fail
            try
            {
                this.camera = Camera.open(this.configuration.getCameraId());

                // AvProcessor gets this query as its AvProcessorListener, so its onReady call
                // moves the status to IDLE and triggers the camera-initialized message.
                avProcessor = new AvProcessor(cameraSurface, this, this.camera, this.configuration.getCameraId());
                avProcessor.restartPreview();
            }
            catch (RuntimeException e)
            {
                // clean up before reporting the error
                this.releaseCamera();
                this.handler.sendMessage(handler.obtainMessage(0, new VobileSyncError(VobileSyncErrorCode.VobileSyncQueryNotReady, "Cannot open camera.")));
            }
        }
        catch (RuntimeException e)
        {
            // Catches failures outside the inner block, such as from the first releaseCamera, and
            // reports the exception's own message.
            this.handler.sendMessage(handler.obtainMessage(0, new VobileSyncError(VobileSyncErrorCode.VobileSyncQueryNotReady, e.getMessage())));
        }
    }

    @Override
    public final void startQuery()
    {
        super.startQuery();

        // The sample counter restarts at zero on each start, so the duration limit counts only the
        // samples of this run.
        sampleIndex = 0;

        try
        {
            // Any earlier focus is cancelled before a new autofocus; the first frame is requested
            // only when focusing finishes, whether or not it succeeded.
            this.camera.cancelAutoFocus();
            final CameraHintQuery query = this;
            this.camera.autoFocus(new Camera.AutoFocusCallback()
            {
                @Override
                public final void onAutoFocus(boolean success, Camera camera)
                {
                    // Focus is cleared again before the first frame is requested.
                    camera.cancelAutoFocus();

                    query.requestPreviewFrame();
                }
            });
        }
        catch (RuntimeException e)
        {
            // If either focus call throws a RuntimeException, including when camera is null,
            // sampling still starts with an immediate frame request.
            this.requestPreviewFrame();
        }

        this.listenQueryResult();

        this.handler.sendEmptyMessage(1);
    }

    @Override
    public final void pauseQuery()
    {
        // Pausing applies only from QUERYING; the camera stays open, frames that still arrive are
        // dropped by the status check in onPreviewFrame, and the result listener and current
        // upload are stopped.
        if (queryStatus == AbstractQuery.QueryStatus.QUERYING)
        {
            queryStatus = AbstractQuery.QueryStatus.PAUSED;

            if (resultListener != null)
            {
                resultListener.stop();
            }

            if (sampleUploader != null)
            {
                sampleUploader.cancel();
            }
        }
    }

    @Override
    public final void resumeQuery()
    {
        // Only a paused query resumes; a fresh frame request is needed because frames that arrived
        // while paused were dropped without scheduling another.
        if (queryStatus == AbstractQuery.QueryStatus.PAUSED)
        {
            queryStatus = AbstractQuery.QueryStatus.QUERYING;

            this.requestPreviewFrame();

            this.listenQueryResult();
        }
    }

    @Override
    protected final void clearResources()
    {
        // prevent camera object being read by another thread during the releasing process
        this.releasingResources = true;

        this.releaseCamera();

        // The listener and uploader are stopped and dropped, so a later run builds a new uploader
        // on its first frame.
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

        this.releasingResources = false;
    }

    //endregion

    //region Utilities

    @Override
    protected final void createMessageHandler()
    {
        final CameraHintQuery self = this;
        // The base handler sees every message first; this subclass adds handling for messages 12
        // and 42 only.
        this.handler = new QueryMessageHandler(this)
        {
            @Override
            public final void handleMessage(Message message)
            {
                super.handleMessage(message);

                switch (message.what)
                {
                    case 12: // camera initialized
                    {
                        // The overload without a camera is always called; the overload that takes
                        // the Camera runs only while a camera is open and not being released.
                        self.callbacks.didInitializeCamera(self);

                        // after cleaning up of resources, this application may no longer
                        // be responsible of the camera object
                        if (!self.releasingResources && self.camera != null)
                        {
                            self.callbacks.didInitializeCamera(self, self.camera);
                        }

                        break;
                    }
                    case 42: // request next frame
                    {
                        // Delayed frame requests from the one-second spacing arrive here on the
                        // handler's thread.
                        self.requestPreviewFrame();

                        break;
                    }
                }
            }
        };
    }

    /**
     * Tears down in order: queued frame requests, then the camera, then the AvProcessor; fields
     * that are already null are skipped, so it can run repeatedly, as initialize does before
     * opening.
     */
    private void releaseCamera()
    {
        if (this.handler != null)
        {
            // Drops queued message 42 so that a delayed frame request does not run after release.
            this.handler.removeMessages(42);
        }

        // The field is nulled in finally even when a teardown call throws; such an exception is
        // ignored, and the remaining calls in the try are skipped.
        final Camera deprecated = this.camera;
        if (deprecated != null)
        {
            try
            {
                deprecated.cancelAutoFocus();
                deprecated.setPreviewCallback(null);
                deprecated.stopPreview();
                deprecated.release();
            }
            catch (Exception e)
            {
            }
            finally
            {
                this.camera = null;
            }
        }

        if (avProcessor != null)
        {
            avProcessor.release();
            avProcessor = null;
        }
    }

    /**
     * Reads the field once into a local so that a release nulling it cannot strike between the
     * check and the call; with no camera, nothing is requested.
     */
    private void requestPreviewFrame()
    {
        final Camera camera = this.camera;
        if (camera != null)
        {
            if (this.previewCallback == null)
            {
                this.previewCallback = new PreviewFrameCallback();
            }

            // A one-shot callback delivers a single frame, so every frame is requested again
            // explicitly, either here or by the upload callback.
            camera.setOneShotPreviewCallback(this.previewCallback);
        }
    }

    /**
     * Handles one preview frame: encodes it to JPEG, crops it to the query area, re-encodes it,
     * uploads it, and uses the upload result to schedule the next frame.
     */
    final class PreviewFrameCallback implements Camera.PreviewCallback
    {
        @Override
        public final void onPreviewFrame(final byte[] data, final Camera camera)
        {
            // Frames that arrive in any status other than QUERYING, such as PAUSED, are dropped,
            // and no further frame is scheduled.
            if (CameraHintQuery.this.queryStatus == AbstractQuery.QueryStatus.QUERYING)
            {
                // log down last time of sampling the frame so that
                // minimum period required can be determined
                CameraHintQuery.this.lastFrameTime = new Date();

                // Convert preview frame to JPEG
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Preview format and size are read from the camera for every frame; a null preview
                // size leaves both dimensions at zero.
                Camera.Parameters parameters = camera.getParameters();
                int previewFormat = parameters.getPreviewFormat();

                int previewWidth = 0;
                int previewHeight = 0;

                if (parameters.getPreviewSize() != null)
                {
                    previewWidth = parameters.getPreviewSize().width;
                    previewHeight = parameters.getPreviewSize().height;
                }

                QueryUtils.logMemoryInfo();

                final YuvImage compressor = new YuvImage(data, previewFormat, previewWidth, previewHeight, null);
                // The raw preview is first encoded as a full-frame JPEG at quality 50; the crop is
                // applied later, when it is decoded.
                compressor.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 50, baos);

                // Get partial area if available
                final SurfaceView frame = CameraHintQuery.this.callbacks.cameraPreview(CameraHintQuery.this);

                // A host rectangle in preview-view coordinates is scaled into picture coordinates,
                // pairing the picture height with the view width. Example: picture 1920x1080 in a
                // 1000x1500 view gives 1920/1080≈1.78, which is not below 1500/1000=1.5, so
                // ratio=1080/1000=1.08 and left 100 becomes 108; in a 1000x2000 view, 1.78<2, so
                // ratio=1920/2000=0.96.
                Rect rect = CameraHintQuery.this.callbacks.partialAreaForQuery(CameraHintQuery.this);
                if (rect != null)
                {
                    float ratio = (float)(CameraHintQuery.this.avProcessor.getPictureHeight()) / (float)(frame.getWidth());
                    if ((float)(CameraHintQuery.this.avProcessor.getPictureWidth()) / (float)(CameraHintQuery.this.avProcessor.getPictureHeight()) < (float)(frame.getHeight()) / (float)(frame.getWidth()))
                    {
                        // the ratio of displaying picture can be different from camera picture
                        ratio = (float)(CameraHintQuery.this.avProcessor.getPictureWidth()) / (float)(frame.getHeight());
                    }

                    // The Rect returned by the host is scaled in place, so the host's own object
                    // is modified.
                    rect.set((int)(rect.left * ratio),
                             (int)(rect.top * ratio),
                             (int)(rect.right * ratio),
                             (int)(rect.bottom * ratio));
                }
                else
                {
                    // Without a host rectangle, the crop starts at the origin with the view's
                    // aspect ratio. Example: picture 1920x1080 with view 1000x1500 gives 1.78>1.5,
                    // so height=1080*1.5=1620 and the rect is 0,0,1080,1620; with view 1000x2000,
                    // width=1920*0.5=960 and the rect is 0,0,960,1920.
                    rect = new Rect();

                    int width = CameraHintQuery.this.avProcessor.getPictureHeight();
                    int height = CameraHintQuery.this.avProcessor.getPictureWidth();

                    if ((float)(CameraHintQuery.this.avProcessor.getPictureWidth()) / (float)(CameraHintQuery.this.avProcessor.getPictureHeight()) > (float)(frame.getHeight()) / (float)(frame.getWidth()))
                    {
                        height = (int)((float)(CameraHintQuery.this.avProcessor.getPictureHeight()) * (float)(frame.getHeight()) / (float)(frame.getWidth()));
                    }
                    else
                    {
                        width = (int)((float)(CameraHintQuery.this.avProcessor.getPictureWidth()) * (float)(frame.getWidth()) / (float)(frame.getHeight()));
                    }

                    rect.set(0, 0, width, height);
                }

                // Decodes the JPEG within the crop rectangle; a null result skips the upload, and
                // on that path no further frame is requested.
                final Bitmap bitmap = QueryUtils.decodeSampledBitmap(baos.toByteArray(), previewWidth, previewHeight, rect);
                if (bitmap != null)
                {
                    final ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // The cropped bitmap is encoded again at JPEG quality 50 to form the uploaded
                    // sample.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
                    final byte[] sampleFile = output.toByteArray();
                    try
                    {
                        output.flush();
                        output.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    // One uploader is created here and reused for all later frames until
                    // clearResources drops it.
                    if (CameraHintQuery.this.sampleUploader == null)
                    {
                        CameraHintQuery.this.sampleUploader = new SampleSubmitter();
                    }

                    // Each sample is sent with the current requestID, the query configuration and
                    // the time of submission.
                    CameraHintQuery.this.sampleUploader.submit(
                            sampleFile,
                            CameraHintQuery.this.requestID,
                            CameraHintQuery.this.configuration,
                            new Date(),
                            new SampleSubmitter.SubmitCallback()
                    {
                        @Override
                        public final void onSubmitted(final int validSampleCount, final Exception exception)
                        {
                            // An upload failure is posted as message 0 and does not request
                            // another frame.
                            if (exception != null)
                            {
                                CameraHintQuery.this.handler.sendMessage(CameraHintQuery.this.handler.obtainMessage(
                                        0,
                                        new VobileSyncError(VobileSyncErrorCode.VobileSyncQueryUploadFailed, exception.getMessage())));
                            }
                            else
                            {
                                // increase sample index for tracking query duration
                                CameraHintQuery.this.sampleIndex += 1;

                                // report the current sample index
                                if (CameraHintQuery.this.queryStatus == AbstractQuery.QueryStatus.QUERYING)
                                {
                                    // Message 32 carries the updated sample index; message 31
                                    // below carries the valid sample count returned by the upload.
                                    CameraHintQuery.this.handler.sendMessage(CameraHintQuery.this.handler.obtainMessage(
                                            32,
                                            CameraHintQuery.this.sampleIndex));
                                }

                                // if we need to stop because timeout
                                if (CameraHintQuery.this.queryStatus == AbstractQuery.QueryStatus.QUERYING)
                                {
                                    CameraHintQuery.this.handler.sendMessage(CameraHintQuery.this.handler.obtainMessage(
                                            31,
                                            Integer.valueOf(validSampleCount)));

                                    // A duration of 0 means no sample limit. Otherwise, once
                                    // sampleIndex reaches the duration, no next frame is
                                    // requested, and message 5 is posted when the two are equal;
                                    // with duration 10, the loop ends after the tenth successful
                                    // upload.
                                    if (CameraHintQuery.this.sampleIndex >= CameraHintQuery.this.configuration.getDuration() &&
                                        CameraHintQuery.this.configuration.getDuration() != 0)
                                    {
                                        if (CameraHintQuery.this.sampleIndex == CameraHintQuery.this.configuration.getDuration() && CameraHintQuery.this.sampleIndex != 0)
                                        {
                                            CameraHintQuery.this.handler.sendEmptyMessage(5);
                                        }
                                    }
                                    else
                                    {
                                        // Spaces frames at least MINIMUM_SAMPLE_PERIOD ms apart
                                        // from the last frame's arrival: after 300 ms, message 42
                                        // is posted with a 700 ms delay; after 1200 ms, the next
                                        // frame is requested at once.
                                        final long lastFrameInterval = (new Date()).getTime() - CameraHintQuery.this.lastFrameTime.getTime();
                                        final long MINIMUM_SAMPLE_PERIOD = 1000;
                                        if (lastFrameInterval >= MINIMUM_SAMPLE_PERIOD)
                                        {
                                            CameraHintQuery.this.requestPreviewFrame();
                                        }
                                        else
                                        {
                                            CameraHintQuery.this.handler.sendEmptyMessageDelayed(42, MINIMUM_SAMPLE_PERIOD - lastFrameInterval);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
                else
                {
                    try
                    {
                        baos.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //endregion

    //region AvProcessorListener

    @Override
    public final void onReady()
    {
        // Arrives through AvProcessorListener; the query becomes IDLE, and message 12 lets the
        // handler pass the camera to the host callbacks.
        this.queryStatus = AbstractQuery.QueryStatus.IDLE;
        this.handler.sendEmptyMessage(12);
    }

    //endregion
}
