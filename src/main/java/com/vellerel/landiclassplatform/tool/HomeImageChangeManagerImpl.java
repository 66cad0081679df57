/*
 * Keeps one home-page image file, HomeImage.png, in the home-image directory and answers Flutter
 * calls about it. getImageFromServer asks for the app route config. When that returns at least one
 * picture, it loads the first one's src with Glide and writes the bitmap to the file. It also
 * stores the config's secretary text through UserProfileManger. Every exit, whether a null
 * response, request failure, empty list, bad URL, load failure or write error, ends in
 * CommonModule.setLocalImage(result). An empty picture list deletes the file and clears the stored
 * content. getBase64ImageFromLocal reads the file back as Base64, or returns an empty string.
 */
package com.vellerel.landiclassplatform.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.RNAppRouteConfigEntity;
import com.vellerel.landiclassplatform.flutter.module.CommonModule;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.FileUtil;
import com.vellerel.landiclassplatform.utils.TransformUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class HomeImageChangeManagerImpl implements HomeImageChangeManager {
    private static final String TAG = "HomeImageChangeManager";
    private static final String[] LOCAL_PERMISSIONS = { "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };
    /**
     * Each save overwrites this one file name, so at most one home image is kept.
     */
    private static final String HOME_IMAGE_NAME = "HomeImage.png";
    /**
     * Only an extension equal to this, ignoring case, saves JPEG. For example, a.JPG gives JPEG
     * and a.webp gives PNG.
     */
    private static final String TAG_IMAGE_TYPE_JPEG = "jpg";
    private final UserProfileManger profileManger = UserProfileManger.getInstance();

    /**
     * A private constructor, so the single instance comes only from getInstance().
     */
    private HomeImageChangeManagerImpl() {
    }

    public static HomeImageChangeManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * A holder class: INSTANCE is built once, when getInstance() first touches this class.
     */
    private static class Singleton {
        private static final HomeImageChangeManager INSTANCE = new HomeImageChangeManagerImpl();
    }

    @Override
    public void getImageFromServer(Context context, MethodChannel.Result result) {
        LogUtil.i(TAG, "className:HomeImageChangeManager methodName:getImageFromServer\t");
        Apis.getInstance().getAppRouteConfig(context, new AsyncHttpClientUtil.RestResponseHandler<RNAppRouteConfigEntity>() {
            @Override
            public void onSuccess(RNAppRouteConfigEntity rnAppRouteConfigEntity) {
                // A missing body, missing data, or missing first picture all leave the stored
                // image as it is and just answer from local state.
                if (rnAppRouteConfigEntity == null) {
                    LogUtil.e(TAG, "className:HomeImageChangeManager methodName:onSuccess\trnAppRouteConfigEntity is null");
                    CommonModule.setLocalImage(result);
                    return;
                }
                LogUtil.i(TAG, "className:HomeImageChangeManager methodName:onSuccess\t");
                RNAppRouteConfigEntity.Data data = rnAppRouteConfigEntity.data;
                if (data == null) {
                    LogUtil.i(TAG, "className:HomeImageChangeManager methodName:onSuccess\trnAppRouteConfigEntity.data is null");
                    CommonModule.setLocalImage(result);
                    return;
                }
                List<RNAppRouteConfigEntity.PicsEntity> picsEntityList = data.pics;
                if (picsEntityList == null || picsEntityList.size() == 0) {
                    //没有图片时删除本地图片，恢复默认
                    deleteLocalHomeImage(context);
                    CommonModule.setLocalImage(result);
                    return;
                }
                // Only reached with a non-empty list, which saveToLocalHomeImage relies on when it
                // reads element 0.
                saveToLocalHomeImage(context, data, result);
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
                LogUtil.e(TAG, "className:HomeImageChangeManager methodName:onFailed\t:" + baseEntity.getErrorCode() + "\t:" + baseEntity.getErrorMsg());
                CommonModule.setLocalImage(result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void deleteLocalHomeImage(Context context) {
        LogUtil.i(TAG, "className:HomeImageChangeManager methodName:deleteLocalHomeImage\t");
        File directory = new File(DirectoryConfig.DIR_HOME_IMAGE);
        // The scan runs only on an existing directory. Otherwise the directory is created and
        // there is nothing to delete.
        if (directory.exists() && !directory.isFile()) {
            File[] children = directory.listFiles();
            // listFiles() returns null on an I/O error, and that is treated as an empty directory.
            for (File file : children == null ? new File[0] : children) {
                if (file.getName().equals(HOME_IMAGE_NAME)){
                    FileUtil.deleteFile(file);
                    // The stored content is cleared only when the image file was found.
                    profileManger.setHomePageImageContent("");
                }
            }
        } else {
            // mkdirs() runs inside the log argument, so the directory is created as a side effect
            // of logging.
            LogUtil.i(TAG, "className:HomeImageChangeManagerImpl methodName:getBase64ImageFromLocal\t"
                    + "create directory:" + directory.mkdirs());
        }
    }

    @Override
    public String getBase64ImageFromLocal(Context context) {
        LogUtil.i(TAG, "className:HomeImageChangeManagerImpl methodName:getBase64ImageFromLocal\t");
        File directory = new File(DirectoryConfig.DIR_HOME_IMAGE);
        if (directory.exists() && !directory.isFile()) {
            File[] children = directory.listFiles();
            // An empty directory only logs, then falls through to the empty-string result.
            if (children == null || children.length == 0) {
                LogUtil.e(TAG, "className:HomeImageChangeManagerImpl methodName:getBase64ImageFromLocal\tno file in directory");
            } else {
                for (File file : children) {
                    // The first child with the fixed name is encoded. Other files in the directory
                    // are ignored.
                    if (file.getName().equals(HOME_IMAGE_NAME)){
                        return createBase64(file);
                    }
                }
            }
        } else {
            LogUtil.i(TAG, "className:HomeImageChangeManagerImpl methodName:getBase64ImageFromLocal\t"
                    + "create directory:" + directory.mkdirs());
        }
        // An empty string means no stored image: the directory was missing, empty, or held no
        // HomeImage.png.
        return "";
    }

    private String createBase64(File file) {
        String base64 = TransformUtil.fileToBase64(file);
        LogUtil.i(TAG, "className:HomeImageChangeManagerImpl methodName:createBase64\tbase64:" + base64);
        return base64;
    }

    private void saveToLocalHomeImage(Context context, RNAppRouteConfigEntity.Data rnAppRouteConfigEntity, MethodChannel.Result result) {
        LogUtil.i(TAG, "className:HomeImageChangeManager methodName:saveToLocalHomeImage\t");
        // Only the first picture entry is used. Later entries are ignored.
        RNAppRouteConfigEntity.PicsEntity picsEntity = rnAppRouteConfigEntity.pics.get(0);
        if (picsEntity == null) {
            LogUtil.e(TAG, "className:HomeImageChangeManager methodName:saveToLocalHomeImage\tpicsEntity is null");
            CommonModule.setLocalImage(result);
            return;
        }
        // The secretary text is kept here and written to the profile only after the image file is
        // saved.
        final String content = rnAppRouteConfigEntity.secretary;
        LogUtil.i(TAG, "className:HomeImageChangeManager methodName:saveToLocalHomeImage\t" + "content:" + content
                + "\t" + "name:" + picsEntity.name + "\t" + "size:" + picsEntity.size + "\t" + "sizeRatio:" + picsEntity.size_ratio);
        getImageByGlide(context, picsEntity.src, content, result);
    }

    private void getImageByGlide(Context context, final String src, final String content, MethodChannel.Result result) {
        // A null or empty src never reaches Glide and is answered from local state.
        if (TextUtils.isEmpty(src)) {
            LogUtil.e(TAG, "className:HomeImageChangeManager methodName:getImageByGlide\thomepage url is empty");
            CommonModule.setLocalImage(result);
            return;
        }
        // Glide decodes the URL to a Bitmap. Success goes to saveImage, and failure answers from
        // local state without touching the stored file.
        Glide.with(context)
                .load(src)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        saveImage(resource, src, content, result);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        LogUtil.e(TAG, "className:HomeImageChangeManager methodName:onLoadFailed\t"
                                + LogUtil.getStackTraceString(e));
                        CommonModule.setLocalImage(result);
                    }
                });
    }


    private void saveImage(Bitmap bitmap, String src, String content, MethodChannel.Result result) {
        // The format comes from the text after the last dot of the whole URL. For example,
        // .../a.jpg gives "jpg", so JPEG. A URL with no dot saves nothing.
        int dotIndex = src.lastIndexOf('.');
        boolean isJpg;
        if (dotIndex < 0) {
            LogUtil.e(TAG, "className:HomeImageChangeManager methodName:saveImage\t" + "dotIndex not validate" + dotIndex);
            CommonModule.setLocalImage(result);
            return;
        } else {
            String imageType = src.substring(dotIndex + 1);
            isJpg = TAG_IMAGE_TYPE_JPEG.equalsIgnoreCase(imageType);
        }
        File directory = new File(DirectoryConfig.DIR_HOME_IMAGE);
        boolean directoryExists = directory.exists();
        LogUtil.i(TAG, "className:HomeImageChangeManager methodName:saveImage\t"
                + "home image directoryExists:" + directoryExists);
        // mkdirs() is tried only when the directory is missing, through short-circuit evaluation.
        boolean makeHomeImageDirectorySuccess = directoryExists || directory.mkdirs();
        LogUtil.i(TAG, "className:HomeImageChangeManager methodName:saveImage\t"
                + "make home image directory success?:" + makeHomeImageDirectorySuccess);
        if (makeHomeImageDirectorySuccess) {
            File aveImagePath = new File(directory, HOME_IMAGE_NAME);
            LogUtil.i(TAG, "className:HomeImageChangeManager methodName:saveImage\t"
                    + "aveImagePath:" + aveImagePath.getAbsolutePath());
            try {
                OutputStream outputStream = new FileOutputStream(aveImagePath);
                // The image is re-encoded at quality 100 in the chosen format, whatever the source
                // format was.
                bitmap.compress(isJpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
                // The content is stored only after compress and close both ran without throwing.
                profileManger.setHomePageImageContent(content);
                // Answered with the new image here; every other way out answers with what is stored.
                CommonModule.setLocalImage(result);
            } catch (Exception e) {
                LogUtil.e(TAG, "className:HomeImageChangeManager methodName:saveImage\t" + LogUtil.getStackTraceString(e));
                e.printStackTrace();
                // Any exception while writing clears the stored content before answering.
                profileManger.setHomePageImageContent("");
                CommonModule.setLocalImage(result);
            }
        } else {
            // The directory could not be created, so nothing is written and the earlier state
            // stands.
            CommonModule.setLocalImage(result);
        }
    }
}
