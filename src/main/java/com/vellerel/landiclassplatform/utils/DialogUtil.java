package com.vellerel.landiclassplatform.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vellerel.landiclassplatform.R;

import java.util.List;

/**
 * 弹出对话框
 */
public class DialogUtil {

    private final static String TAG = "com.vellerel.landiclassplatform.utils.DialogUtil";

    public DialogUtil() {

    }

    /**
     * 按钮文字不做全大写处理的MaterialDialog
     */
    public static class MDialog extends MaterialDialog {

        /**
         * The base constructor creates the buttons, so all-caps can only be switched off after
         * super() returns. Otherwise button text would be shown upper-cased.
         */
        protected MDialog(Builder builder) {
            super(builder);

            this.positiveButton.setAllCapsCompat(false);
            this.neutralButton.setAllCapsCompat(false);
            this.negativeButton.setAllCapsCompat(false);
        }

        public static class Builder extends MaterialDialog.Builder {

            public Builder(Context context) {
                super(context);
            }

            /**
             * Returning MDialog here makes every helper below show button text exactly as given.
             */
            @Override
            public MaterialDialog build() {
                return new MDialog(this);
            }
        }
    }

    /**
     * 弹出单按钮对话框
     *
     * @param context 上下文
     * @param title   内容
     * @return
     */
    public static Dialog showSingleDialog(Context context,
                                          final String title) {
        return showSingleDialog(context,
                title, context == null ? null : context.getString(R.string.dialog_confirm));
    }

