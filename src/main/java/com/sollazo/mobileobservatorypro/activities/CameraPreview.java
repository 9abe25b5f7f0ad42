/*
 * Shows a live preview from the legacy android.hardware.Camera API inside a SurfaceView and sizes
 * the view to fit the camera's frame shape. The caller passes the camera to loadPreviewSizes,
 * which caches the supported preview sizes. onMeasure then picks the size that best fits the
 * view's resolved space and sets the view height from that size's aspect ratio. The SurfaceHolder
 * callbacks bind the camera to this view's surface: surfaceCreated starts the preview if a camera
 * is already set, and surfaceChanged stops it, applies the chosen size and display orientation,
 * and starts it again. loadPreviewSizes and a measure pass therefore belong before surfaceChanged,
 * which reads previewSize.
 */
package com.sollazo.mobileobservatorypro.activities;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.List;

/** A basic Camera preview class */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Surface holder of this view; the constructor registers this object as its callback, so the
     * three surface methods below are driven by it.
     */
    private final SurfaceHolder surfaceHolder;
    private final Context context;
    /**
     * Camera in use; loadPreviewSizes and restartPreview set it, and it is null until one of them
     * runs.
     */
    private Camera camera;

    /**
     * Sizes reported by the camera; stays null if loadPreviewSizes is never called or if
     * getParameters throws there.
     */
    private List<Camera.Size> previewSizes;
    /**
     * Size picked in the last onMeasure that had a list to choose from; surfaceChanged writes it
     * into the camera parameters.
     */
    private Camera.Size previewSize;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * The wanted ratio is flipped to height/width when isCameraRotated reports sensor and screen a
     * quarter turn apart. The first pass looks only at sizes whose width/height ratio is within
     * 0.2 of the wanted ratio and keeps the one whose height is nearest the view height. Example:
     * a 1080x1920 view with a rotated camera wants 1920/1080 ≈ 1.78. Both 1920x1080 and 1280x720
     * match that ratio, with height gaps of 840 and 1200, so 1920x1080 wins.
     */
    private Camera.Size chooseOptimalSize(List<Camera.Size> supportedPreviewSizes,
                                          int width,
                                          int height) {
        double wantedRatio;
        if(isCameraRotated())
            wantedRatio = (double)height/width;
        else
            wantedRatio = (double)width/height;
        Camera.Size optimalSize = null;
        if (supportedPreviewSizes == null) {
            return null;
        }
        double deltaWithOptimal=Double.MAX_VALUE;
        for (Camera.Size size : supportedPreviewSizes) {
            if (Math.abs((double)size.width/size.height - wantedRatio) < 0.2) {
                if (Math.abs((double)height - size.height) < deltaWithOptimal) {
                    deltaWithOptimal=Math.abs((double)height - size.height);
                    optimalSize = size;
                }
            }
        }

        // Fallback when no size matched the ratio: a view at least as tall as it is wide takes the
        // size whose height is closest to the view height, and a wider view takes the size whose
        // width is closest to the view width.
        if(height>=width) {

            // No size matches the aspect ratio: ignore the requirement.
            if (optimalSize == null) {
                double delta=Double.MAX_VALUE;
                for (Camera.Size size : supportedPreviewSizes) {
                    if (Math.abs(size.height - height) < delta) {
                        delta=Math.abs(size.height - height);
                        optimalSize = size;
                    }
                }
            }
        }
        else{

            // No size matches the aspect ratio: ignore the requirement.
            if (optimalSize == null) {
                double delta=Double.MAX_VALUE;
                for (Camera.Size size : supportedPreviewSizes) {
                    if (Math.abs(size.width - width) < delta) {
                        delta=Math.abs(size.width - width);
                        optimalSize = size;
                    }
                }
            }
        }
        return optimalSize;
    }

    /**
     * Returns true when one of display rotation and sensor orientation is upright (0 or 180) and
     * the other is sideways (90 or 270). Example: display rotation 0 with a sensor mounted at 90
     * gives true. A rotation outside the four Surface constants leaves degrees at -1 and returns
     * false.
     */
    private boolean isCameraRotated() {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Always reads camera id 0, whichever camera was passed in.
        Camera.getCameraInfo(0, info); // Assume back Camera
        int cameraOrientation = info.orientation;
        int rotation   = display.getRotation();
        int degrees    = -1;
        switch(rotation) {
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
        if (degrees == 0 || degrees == 180) {
            if (cameraOrientation == 90 || cameraOrientation == 270) {
                return true;
            } else{
                return false;
            }
        } else if (degrees == 90 || degrees == 270) {
            if (cameraOrientation == 0 || cameraOrientation == 180) {
                return true;
            } else{
                return false;
            }
        }

        return false;
    }

    private void setCamera(Camera camera) {
        this.camera = camera;
    }

    /**
     * Stores the camera and caches its supported sizes. A failure in getParameters is printed, and
     * any earlier list is kept.
     */
    public void loadPreviewSizes(Camera camera) {
        this.camera = camera;

        // Load valid preview sizes for the device; the optimal one is chosen in onMeasure()
        try {
            previewSizes = camera.getParameters().getSupportedPreviewSizes();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Returns without storing the camera when the surface does not exist yet. Otherwise it stops
     * the running preview and stores the camera but does not restart it; surfaceChanged does that
     * after reconfiguring.
     */
    public void restartPreview(Camera camera) {

        if (surfaceHolder.getSurface() == null){
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
        }

        setCamera(camera);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // call parent method to resolve measure specs properly
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // only handle preview sizes correctly if this was loaded
        if(previewSizes!=null)
            previewSize = chooseOptimalSize(previewSizes,width,height);

        // only handle the following code if a preview size was chosen
        if (previewSize!=null) {

            // The ratio is always the long side over the short side, so it is at least 1. Example:
            // a 1920x1080 size gives about 1.78. In rotation 0 a 1080-wide view becomes about 1920
            // tall, and in rotation 90 or 270 a 1920-wide view becomes about 1080 tall.
            float ratio;
            if(previewSize.height >= previewSize.width)
                ratio = (float) previewSize.height / (float) previewSize.width;
            else
                ratio = (float) previewSize.width / (float) previewSize.height;

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int rotation = windowManager.getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    setMeasuredDimension(width, (int) (width * ratio));
                    break;

                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    setMeasuredDimension(width, (int) (width / ratio));
                    break;
            }
        }
        else {
            // no preview size yet: use the measure specs as given
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Starts the preview only when a camera was handed over before the surface existed. An
     * IOException from setPreviewDisplay is logged, and the preview stays off.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            if(camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (IOException e) {
            Log.d(VIEW_LOG_TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // nothing to do
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        // stop preview before making changes
        try {
            // The preview is stopped before its size changes; the catch covers a camera with no
            // running preview.
            camera.stopPreview();
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
        }

        restartPreview(camera);

        // re-apply configurations
        try {
            // Any failure from here on, in the parameter, orientation or start calls, is logged
            // and recorded with Crashlytics, and the preview is left stopped.
            Camera.Parameters parameters = camera.getParameters();

            // set Camera.Parameters
            parameters.setPreviewSize(previewSize.width, previewSize.height);

            // set image rotation
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int rotation = windowManager.getDefaultDisplay().getRotation();
            // Rotation 0 turns the image by 90 degrees and rotation 270 by 180. Rotations 90 and
            // 180 keep whatever display orientation the camera already had.
            switch (rotation) {
                case Surface.ROTATION_0:
                    camera.setDisplayOrientation(90);
                    break;
                case Surface.ROTATION_90:
                    break;
                case Surface.ROTATION_180:
                    break;
                case Surface.ROTATION_270:
                    camera.setDisplayOrientation(180);
                    break;
            }


            // Parameters are applied while the preview is stopped; only then is the camera bound
            // to this view's surface and started.
            camera.setParameters(parameters);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();

        } catch (Exception e){
            Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
