/*
 * Static Android helpers for screens and images: showing, hiding and toggling the soft keyboard
 * through the focused view, reading and writing text in views found by id, choosing a fragment's
 * input bundle, loading, downsampling and scaling bitmaps, copying EXIF tags, checking storage,
 * writing JPEG files, reading screen metrics, resolving URIs to file paths, building a
 * fit-and-rotate matrix, and creating a simple dialog. The class holds no state, and its private
 * constructor leaves only static use. Both URI decoders run two passes through one private helper:
 * a bounds-only pass reads the image size, and a second pass decodes with a sample size worked out
 * from it.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.definition.Definition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ui util class
 */
public final class UIHelper {

    /**
     * constructor
     */
    private UIHelper() {

    }

    /**
     * close soft keyboard on window;
     *
     * @param aActivity target screen
     */
    public static void closeSoftKeyboard(final Activity aActivity) {
        InputMethodManager localInputMethodManager =
                (InputMethodManager) aActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focused view supplies the window token, so with nothing focused the call is skipped
        // and the keyboard stays as it is.
        if (aActivity.getCurrentFocus() != null) {
            localInputMethodManager.hideSoftInputFromWindow(aActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * show soft keyboard on window;
     *
     * @param aActivity target screen
     */
    public static void showSoftKeyboard(final Activity aActivity) {
        InputMethodManager localInputMethodManager =
                (InputMethodManager) aActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (aActivity.getCurrentFocus() != null) {
            // SHOW_FORCED keeps the keyboard open until it is explicitly hidden. Nothing happens
            // when no view has focus.
            localInputMethodManager.showSoftInput(aActivity.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * toggle soft keyboard on window;
     *
     * @param aActivity target screen
     */
    public static void toggleSoftInput(final Activity aActivity) {
        InputMethodManager localInputMethodManager =
                (InputMethodManager) aActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (aActivity.getCurrentFocus() != null) {
            // Hides the keyboard if it is showing and shows it otherwise; SHOW_FORCED applies to
            // the show case, and 0 passes no hide flags.
            localInputMethodManager.toggleSoftInputFromWindow(
                    aActivity.getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * check text blank utility;
     *
     * @param aTextView checked view
     * @return blank or not
     */
    public static boolean isBlank(final TextView aTextView) {
        // Whitespace-only text counts as blank, since "  " trims to "". A blank view also takes
        // focus, so the caller can point the user straight at the empty field.
        boolean isBlank = aTextView.getText().toString().trim().equals("");
        if (isBlank) {
            aTextView.requestFocus();
        }
        return isBlank;
    }

    /**
     * convert text to string utility;
     *
     * @param aRoot root view
     * @param aResourceId text resid
     * @return string
     */
    public static String toString(final View aRoot, final int aResourceId) {
        // Only an EditText is accepted; a missing id or any other view type throws
        // IllegalArgumentException with no message.
        View control = aRoot.findViewById(aResourceId);
        if ((control != null) && (control instanceof EditText)) {
            return ((EditText) control).getText().toString();
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * set text utility;
     *
     * @param aRoot root view
     * @param aResourceId target view id
     * @param aText text string
     */
    public static void setText(final View aRoot, final int aResourceId, final String aText) {
        View control = aRoot.findViewById(aResourceId);
        // Any TextView, EditText included since it extends TextView, gets the text; a missing id
        // or a non-text view throws IllegalArgumentException.
        if ((control != null) && (control instanceof TextView)) {
            ((TextView) control).setText(aText);
        } else if ((control != null) && (control instanceof EditText)) {
            ((EditText) control).setText(aText);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * get saved state, Arguments or Extras from activity;
     *
     * @param aFragment target fragment
     * @param aFragmentArgs saved bundle
     * @return saved bundle, fragment arguments or extras from activity
     */
    public static Bundle getFragmentBundle(final Fragment aFragment, final Bundle aFragmentArgs) {
        // Precedence is the passed bundle if non-null, then the fragment's arguments, then the
        // hosting activity's intent extras, which may themselves be null. The last branch needs
        // the fragment to be attached, because getActivity returns null otherwise.
        Bundle result = aFragmentArgs;
        if (result == null) {
            if (aFragment.getArguments() != null) {
                result = aFragment.getArguments();
            } else {
                result = aFragment.getActivity().getIntent().getExtras();
            }
        }
        return result;
    }

    /**
     * get image bitmap;
     *
     * @param aContext activity context
     * @param absPath file path
     * @return bitmap
     */
    public static Bitmap getBitmap(final Context aContext, final String absPath) {
        Bitmap result = null;
        // A null or whitespace-only path returns null without touching the file system.
        if ((absPath == null) || (absPath.trim().length() == 0)) {
            return result;
        }
        // The given path is treated as relative: it is joined under CommonUtil's root path and the
        // folder name CommonUtil builds from "/files/Documents/Storages".
        String realPath = FileUtil.combine(CommonUtil.getRootPath(aContext),
                CommonUtil.makeFolderName(aContext, "/files/Documents/Storages"), absPath);
        File file = new File(realPath);
        // A missing file returns null; decodeFile also yields null when the file exists but cannot
        // be decoded.
        if (file.exists()) {
            result = BitmapFactory.decodeFile(realPath);
        }
        return result;
    }

    /**
     * get image bitmap by resource id;
     *
     * @param aContext activity context
     * @param resId resourceId
     * @return bitmap
     */
    public static Bitmap getBitmap(final Context aContext, final int resId) {
        // decodeResource returns null if the resource is not a decodable image.
        return BitmapFactory.decodeResource(aContext.getResources(), resId);
    }

    /**
     * decode scaled-down bitmap from uri;
     * @param context activity
     * @param originUri path
     * @param reqSize max width, max height
     * @return bitmap
     */
    public static Bitmap decodeUri(final Context context, final Uri originUri, final int reqSize) {
        Bitmap b = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            BitmapFactory.Options optBounder = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first pass returns no bitmap and only fills
            // outWidth and outHeight, so no pixel memory is spent.
            optBounder.inJustDecodeBounds = true;
            // The first pass consumes the stream, so the helper opens a fresh stream for each
            // pass.
            decodeAndClose(resolver, originUri, optBounder);
            int widthTmp = optBounder.outWidth, heightTmp = optBounder.outHeight;
            int scale = 1;

            // Halves while both halved sides stay at least reqSize, giving the largest
            // power-of-two sample that keeps both sides at or above reqSize. Example: 4000x3000
            // with reqSize 700 goes to 2000x1500 (scale 2), then 1000x750 (scale 4), then stops
            // because 500 < 700. If either side is under 2 * reqSize, the scale stays 1.
            while (widthTmp / 2 >= reqSize && heightTmp / 2 >= reqSize) {
                widthTmp /= 2;
                heightTmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options optThumb = new BitmapFactory.Options();
            optThumb.inSampleSize = scale;
            b = decodeAndClose(resolver, originUri, optThumb);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * decode scaled-down bitmap from uri;
     * @param context activity
     * @param originUri path
     * @param reqWidth max width
     * @param reqHeight max height
     * @return bitmap
     */
    public static Bitmap decodeUri(final Context context, final Uri originUri, final int reqWidth
            , final int reqHeight) {
        Bitmap b = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            BitmapFactory.Options optBounder = new BitmapFactory.Options();
            optBounder.inJustDecodeBounds = true;
            decodeAndClose(resolver, originUri, optBounder);
            int widthTmp = optBounder.outWidth, heightTmp = optBounder.outHeight;
            int scale = 1;

            // Downsampling happens only when the image exceeds a limit on some side; reqWidth and
            // reqHeight must be positive for the ratios to mean anything.
            if (heightTmp > reqHeight || widthTmp > reqWidth) {
                final int heightRatio = Math.round((float) heightTmp / (float) reqHeight);
                final int widthRatio = Math.round((float) widthTmp / (float) reqWidth);

                // The smaller ratio keeps the tighter side at or above its limit. Example:
                // 4000x3000 with 800x800 gives height ratio round(3.75) = 4 and width ratio 5, so
                // scale 4 and about 1000x750. BitmapFactory rounds a non-power-of-two sample such
                // as 3 down to 2.
                scale = heightRatio < widthRatio ? heightRatio : widthRatio;
            }

            BitmapFactory.Options optThumb = new BitmapFactory.Options();
            optThumb.inSampleSize = scale;
            b = decodeAndClose(resolver, originUri, optThumb);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * decode a bitmap from uri and close the stream afterwards;
     * @param resolver content resolver
     * @param uri path
     * @param opts decode options
     * @return bitmap
     * @throws FileNotFoundException exception
     */
    private static Bitmap decodeAndClose(final ContentResolver resolver, final Uri uri,
                                         final BitmapFactory.Options opts) throws FileNotFoundException {
        // openInputStream's FileNotFoundException propagates to the caller; the finally block
        // closes the stream even when decoding throws.
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            if (in != null) {
                try {
                    // A failure on close is printed and swallowed, so a decoded bitmap is still
                    // returned.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * scale bitmap to specified size.
     * @param bMap origin
     * @param expectWidth max width
     * @param expectHeight max height
     * @return scaled bitmap
     */
    public static Bitmap ScaleBitmap(Bitmap bMap, final int expectWidth, final int expectHeight) {
        // The larger of the two shrink factors makes the result fit inside both limits with the
        // aspect ratio kept. Example: 2000x1000 into 800x600 gives factors 1000/600 = 1.67 and
        // 2000/800 = 2.5, so ratio 2.5 and 800x400. Images smaller than both limits get a ratio
        // below 1 and are enlarged.
        float ratio = Math.max((float) bMap.getHeight() / expectHeight, (float) bMap
                .getWidth() / expectWidth);
        int destHeight = (int) (bMap.getHeight() / ratio);
        int destWidth = (int) (bMap.getWidth() / ratio);
        // The returned bitmap is a new scaled copy; the input bitmap is not recycled here.
        bMap = Bitmap.createScaledBitmap(bMap, destWidth, destHeight, true);
        return bMap;
    }

    /**
     * 更新目标View的高度。
     *
     * @param aView 目标View对象。
     * @param aHeight 新高度。
     */
    public static void updateLayoutHeight(final View aView, final int aHeight) {
        // Edits the view's existing LayoutParams, so the view must already have some (they are
        // null before it gets any). setLayoutParams is what triggers the relayout.
        ViewGroup.LayoutParams layoutParams = aView.getLayoutParams();
        layoutParams.height = aHeight;
        aView.setLayoutParams(layoutParams);
    }

    /**
     * 更新目标View的宽度。
     *
     * @param aView 目标View对象。
     * @param aWidth 新宽度。
     */
    public static void updateLayoutWidth(final View aView, final int aWidth) {
        // Same as the height variant: the view must already carry LayoutParams, and writing them
        // back requests a layout.
        ViewGroup.LayoutParams layoutParams = aView.getLayoutParams();
        layoutParams.width = aWidth;
        aView.setLayoutParams(layoutParams);
    }

    /**
     * copy exif data from ori image to target image
     * @param oldExif ori image
     * @param newExif target image
     * @throws IOException exception
     */
    @SuppressLint("InlinedApi")
    public static void copyExifInfo(ExifInterface oldExif, ExifInterface newExif) throws IOException {
        // Tags are copied in groups, each gated on an API level through BuildExt. A tag the source
        // lacks reads null and is skipped, so the target keeps its own value instead of being
        // overwritten.
        if (BuildExt.isHigherThan(Build.VERSION_CODES.HONEYCOMB)) {
            if (oldExif.getAttribute(ExifInterface.TAG_APERTURE) != null) {
                newExif.setAttribute(ExifInterface.TAG_APERTURE, oldExif
                        .getAttribute(ExifInterface
                        .TAG_APERTURE));
            }
            if (oldExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null) {
                newExif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, oldExif
                        .getAttribute(ExifInterface
                        .TAG_EXPOSURE_TIME));
            }
            if (oldExif.getAttribute(ExifInterface.TAG_ISO) != null) {
                newExif.setAttribute(ExifInterface.TAG_ISO, oldExif.getAttribute(ExifInterface
                        .TAG_ISO));
            }
        }
        if (BuildExt.isHigherThan(Build.VERSION_CODES.GINGERBREAD)) {
            if (oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) != null) {
                newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, oldExif
                        .getAttribute(ExifInterface
                        .TAG_GPS_ALTITUDE));
            }
            if (oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF) != null) {
                newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, oldExif
                        .getAttribute(ExifInterface
                        .TAG_GPS_ALTITUDE_REF));
            }
        }
        if (BuildExt.isHigherThan(Build.VERSION_CODES.FROYO)) {
            if (oldExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) != null) {
                newExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, oldExif
                        .getAttribute(ExifInterface
                        .TAG_FOCAL_LENGTH));
            }
            if (oldExif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) != null) {
                newExif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, oldExif
                        .getAttribute(ExifInterface
                        .TAG_GPS_DATESTAMP));
            }
            if (oldExif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD) != null) {
                newExif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, oldExif
                        .getAttribute(ExifInterface
                                .TAG_GPS_PROCESSING_METHOD));
            }
            if (oldExif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) != null) {
                newExif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, oldExif
                        .getAttribute(ExifInterface
                        .TAG_GPS_TIMESTAMP));
            }
        }
        // The tags from here on are copied on every platform level without a version check.
        if (oldExif.getAttribute(ExifInterface.TAG_DATETIME) != null) {
            newExif.setAttribute(ExifInterface.TAG_DATETIME, oldExif.getAttribute(ExifInterface
                    .TAG_DATETIME));
        }
        if (oldExif.getAttribute(ExifInterface.TAG_FLASH) != null) {
            newExif.setAttribute(ExifInterface.TAG_FLASH, oldExif.getAttribute(ExifInterface
                    .TAG_FLASH));
        }
        if (oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
            newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, oldExif.getAttribute
                    (ExifInterface.TAG_GPS_LATITUDE));
        }
        if (oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null) {
            newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, oldExif.getAttribute
                    (ExifInterface.TAG_GPS_LATITUDE_REF));
        }
        if (oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null) {
            newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, oldExif.getAttribute
                    (ExifInterface.TAG_GPS_LONGITUDE));
        }
        if (oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null) {
            newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, oldExif.getAttribute
                    (ExifInterface.TAG_GPS_LONGITUDE_REF));
        }
        if (oldExif.getAttribute(ExifInterface.TAG_MAKE) != null) {
            newExif.setAttribute(ExifInterface.TAG_MAKE, oldExif.getAttribute
                    (ExifInterface.TAG_MAKE));
        }
        if (oldExif.getAttribute(ExifInterface.TAG_MODEL) != null) {
            newExif.setAttribute(ExifInterface.TAG_MODEL, oldExif.getAttribute
                    (ExifInterface.TAG_MODEL));
        }
        if (oldExif.getAttribute(ExifInterface.TAG_ORIENTATION) != null) {
            newExif.setAttribute(ExifInterface.TAG_ORIENTATION, oldExif.getAttribute
                    (ExifInterface.TAG_ORIENTATION));
        }
        if (oldExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null) {
            newExif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, oldExif.getAttribute
                    (ExifInterface.TAG_WHITE_BALANCE));
        }
        // Nothing reaches the target file until this save; an IOException here means none of the
        // copied tags were written.
        newExif.saveAttributes();
    }

    /**
     * is external storage write permission granted
     *
     * @param context activity
     * @return boolean
     */
    public static boolean isWriteExternalEnabled(final Context context) {
        // checkCallingOrSelfPermission checks both this app and any IPC caller it is serving, and
        // reports the current grant state.
        int res = context.checkCallingOrSelfPermission(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (res == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * check sdcard available
     *
     * @return isSDCardAvailable
     */
    public static boolean isSDCardAvailable() {
        // Only MEDIA_MOUNTED counts; for example a read-only mount (MEDIA_MOUNTED_READ_ONLY)
        // returns false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * compress bitmap by quality and write to file
     *
     * @param context   activity
     * @param bitmap    origin
     * @param quality   compress quality
     * @param imageFile output file
     * @throws java.io.IOException exception
     */
    public static void writeToFile(final Context context, final Bitmap bitmap
            , final int quality,
                                   final File imageFile) throws IOException {
        // The whole JPEG is built in memory first; compress expects quality from 0 to 100.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        // The output goes to the path CommonUtil.chgExtCloseFile returns, which is not necessarily
        // imageFile's own path.
        String filegetPath_chg = CommonUtil.chgExtCloseFile(context,imageFile.getPath());
        FileOutputStream fos = new FileOutputStream(filegetPath_chg);
        try {
            fos.write(bytes.toByteArray());
        } finally {
            // The stream is closed even if the write fails; errors from opening or writing still
            // propagate as IOException.
            fos.close();
        }
    }

    /**
     * get screen info
     *
     * @param context activity
     * @return displayMetrics
     */
    public static DisplayMetrics getDisplayMetrics(final Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * get display orientation
     *
     * @param context activity
     * @return orientation
     */
    public static int getOrientation(final Context context) {
        // Returns a Configuration.ORIENTATION_* value for the screen, unlike the two-argument
        // overload, which reads a file's EXIF rotation.
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * get screen size layout
     *
     * @param context activity
     * @return size
     */
    public static int getScreenLayoutSize(final Context context) {
        // Masking keeps only the size bits of screenLayout, so the result compares directly with
        // the Configuration.SCREENLAYOUT_SIZE_* constants.
        return context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * get image file full path
     *
     * @param context activity
     * @param uri     image file uri
     * @return file path
     */
    public static String getAbsolutePath(Context context, Uri uri) {

        String filePath = null;

        final String scheme = uri.getScheme();
        // Scheme matching ignores case. A content URI is resolved through a MediaStore query and
        // may yield null; file URIs, URIs with no scheme and any other scheme all fall back to the
        // URI's path part.
        if ("content".equalsIgnoreCase(scheme)) {
            filePath = getFilePathFromContentUri(uri, context.getContentResolver());
        } else if ("file".equalsIgnoreCase(scheme)) {
            filePath = uri.getPath().toString();
        } else if (scheme == null) {
            filePath = uri.getPath();
        } else {
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * get image file full path
     *
     * @param uri     image uri
     * @param resolver content resolver
     * @return file path
     */
    public static String getFilePathFromContentUri(Uri uri, ContentResolver resolver) {

        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = resolver.query(uri, filePathColumn, null, null, null);
        // Reads the DATA column of the first row only; no rows gives null.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        // The column index is looked up by name instead of being assumed from the projection
        // order.
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String filePath = cursor.getString(columnIndex);
        cursor.close();
        return filePath;
    }

    /**
     * get image orientation
     * @param context activity
     * @param fileName path
     * @return orientation
     */
    public static int getOrientation(final Context context, final String fileName) {
        try {
            ExifInterface exif = new ExifInterface(fileName);
            // A missing orientation tag reads as -1 and, like any value other than the three
            // rotations, maps to ROTATE_NORMAL.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return Definition.Exif.ROTATE_90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return Definition.Exif.ROTATE_180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return Definition.Exif.ROTATE_270;
            } else {
                return Definition.Exif.ROTATE_NORMAL;
            }
        } catch (Exception e) {
            return Definition.Exif.ROTATE_NORMAL;
        }
    }

    /**
     * fit to screen orientation & size;
     * @param bitmap origin image
     * @param screenSize target width and height
     * @param orientation rotate degree
     * @return matrix
     */
    public static Matrix rotateMatrix(final Bitmap bitmap, final Point screenSize,
                                      final int orientation) {
        float destX = screenSize.x;
        float destY = screenSize.y;
        float srcX  = bitmap.getWidth();
        float srcY  = bitmap.getHeight();
        double theta = Math.toRadians(orientation);
        // The offsets centre the bitmap inside the destination, so the destination centre (posX,
        // posY) is also the bitmap's centre and works as the pivot for both scale and rotate.
        float offsetX = (destX - srcX) / 2;
        float offsetY = (destY - srcY) / 2;
        float posX = destX / 2;
        float posY = destY / 2;
        // Bounding box of the bitmap after rotating by orientation degrees. For 90 degrees a
        // 1000x500 bitmap gives width 500 and height 1000; the cosine terms are tiny float
        // residues, and the int cast drops them.
        int width = (int) (Math.abs(srcX * Math.cos(theta)) + Math.abs(srcY * Math.sin (theta)));
        int height = (int) (Math.abs(srcX * Math.sin(theta)) + Math.abs(srcY * Math.cos(theta)));
        float ratioX = (float) width / destX;
        float ratioY = (float) height / destY;
        // Scales so that the larger overflow fits. Example: that 500x1000 box on a 1080x1920
        // screen gives ratioX 0.463 and ratioY 0.521, so ratio = 1 / 0.521 = 1.92, and the rotated
        // image fills 960x1920.
        float ratio = 1 / Math.max(ratioX, ratioY);
        Matrix matrix = new Matrix();
        // Order matters: translate first to centre, then scale and rotate about the same centre;
        // scaling before translating would move the pivot off the bitmap's centre.
        matrix.postTranslate(offsetX, offsetY);
        matrix.postScale(ratio, ratio, posX, posY);
        matrix.postRotate(orientation, posX, posY);
        return matrix;
    }

    /**
     * get string length
     * @param str string
     * @return length
     */
    public static int length(final CharSequence str) {
        // Null counts as length 0; otherwise this is the length of the sequence's string form.
        if (str == null) {
            return 0;
        } else {
            return str.toString().length();
        }
    }

    /**
     * get display size
     * @param ctx activity
     * @return (width, height)
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Point getDisplaySize(final Context ctx) {
        final Point outSize = new Point();
        final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // Newer levels use Display.getSize; older levels fall back to the separate getWidth and
        // getHeight calls. Both read the default display.
        if (BuildExt.isHigherThan(Build.VERSION_CODES.HONEYCOMB_MR2)) {
            wm.getDefaultDisplay().getSize(outSize);
        } else {
            final Display display = wm.getDefaultDisplay();
            outSize.x = display.getWidth();
            outSize.y = display.getHeight();
        }
        return outSize;
    }

    /**
     * 创建弹出消息框。
     *
     * @param aContext 弹出对象的生成场所。
     * @param aButton 按钮名称的 Resource Id。
     * @param aMessage 消息内容。
     * @return 已创建的对话框。
     */
    public static AlertDialog alertDialog(final Context aContext, final int aButton,
                                          final String aMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
        // Non-cancelable, so the back key or a touch outside does not dismiss it; only the
        // positive button does.
        builder.setCancelable(false);
        // A null listener still dismisses the dialog on click, because AlertDialog buttons dismiss
        // it by default.
        builder.setPositiveButton(aButton, null);
        builder.setMessage(aMessage);
        // The dialog is only created; the caller must call show().
        return builder.create();
    }

}