    /**
     * 弹出单按钮对话框
     *
     * @param context   上下文
     * @param title     内容
     * @param buttonStr 按钮文字
     * @return
     */
    public static Dialog showSingleDialog(Context context,
                                          final String title, final String buttonStr) {
        // The default callback adds nothing beyond the base behaviour.
        return showSingleDialog(context, title, buttonStr, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
            }
        });
    }

    /**
     * 弹出单按钮对话框
     *
     * @param context   上下文
     * @param title     内容
     * @param buttonStr 按钮文字
     * @param callback  按钮回调
     * @return
     */
    public static Dialog showSingleDialog(Context context,
                                          final String title, final String buttonStr,
                                          MaterialDialog.ButtonCallback callback) {
        return showSingleDialog(context, title, buttonStr, callback, true);
    }


    /**
     * 弹出单按钮对话框
     *
     * @param context    上下文
     * @param title      内容
     * @param buttonStr  按钮文字
     * @param callback   按钮回调
     * @param cancelable 是否需要 菜单键和返回键 做取消操作
     * @return
     */
    public static Dialog showSingleDialog(Context context,
                                          final String title, final String buttonStr,
                                          MaterialDialog.ButtonCallback callback, boolean cancelable) {
        // In this overload and the shorter ones, the parameter named title is the body text; the
        // dialog title is always the dialog_title_warn string.
        return showSingleDialog(context, context == null ? null : context.getString(R.string.dialog_title_warn), title, buttonStr, callback, cancelable);
    }


    /**
     * 弹出单按钮对话框
     *
     * @param context    上下文
     * @param title      标题
     * @param desc       内容
     * @param buttonStr  按钮文字
     * @param callback   按钮回调
     * @param cancelable 是否需要 菜单键和返回键 做取消操作
     * @return
     */
    public static Dialog showSingleDialog(Context context,
                                          final String title,
                                          final String desc, final String buttonStr,
                                          MaterialDialog.ButtonCallback callback, boolean cancelable) {
        // A null context or a finishing Activity yields null, and nothing is shown, so callers
        // must handle a null return. A non-Activity context always passes this check.
        if (context != null && (!(context instanceof Activity) || (!((Activity) context).isFinishing()))) {
            MaterialDialog materialDialog = new MDialog.Builder(context).title(title).
                    content(desc).positiveText(buttonStr).callback(callback).cancelable(cancelable).
                    build();
            // Touch-outside cancellation follows cancelable, so a non-cancelable dialog cannot be
            // closed by back, menu or an outside tap.
            materialDialog.setCanceledOnTouchOutside(cancelable);
            materialDialog.show();

            return materialDialog;
        } else {
            return null;
        }
    }


    /**
     * 弹出双按钮对话框
     *
     * @param context   上下文
     * @param title     内容
     * @param buttonStr 按钮文字
     * @param callback  按钮回调
     * @return
     */
    public static Dialog showDialog(Context context,
                                    final String title, final String buttonStr,
                                    MaterialDialog.ButtonCallback callback) {
        return showDialog(context, title, buttonStr, callback, true);
    }

    /**
     * @param context    上下文
     * @param title      内容
     * @param buttonStr  按钮文字
     * @param callback   按钮回调
     * @param cancelable 是否需要 菜单键和返回键 做取消操作
     * @return
     */
    public static Dialog showDialog(Context context,
                                    final String title, final String buttonStr,
                                    MaterialDialog.ButtonCallback callback, boolean cancelable) {
        return showDialog(context, title, buttonStr, context == null ? null : context.getString(R.string.dialog_cancel), callback, cancelable);
    }

    /**
     * @param context         上下文
     * @param title           内容
     * @param sureButtonStr   确定按钮文字
     * @param cancelButtonStr 取消按钮文字
     * @param callback        按钮回调
     * @return
     */
    public static Dialog showDialog(Context context,
                                    final String title, final String sureButtonStr, final String cancelButtonStr,
                                    MaterialDialog.ButtonCallback callback) {
        // This overload is always cancelable and uses the warning string as the title.
        return showDialog(context, context == null ? null : context.getString(R.string.dialog_title_warn), title, sureButtonStr, cancelButtonStr, callback, true);
    }


    /**
     * @param context         上下文
     * @param title           内容
     * @param sureButtonStr   确定按钮文字
     * @param cancelButtonStr 取消按钮文字
     * @param callback        按钮回调
     * @param cancelable      是否需要 菜单键和返回键 做取消操作
     * @return
     */
    public static Dialog showDialog(Context context,
                                    final String title, final String sureButtonStr, final String cancelButtonStr,
                                    MaterialDialog.ButtonCallback callback, boolean cancelable) {
        // Here the title parameter becomes the body text under the warning title.
        return showDialog(context, context == null ? null : context.getString(R.string.dialog_title_warn), title, sureButtonStr, cancelButtonStr, callback, cancelable);
    }

    /**
     * @param context         上下文
     * @param title           标题
     * @param desc            内容
     * @param sureButtonStr   确定按钮文字
     * @param cancelButtonStr 取消按钮文字
     * @param callback        按钮回调
     * @param cancelable      是否需要 菜单键和返回键 做取消操作
     * @return
     */
    public static Dialog showDialog(Context context,
                                    final String title,
                                    final String desc, final String sureButtonStr,
                                    final String cancelButtonStr,
                                    MaterialDialog.ButtonCallback callback, boolean cancelable) {
        // -1 keeps the theme's default colours for both buttons.
        return showDialog(context, title, desc, sureButtonStr, cancelButtonStr, callback, cancelable, -1, -1);
    }

    /**
     * @param context             上下文
     * @param title               标题
     * @param desc                内容
     * @param sureButtonStr       确定按钮文字
     * @param cancelButtonStr     取消按钮文字
     * @param callback            按钮回调
     * @param cancelable          是否需要 菜单键和返回键 做取消操作
     * @param positiveButtonColor 确定按钮颜色，-1为默认
     * @param negativeButtonColor 取消按钮颜色，-1为默认
     * @return
     */
    public static Dialog showDialog(Context context,
                                    final String title,
                                    final String desc,
                                    final String sureButtonStr,
                                    final String cancelButtonStr,
                                    MaterialDialog.ButtonCallback callback,
                                    boolean cancelable,
                                    int positiveButtonColor,
                                    int negativeButtonColor) {

        return showDialog(context, title, desc, sureButtonStr, cancelButtonStr, callback, cancelable, positiveButtonColor, negativeButtonColor,
                true);
    }


    /**
     * @param context             上下文
     * @param title               标题
     * @param desc                内容
     * @param sureButtonStr       确定按钮文字
     * @param cancelButtonStr     取消按钮文字
     * @param callback            按钮回调
     * @param cancelable          是否需要 菜单键和返回键 做取消操作
     * @param positiveButtonColor 确定按钮颜色，-1为默认
     * @param negativeButtonColor 取消按钮颜色，-1为默认
     * @param show                是否显示该dialog
     * @return
     */
    public static Dialog showDialog(Context context,
                                    final String title,
                                    final String desc,
                                    final String sureButtonStr,
                                    final String cancelButtonStr,
                                    MaterialDialog.ButtonCallback callback,
                                    boolean cancelable,
                                    int positiveButtonColor,
                                    int negativeButtonColor,
                                    boolean show) {
        if (context != null && (!(context instanceof Activity) || (!((Activity) context).isFinishing()))) {
            MaterialDialog.Builder builder = new MDialog.Builder(context)
                    .title(title).content(desc).positiveText(sureButtonStr)
                    .negativeText(cancelButtonStr).callback(callback).cancelable(cancelable);
            // -1 is the "keep default" marker, so the colour int 0xFFFFFFFF, which equals -1,
            // cannot be applied through these parameters.
            if (positiveButtonColor != -1) {
                builder.positiveColor(positiveButtonColor);
            }
            if (negativeButtonColor != -1) {
                builder.negativeColor(negativeButtonColor);
            }
            MaterialDialog materialDialog = builder
                    .build();
            materialDialog.setCanceledOnTouchOutside(cancelable);
            // With show false, the built dialog is returned without being shown, and the caller
            // must call show().
            if (show) {
                materialDialog.show();
            }
            return materialDialog;
        } else {
            return null;
        }
    }


    /**
     * 弹出列表对话框
     *
     * @param context
     * @param title
     * @param itemList
     * @param listener
     * @return
     */
    public static Dialog showListDialog(Context context,
                                        final String title, final String[] itemList,
                                        final MaterialDialog.ListCallback listener) {
        // List dialogs keep MaterialDialog's default cancel behaviour, because cancelable is never
        // set.
        if (context != null && (!(context instanceof Activity) || (!((Activity) context).isFinishing()))) {
            MaterialDialog materialDialog = new MDialog.Builder(context).title(title).
                    items(itemList).itemsCallback(listener).build();
            materialDialog.show();
            return materialDialog;
        } else {
            return null;
        }
    }

    /**
     * 弹出列表对话框
     *
     * @param context
     * @param title
     * @param itemList
     * @param listener
     * @return
     */
    public static Dialog showListDialog(Context context,
                                        final String title, final List<String> itemList,
                                        final MaterialDialog.ListCallback listener) {
        if (context != null && (!(context instanceof Activity) || (!((Activity) context).isFinishing()))) {
            // The list is copied into an array because the builder's items call here takes a
            // String array.
            String[] strs = new String[itemList.size()];
            for (int i = 0; i < itemList.size(); i++) {
                strs[i] = itemList.get(i);
            }
            MaterialDialog materialDialog = new MDialog.Builder(context).title(title).
                    items(strs).itemsCallback(listener).build();
            materialDialog.show();
            return materialDialog;
        } else {
            return null;
        }
    }


    /**
     * 创建进度条
     *
     * @param context 上下文
     * @return
     */
    public static Dialog makeProgressDialog(Context context) {
        // The default message is dialog_message_asking, and the dialog is not cancelable.
        return makeProgressDialog(context,
                context.getString(R.string.dialog_message_asking));
    }

    /**
     * 创建进度条
     *
     * @param context 上下文
     * @return
     */
    public static Dialog makeProgressDialog(Context context, String msg) {
        return makeProgressDialog(context, msg, false);
    }

    /**
     * 创建进度条
     *
     * @param context  上下文
     * @param msg      信息
     * @param cancelbe
     * @return
     */
    public static Dialog makeProgressDialog(Context context, String msg,
                                            boolean cancelbe) {
        // The dialog is only built; the caller decides when to show it.
        @SuppressWarnings("deprecation")
        Dialog progressDialog = new ProgressDialog(context);
        ((ProgressDialog) progressDialog).setMessage(msg);
        progressDialog.setCancelable(cancelbe);
        progressDialog.setCanceledOnTouchOutside(cancelbe);
        return progressDialog;
    }

    /**
     * 创建进度条
     *
     * @param context 上下文
     * @return
     */
    public static ProgressDialog makeProgressDialogHorizontal(Context context) {
        // An empty message is used.
        return makeProgressDialogHorizontal(context,
                "");
    }

    /**
     * 创建进度条
     *
     * @return
     */
    public static ProgressDialog makeProgressDialogHorizontal(Context context, String msg) {
        @SuppressWarnings("deprecation")
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(msg);
        return progressDialog;
    }

    public static ProgressDialog makeProgressDialogHorizontal(Context context, int resid) {
        // Unlike makeProgressDialog, the resource-id overloads default to cancelable.
        return makeProgressDialogHorizontal(context, resid, true);
    }

    public static ProgressDialog makeProgressDialogHorizontal(Context context, int resid, boolean cancelAble) {
        return makeProgressDialogHorizontal(context, resid, cancelAble, null, null);
    }

    public static ProgressDialog makeProgressDialogHorizontal(Context context, int resid, boolean cancelAble, String buttonText, DialogInterface.OnClickListener listener) {
        @SuppressWarnings("deprecation")
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // resid must be a string resource id; it is resolved immediately.
        progressDialog.setMessage(context.getResources().getString(resid));
        progressDialog.setCancelable(cancelAble);
        progressDialog.setCanceledOnTouchOutside(cancelAble);
        if (!TextUtils.isEmpty(buttonText) || listener == null) {
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonText, listener);
        }
        return progressDialog;
    }
}
