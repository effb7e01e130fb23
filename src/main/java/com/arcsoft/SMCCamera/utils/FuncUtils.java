/*
 * Static helpers for a camera app: they fit a camera size to the screen and centre a view at that
 * size, convert bitmaps to and from PNG bytes and Base64 text, take a frame from a video, make an
 * activity full screen, identify the CPU and load a custom typeface. The two getViewFitInSize
 * overloads read the display and its orientation, then pass the numbers to calFitInSize. checkCPU
 * compares the fields that getCPUInfo parses from /proc/cpuinfo with the rows of
 * Constants.ARRAY_SUPPORTED_CPU_TYPE; getCPUInfo reads each value through extractCPUInfo. Both
 * typeface loaders share one static cache, so the first one to succeed fixes the font that every
 * later call returns.
 */
package com.arcsoft.SMCCamera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FuncUtils {

    public static final String TAG = "FuncUtils";
    /**
     * Cache shared by getUserTypeface and getUserTypefaceFromAssets; nothing in this class resets
     * it once it is set.
     */
    private static Typeface s_UserTypeface = null;

    /**
     * 计算相机预览大小和画面大小的映射关系
     *
     * @param src
     *            : 支持的相机尺寸，2D矩形尺寸
     * @param dst
     *            : 需要框制的区域尺寸 --水平or垂直
     * @return OUT: 适合的尺寸
     */
    public static MSize calFitInSize(MSize src, MSize dst) {
        MSize res = null;
        float ratio;

        LogUtils.LOGI(TAG, "calFitInSize  src: " + src.width + "," + src.height + " dest: " + dst.width + ","
                + dst.height + " <----");

        // Cross-multiplying compares the two aspect ratios without dividing. It is true when src
        // is relatively wider than dst, so the width decides the scale. For src 1920x1080 into dst
        // 1080x1920, 1920*1920 > 1080*1080, so the ratio is 1080/1920 = 0.5625.
        if (src.width * dst.height > src.height * dst.width) {
            ratio = dst.width * 1.0f / src.width;
        } else {
            ratio = dst.height * 1.0f / src.height;
        }

        // scale
        res = new MSize();
        res.width = (int) Math.ceil(src.width * ratio);
        // Height comes from the rounded width rather than from src.height*ratio, so src's aspect
        // ratio is kept. Continuing the example, the width is ceil(1080.0) = 1080 and the height
        // is ceil(1080*1080/1920) = ceil(607.5) = 608, because both sides round up.
        res.height = (int) Math.ceil(res.width * 1.0f * src.height / src.width);

        LogUtils.LOGI(TAG, "calFitInSize  src: " + src.width + "," + src.height + " dest: " + dst.width + ","
                + dst.height + " <----");

        return res;
    }

    /**
     * 按目标尺寸缩放，缩放比例不超过 1
     *
     * @param src
     *            :支持的相机尺寸，2D矩形尺寸
     * @param dst
     *            :窗口需求尺寸
     * @param isWidthFit
     *            :为 true 时按高度比例缩放，否则按宽度比例缩放
     * @return 缩放后的尺寸
     */
    public static MSize calFitOutSize(MSize src, MSize dst, boolean isWidthFit) {
        MSize res = new MSize();
        float ratio = 1.0f;

        // When isWidthFit is true the ratio comes from the heights, otherwise from the widths; the
        // other dimension is never compared with dst.
        if (isWidthFit) {
            ratio = dst.height * 1.0f / src.height;
        } else {
            ratio = dst.width * 1.0f / src.width;
        }

        // The clamp stops the result from growing past src. For src 2000x1000 and a dst 4000 wide,
        // the ratio 2.0 becomes 1.0 and src's own size comes back; for a dst 1000 wide the ratio
        // is 0.5, giving 1000x500.
        if (ratio > 1.0f) {
            ratio = 1.0f;
        }

        res.width = (int) Math.ceil(src.width * ratio);
        // Width rounds up but height is truncated, so a ratio that gives 499.5 for the height
        // yields 499.
        res.height = (int) (src.height * ratio);

        return res;
    }

    public static void setViewLayoutParams(Activity context, MSize size, View view) {
        // If any argument is null the call does nothing.
        if (context == null || size == null || view == null) {
            return;
        }

        // The cast needs the view to sit in a RelativeLayout; with any other LayoutParams type it
        // throws ClassCastException.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();

        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        // Centres the view horizontally. A display 1080 pixels wide and a size 720 wide give a
        // left margin of 180; a size wider than the display gives a negative margin.
        p.leftMargin = (display.getWidth() - size.width) / 2;
        p.leftMargin = p.leftMargin * 4 / 4;
        p.width = size.width;
        p.height = size.height;

        view.setLayoutParams(p);
    }

    /**
     * 按屏幕可支持的大小取有效像数画面值
     */
    public static MSize getViewFitInSize(Activity context, MSize cameraSize) {
        MSize dstSize = null;

        // Returns null when there is no context. cameraSize must not be null, or the dereference
        // below throws.
        if (context == null) {
            return dstSize;
        }

        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // screenSize only feeds the log line; the fit itself uses the Display's width and height.
        MSize screenSize = getUseScreenSize(context);

        LogUtils.LOGI(TAG, "display width = " + display.getWidth() + " x  height = " + display.getHeight());
        LogUtils.LOGI(TAG, "screenSize width = " + screenSize.width + " x  height = " + screenSize.height);

        Configuration config = context.getResources().getConfiguration();

        // Outside landscape the camera width and height are swapped before fitting. A 1920x1080
        // camera size on a 1080x1920 portrait display is fitted as 1080x1920: the products are
        // equal, so the ratio is 1920/1920 = 1 and the result is 1080x1920.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dstSize = FuncUtils.calFitInSize(new MSize(cameraSize.width, cameraSize.height),
                    new MSize(display.getWidth(), display.getHeight()));
        } else {
            dstSize = FuncUtils.calFitInSize(new MSize(cameraSize.height, cameraSize.width),
                    new MSize(display.getWidth(), display.getHeight()));
        }

        return dstSize;
    }

    /**
     * Performs the same fit as the two-argument overload, but first removes bottomBarHeight from
     * the display height, so 1920 - 200 leaves a 1080x1720 box; it skips the logging and the
     * screen-size lookup.
     */
    public static MSize getViewFitInSize(Activity context, MSize cameraSize, int bottomBarHeight) {
        MSize dstSize = null;

        if (context == null) {
            return dstSize;
        }

        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        Configuration config = context.getResources().getConfiguration();

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dstSize = FuncUtils.calFitInSize(new MSize(cameraSize.width, cameraSize.height),
                    new MSize(display.getWidth(), display.getHeight() - bottomBarHeight));
        } else {
            dstSize = FuncUtils.calFitInSize(new MSize(cameraSize.height, cameraSize.width),
                    new MSize(display.getWidth(), display.getHeight() - bottomBarHeight));
        }

        return dstSize;

    }

    public static int getResId(Context context, String pVariableName, String pResourcename) {
        // Looks up a resource id by name and type (such as "drawable") in the app's own package;
        // Android returns 0 when nothing matches.
        return context.getResources().getIdentifier(pVariableName, pResourcename, context.getPackageName());
    }

    public static Bitmap stringtoBitmap(String string) {
        Bitmap bitmap = null;

        // Any exception while decoding, such as malformed Base64, is printed and null is returned;
        // BitmapFactory also returns null when the bytes are not an image.
        try {
            byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static String convertIconToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value 100 has no effect. Both this method and
        // stringtoBitmap use Base64.DEFAULT, so a bitmap can be encoded here and decoded there.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        byte[] appicon = baos.toByteArray();

        return Base64.encodeToString(appicon, Base64.DEFAULT);
    }

    public static byte[] convertIconTobyte(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Produces the same PNG bytes as convertIconToString, without the Base64 step.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        return baos.toByteArray();
    }

    public static MSize getUseScreenSize(Context context) {
        final DisplayMetrics dMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // Display.getMetrics reports the size for the current rotation, so width and height swap
        // when the device turns.
        display.getMetrics(dMetrics);
        int ScreenWidth = dMetrics.widthPixels;
        int ScreenHeight = dMetrics.heightPixels;

        int currentapiVersion = Build.VERSION.SDK_INT;

        return new MSize(ScreenWidth, ScreenHeight);
    }

    public static Bitmap createVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // OPTION_NEXT_SYNC takes the first sync frame at or after time 0. On a path that
            // cannot be read or a failed extraction the exception is swallowed and null is
            // returned.
            bitmap = retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_NEXT_SYNC);
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                // release runs in finally, so the retriever is freed on both the success and the
                // failure paths.
                retriever.release();
            } catch (IOException | RuntimeException ex) {
                // Ignore failures while cleaning up.
            }
        }
        return bitmap;
    }

    public static void setActivityFullScreen(Activity context) {
        if (context != null) {
            // requestWindowFeature must run before the activity's content view is set, otherwise
            // Android throws, so this call belongs early in onCreate.
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            context.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    public static int checkCPU() {
        // An x86 ABI returns 7 straight away, without reading /proc/cpuinfo.
        if (Constants.CPU_ABI.contains(Constants.CPU_X86)) {
            LogUtils.LOGI(TAG, " CPU: Intel X86");
            return 7;
        } else {
            ArcCPUInfo cpuinfo = getCPUInfo();
            // Returns -1 when the cpuinfo file could not be opened or the table is absent.
            if (cpuinfo == null || Constants.ARRAY_SUPPORTED_CPU_TYPE == null) {
                return -1;
            }

            LogUtils.LOGI(TAG, " mCPUImplementer:" + cpuinfo.mCPUImplementer + "cpuinfo mCPUArchitecture:"
                    + cpuinfo.mArchitecture + " mCPUVariant:" + cpuinfo.mCPUVariant + " mCPUPart:"
                    + cpuinfo.mCPUPart + " mCPURevision:" + cpuinfo.mCPURevision + "cpuinfo mCPUFeatures:"
                    + cpuinfo.mCPUFeatures);

            // Each row holds implementer, architecture, variant, part and revision in columns 0 to
            // 4, and the value to return in column 5. The first row that matches all five wins; a
            // value that failed to parse is -1 and matches only a row holding -1 in that column.
            for (int index = 0; index < Constants.ARRAY_SUPPORTED_CPU_TYPE.length; index++) {
                if (cpuinfo.mCPUImplementer == Constants.ARRAY_SUPPORTED_CPU_TYPE[index][0]
                        && cpuinfo.mArchitecture == Constants.ARRAY_SUPPORTED_CPU_TYPE[index][1]
                        && cpuinfo.mCPUVariant == Constants.ARRAY_SUPPORTED_CPU_TYPE[index][2]
                        && cpuinfo.mCPUPart == Constants.ARRAY_SUPPORTED_CPU_TYPE[index][3]
                        && cpuinfo.mCPURevision == Constants.ARRAY_SUPPORTED_CPU_TYPE[index][4]) {
                    return Constants.ARRAY_SUPPORTED_CPU_TYPE[index][5];
                }
            }
            return -1; // error
        }
    }

    /**
     * 把类似 "key: value"分离取出 value值
     */
    private static long extractCPUInfo(String cpuInfo) {
        // -1 means the line had no colon, had an empty value, or held a number that failed to
        // parse.
        long info = -1;

        int pos = cpuInfo.indexOf(":");
        if (pos >= 0) {
            String result = cpuInfo.substring(pos + 1);
            if (result != null && result.length() != 0) {
                result = result.trim();
                if (result != null && result.length() != 0) {
                    try {
                        // A value containing 0x loses its first two characters and the rest is
                        // read as hex, so "CPU implementer : 0x41" gives 65. Other values are read
                        // as decimal, so "CPU architecture: 7" gives 7, and a non-numeric value
                        // stays -1.
                        if (result.contains("0x")) {
                            info = Long.parseLong(result.substring(2), 16);
                        } else {
                            info = Long.parseLong(result);
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return info;
    }

    /**
     * get CPU feature and arch Info from /proc/cpuinfo
     *
     * @return the parsed info, or null if the file could not be opened
     */
    public static ArcCPUInfo getCPUInfo() {
        FileInputStream cpuinfo = null;
        BufferedReader cpuinfoB = null;
        ArcCPUInfo sCPUInfo = null;

        try {
            File filecpu = new File("/proc/cpuinfo");
            LogUtils.LOGI(TAG, "file path = " + filecpu.getAbsolutePath());
            cpuinfo = new FileInputStream(filecpu);
            InputStreamReader inputReader = new InputStreamReader(cpuinfo);
            cpuinfoB = new BufferedReader(inputReader);

            // The result object is created only after the file opens. A missing file therefore
            // returns null, while an error partway through the read returns the fields gathered so
            // far.
            sCPUInfo = new ArcCPUInfo();

            String line = null;
            while ((line = cpuinfoB.readLine()) != null) {
                // The keys are tested in this order and the first one a line contains decides how
                // it is read. Flags are ORed into mCPUFeatures, so repeated Features lines only
                // set the same bits again.
                if (line.contains("Features")) {
                    if (line.contains("vfpv3")) {
                        sCPUInfo.mCPUFeatures |= 4L;
                    }
                    if (line.contains("vfpv4")) {
                        sCPUInfo.mCPUFeatures |= 8L;
                    }
                    if (line.contains("neon")) {
                        sCPUInfo.mCPUFeatures |= 2L;
                    }
                } else if (line.contains("CPU implementer")) {
                    sCPUInfo.mCPUImplementer = extractCPUInfo(line);
                } else if (line.contains("CPU architecture")) {
                    sCPUInfo.mArchitecture = extractCPUInfo(line);
                    // ARMv7 or newer
                    if (sCPUInfo.mArchitecture >= 7L) {
                        sCPUInfo.mCPUFeatures |= 1L;
                    }
                } else if (line.contains("CPU variant")) {
                    sCPUInfo.mCPUVariant = extractCPUInfo(line);
                } else if (line.contains("CPU part")) {
                    sCPUInfo.mCPUPart = extractCPUInfo(line);
                } else if (line.contains("CPU revision")) {
                    sCPUInfo.mCPURevision = extractCPUInfo(line);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (cpuinfoB != null) {
                    cpuinfoB.close();
                    cpuinfo.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sCPUInfo;
    }

    public static void saveBitmapAsPNG(String bitName, Bitmap mBitmap) {
        // Writes <bitName>.png in the root of external storage and replaces any existing file with
        // that name. A failure in createNewFile is swallowed; whether anything gets written then
        // depends on the stream opening below.
        File f = new File(Environment.getExternalStorageDirectory().getPath(), bitName + ".png");
        if (f.exists()) {
            f.delete();
        }
        try {
            f.createNewFile();
        } catch (IOException e) {

        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // If the stream could not be opened, the method has already returned without compressing.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        // Flush and close failures are only printed, so the caller cannot tell whether the file is
        // complete.
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Typeface getUserTypeface(Context context) {
        // Only a call that finds the cache empty scans the assets; later calls return the cached
        // Typeface whatever context they pass.
        if (s_UserTypeface == null) {
            if (context == null) {
                return null;
            }
            String[] fileNameStrings = null;
            try {
                // Lists only the top level of the assets folder and compares names ignoring case.
                // If no name matches, the cache stays null and the next call scans again.
                fileNameStrings = context.getAssets().list("");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fileNameStrings == null) {
                return null;
            }
            for (int i = 0; i < fileNameStrings.length; i++) {
                if (fileNameStrings[i].equalsIgnoreCase("DFLiJinHeiW8-GB.TTF")) {
                    s_UserTypeface = Typeface.createFromAsset(context.getAssets(), fileNameStrings[i]);
                    break;
                }
            }
        }
        return s_UserTypeface;
    }

    public static Typeface getUserTypefaceFromAssets(Context context) {

        if (s_UserTypeface == null) {
            // This uses the same cache as getUserTypeface, so if that method already loaded a
            // font, this one returns it without reading APP_FONT_PATH.
            if (context == null || Constants.APP_FONT_PATH == null)
                return null;

            try {
                // open is called only to check that the asset exists; a missing asset throws
                // IOException and leaves the cache null. The stream it returns is closed at once.
                context.getAssets().open(Constants.APP_FONT_PATH).close();
                s_UserTypeface = Typeface.createFromAsset(context.getAssets(), Constants.APP_FONT_PATH);
            } catch (IOException e) {
                e.printStackTrace();
                // On failure the cache stays null, so each later call retries the lookup and logs
                // the error again.
                LogUtils.LOGE(TAG, "================= IOException message = " + e.getMessage());
            }
        }
        return s_UserTypeface;
    }

}
