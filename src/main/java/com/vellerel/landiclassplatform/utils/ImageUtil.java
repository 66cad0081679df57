/*
 * Collects helpers for positioning and fading views and for moving images between files, Base64
 * text, resources and Bitmaps. Large images are decoded in two passes: a bounds-only pass reads
 * the size, calculateInSampleSize turns it into a downsampling factor for the requested size, and
 * a second pass decodes the reduced bitmap. readPictureDegree and rotateBitmap together straighten
 * photos by their EXIF orientation. getImagePath and parseFilePath turn a picked Uri into a file
 * path.
 */
package com.vellerel.landiclassplatform.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;

import com.vellerel.landiclassplatform.base.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtil {
    /**
     * This requires the view's layout params to be RelativeLayout.LayoutParams, or the cast throws
     * ClassCastException. The position is set through the top margin, and the other margins are
     * kept.
     */
    public static void setY(View view, int y) {
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layout.setMargins(layout.leftMargin, y, layout.rightMargin, layout.bottomMargin);
        view.setLayoutParams(layout);
    }

    /**
     * Same as setY, but the left margin carries the position.
     */
    public static void setX(View view, int x) {
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layout.setMargins(x, layout.topMargin, layout.rightMargin, layout.bottomMargin);
        view.setLayoutParams(layout);
    }

    /**
     * Returns the left edge of the view's visible part in root-view coordinates, as
     * getGlobalVisibleRect fills it in.
     */
    public static int getX(View view) {
        // 默认底层view是最外层的View，所以它的左上角位置是(0,0)
        Rect frame = new Rect();
        view.getGlobalVisibleRect(frame);
        return frame.left;
    }

    public static int getY(View view) {
        // 默认底层view是最外层的View，所以它的左上角位置是(0,0)
        Rect frame = new Rect();
        view.getGlobalVisibleRect(frame);
        return frame.top;
    }

    public static void setAlpha(View view, float alpha) {
        // View.setAlpha does not exist below API level 11, so a zero-duration AlphaAnimation with
        // fillAfter holds the view at the given alpha instead.
        if (Build.VERSION.SDK_INT < 11) {
            AlphaAnimation alphaAnim = new AlphaAnimation(alpha, alpha);
            alphaAnim.setDuration(0);
            alphaAnim.setFillAfter(true);
            view.startAnimation(alphaAnim);
        } else {
            view.setAlpha(alpha);
        }
    }

    public static Animation alphaAnim(int duration, float initalalpha, float finalalpha) {
        AlphaAnimation alphaAnim = new AlphaAnimation(initalalpha, finalalpha);
        alphaAnim.setDuration(duration);
        // fillAfter keeps the final alpha once the animation ends instead of snapping back.
        alphaAnim.setFillAfter(true);
        return alphaAnim;
    }


    /**
     * The file is fully decoded and re-encoded as JPEG at quality 100, so the Base64 text holds
     * the re-encoded bytes, not the original file. Base64.DEFAULT also wraps the output with line
     * breaks.
     */
    public static String getBase64EncodeFromImageFile(String photoPath) {
        Bitmap bitmapOrg = BitmapFactory.decodeFile(photoPath);
        ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
        bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, baos1);
        byte[] bytes = baos1.toByteArray();
        String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        return base64;
    }


    public static String getImagePath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }

        String uri_string = uri.toString();//        com.sec.android.gallery3d
        String source = "";
        if (uri_string.length() > 10) {
            source = uri_string.substring(10, uri_string.length());
        }

        if(source.startsWith("com.sec.android.gallery3d")){
            // source:com.sec.android.gallery3d.provider
            return "";
        }

        String ret = null;
        // file Uris carry the path directly; every other scheme is looked up through the content
        // resolver.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            ret = uri.getPath();
        }else{
            ret = parseFilePath(context, uri);
        }
        return ret;
    }

    public static String parseFilePath(Context context, Uri uri) {
        // Asks the resolver for the MediaStore DATA column only and reads its value from the first
        // row of the result.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = context.getContentResolver().query(uri, proj, null, null, null);
        try {
            // 获取指针
            actualimagecursor.moveToFirst();    // 如果不移动指针无法得到结果
            // 获取列索引
            int actual_image_column_index = actualimagecursor.getColumnIndex(proj[0]);
            // 获取列值
            String filePath = actualimagecursor.getString(actual_image_column_index);
            return filePath;
        } finally {
            actualimagecursor.close();
        }
    }

    /**
     * 将Base64格式编码的字符串转换为图片
     *
     * @param base64
     * @return 有解码异常
     */
    public static Bitmap base64ToBitmap(String base64) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not a supported image.
        byte[] decode = Base64.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    /**
     * 图片旋转
     *
     * @param digree 角度
     * @param bmp    图片
     */
    public static Bitmap rotateBitmap(int digree, Bitmap bmp) {
        // createBitmap returns a new bitmap, with width and height swapped for 90 or 270 degrees.
        // The filter flag smooths the resampled pixels, and bmp is left as it is.
        Matrix matrix = new Matrix();
        matrix.postRotate(digree);
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
        return newBitmap;
    }

    /**
     * Maps the EXIF orientation tag to an angle for rotateBitmap: 90, 180 or 270 for the matching
     * rotate values. It returns 0 for normal, flipped or missing orientation, and when the file
     * cannot be read.
     */
    public static int readPictureDegree(String path) {
        int digree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            exif = null;
        }
        if (exif == null) {
            return digree;
        } else {
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
            }
        }
        return digree;
    }

    /**
     * options must already hold the image size from a bounds-only decode. Example: a 4000x3000
     * image with a 1080x1920 request gives widthRatio round(3.70)=4 and heightRatio round(1.56)=2,
     * so 4 is returned and the image decodes at about 1000x750. An image already within the
     * request gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;
        int inSampleSize = 1;

        if (outHeight > reqHeight || outWidth > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = (int) Math.round((double) outHeight / (double) reqHeight);
            final int widthRatio = (int) Math.round((double) outWidth / (double) reqWidth);

            // Choose the largest ratio as inSampleSize value
            inSampleSize = Math.max(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    /**
     * 将longbase64转换为bitmap，需要解码
     */
    public static Bitmap base64ToBitmapWithDecode(String longBase64) {
        // Uses the screen size from DeviceUtil as the target, so a large image is sampled down to
        // roughly the display resolution.
        int deviceWidth = DeviceUtil.getDeviceWidth();
        int deviceHeight = DeviceUtil.getDeviceHeight();
        return base64ToBitmapWithDecode(longBase64, deviceWidth, deviceHeight);
    }

    /**
     * 将longbase64转换为bitmap，需要解码
     */
    public static Bitmap base64ToBitmapWithDecode(String longBase64, int reqWidth, int reqHeight) {
        //新实例
        byte[] decode = Base64.decode(longBase64, Base64.NO_WRAP);
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // First decode with inJustDecodeBounds=true to check dimensions
        options2.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call allocates no pixels and returns null; it only
        // fills outWidth and outHeight for calculateInSampleSize.
        BitmapFactory.decodeByteArray(decode, 0, decode.length, options2);
        // Calculate inSampleSize
        options2.inSampleSize = calculateInSampleSize(options2, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options2.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(decode, 0, decode.length, options2);
    }

    /**
     * no alpha
     */
    public static Bitmap compressJPEG(
            @DrawableRes int targetResId, int reqWidth, int reqHeight) {
        return compress(targetResId, reqWidth, reqHeight, false);
    }


    /**
     * 高质量压缩 bitmap
     */
    public static Bitmap compress(@DrawableRes int targetResId, int reqWidth, int reqHeight, boolean config_ARGB_8888) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Resources resources = MyApplication.getInstance().getResources();
        //先只读取图片尺寸，不加载图片
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills options with the resource's size. The real decode at the end
        // then applies the sample size and pixel config.
        BitmapFactory.decodeResource(resources, targetResId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // 默认ARGB_8888， 比RGB_565质量高， 但是耗内存
        if (config_ARGB_8888) {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        } else {
            // RGB_565 stores 2 bytes per pixel and has no alpha channel, half the 4 bytes per
            // pixel of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;  //默认压缩格式
        }
        return BitmapFactory.decodeResource(resources, targetResId, options);
    }
}
