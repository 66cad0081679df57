/*
 * Handles a long-press result passed in as a map of integer keys to strings. setParams stores the
 * map, and doAction reads only its first entry, acting only when the key is 5. For that key, the
 * value is scanned for a JPEG or PNG base64 data-URL prefix; the text after the prefix is kept and
 * a bottom sheet offers to save it. Saving decodes it to a bitmap, writes a timestamp-named file,
 * adds it to the system image store and asks the media scanner to index it. The format flags set
 * during the scan later pick the file format and extension.
 */
package com.vellerel.landiclassplatform.tool.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.utils.ImageUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;

public class WebViewOperatorLongClickHelper implements IWebViewOperatorHelper<Integer, String> {

    private static final String TAG = "WebViewOperatorLongClic";

    private final String SPLIT_BASE64_JPEG = "data:image/jpg;base64,";
    private final String SPLIT_BASE64_PNG = "data:image/png;base64,";
    /**
     * Set by checkBase64Data and read later by the save path when the user taps; empty means
     * nothing to save.
     */
    private String mSplitBase64Data;
    private Map<Integer, String> mMap;
    private Context mContext;
    private String mValue;
    private Integer mKey;
    /**
     * Reset on every check; if a value holds both prefixes, both flags end up true and PNG wins.
     */
    private boolean isJPG, isPNG;

    public WebViewOperatorLongClickHelper(Context context) {
        this.mContext = context;
        mMap = new ArrayMap<>();
    }

    @Override
    public void doAction() {
        // An empty map, including one set after setParams got null, ends here with no dialog.
        if (mMap.isEmpty()) {
            return;
        }
        analysisMap();
    }

    private void analysisMap() {
        Iterator<Map.Entry<Integer, String>> iterator = mMap.entrySet().iterator();
        Map.Entry<Integer, String> next;
        // Uses if rather than while, so only the first entry the map yields is handled.
        if (iterator.hasNext()) {
            next = iterator.next();
            mKey = next.getKey();
            mValue = next.getValue();
            LogUtil.i(TAG, "className:WebViewOperatorLongClickHelper methodName:setParams\tkey:" + mKey + "\tvalue:" + mValue);
            // The switch unboxes the key, so keys must be non-null; any key other than 5 is only
            // logged.
            switch (mKey) {
                case 5:
                    imageCheck(mValue);
                    break;
                default:
                    break;
            }
        }
    }

    private void imageCheck(String value) {
        mSplitBase64Data = checkBase64Data(value);
        // Empty when the value is empty or has neither prefix, so no sheet is shown.
        if (TextUtils.isEmpty(mSplitBase64Data)) {
            LogUtil.e(TAG, "className:ImageHitType methodName:operator split data is null");
            return;
        }
        LogUtil.i(TAG, "className:ImageHitType methodName:operator\tmSplitBase64Data:" + mSplitBase64Data);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext);
        bottomSheetDialog.setContentView(R.layout.dialog_bottom_sheet_for_save_image);
        bottomSheetDialog.show();
        View bottomSheet = bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet);
        // The sheet container is made transparent so only the layout's own background shows.
        bottomSheet.setBackgroundResource(android.R.color.transparent);
        TextView tvSaveToLocal = bottomSheetDialog.findViewById(R.id.tv_save_to_local);
        TextView tvCancel = bottomSheetDialog.findViewById(R.id.tv_cancel);

        if (tvSaveToLocal != null) {
            tvSaveToLocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    saveToLocal();
                }
            });
        }
        if (tvCancel != null) {
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                }
            });
        }
    }

    /**
     * 判断图片的类型并对数据进行切分
     */
    public String checkBase64Data(String data) {
        // Reset first, so a failed check never keeps data or flags from an earlier value.
        mSplitBase64Data = "";
        isJPG = false;
        isPNG = false;
        if (TextUtils.isEmpty(data)) {
            LogUtil.i(TAG, "className:WebViewOperatorLongClickHelper methodName:check mValue is null");
            return mSplitBase64Data;
        }
        if (data.contains(SPLIT_BASE64_JPEG)) {
            isJPG = true;
            String[] split = data.split(SPLIT_BASE64_JPEG);
            // Keeps the text after the prefix: data:image/png;base64,AAAA gives AAAA, and anything
            // before the prefix is dropped.
            mSplitBase64Data = split[1];
        }
        // Checked after JPEG, so a PNG match replaces the JPEG result.
        if (data.contains(SPLIT_BASE64_PNG)) {
            isPNG = true;
            String[] split = data.split(SPLIT_BASE64_PNG);
            mSplitBase64Data = split[1];
        }
        return mSplitBase64Data;
    }

    @Override
    public void setParams(Map<Integer, String> map) {
        // A null or empty map is replaced by a new empty one so doAction can test isEmpty without
        // a null check.
        if (null == map || map.size() == 0) {
            LogUtil.i(TAG, "className:WebViewOperatorLongClickHelper methodName:setParams map is empty");
            mMap = new ArrayMap<>();
            return;
        }
        // The caller's map is kept by reference, not copied.
        this.mMap = map;
    }

    /**
     * 保存到本地
     */
    private void saveToLocal() {
        checkDirectoryExists();
        Bitmap bitmap = getGetBase64ToBitMap();
        if (null == bitmap) {
            LogUtil.i(TAG, "className:ImageHitType methodName:saveToLocal bitmap is null");
            return;
        }
        // The name is the current time in milliseconds plus .png or .jpg, taken from the flags of
        // the last check.
        String imageName = System.currentTimeMillis() + getPostfix();
        File file = new File(DirectoryConfig.DIR_LOCAL_SOURCE_IMAGE, imageName);
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(file);
            // Quality 100 is ignored by lossless PNG and is the maximum for JPEG.
            if (isPNG) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "className:WebViewOperatorLongClickHelper methodName:saveToLocal" + LogUtil.getStackTraceString(e));
            // A write failure is logged and stops here, before gallery insertion and the toast.
            return;
        }
        //首先保存图片到本地
        //把文件插入到系统图库
        try {
            // A failure here is only logged; the scan broadcast and toast still follow.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                    file.getAbsolutePath(), imageName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "className:WebViewOperatorLongClickHelper methodName:saveToLocal" + LogUtil.getStackTraceString(e));
        }
        //保存图片后发送广播通知更新数据库
        Uri uri = Uri.fromFile(file);
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        ToastUtil.showLong("您已经成功保存了图片哦~");
    }

    /**
     * 获取后缀名
     */
    private String getPostfix() {
        String postfix = ".jpg";
        // Anything not marked PNG, including a JPEG match, gets .jpg.
        if (isPNG) {
            postfix = ".png";
        }
        return postfix;
    }

    /**
     * 获取base64数据为图片bitmap
     */
    private Bitmap getGetBase64ToBitMap() {
        LogUtil.i(TAG, "className:ImageHitType methodName:getGetBase64ToBitMap\tsplitBase64Data:" + mSplitBase64Data);
        // saveToLocal stops when this returns null.
        Bitmap bitmap = ImageUtil.base64ToBitmap(mSplitBase64Data);
        return bitmap;
    }

    /**
     * 判断文件目录是否存在
     */
    private void checkDirectoryExists() {
        File file = new File(DirectoryConfig.DIR_LOCAL_SOURCE_IMAGE);
        // The mkdirs result is only logged; if it fails, opening the file stream fails later and
        // is caught there.
        if (!(file.exists() && file.isDirectory())) {
            LogUtil.i(TAG, "className:ImageHitType methodName:checkDirectoryExists\tmkdirs:" + file.mkdirs());
        }
    }

}
