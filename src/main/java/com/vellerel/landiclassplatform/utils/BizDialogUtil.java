/*
 * Shows a two-button dialog by passing the caller's text, callback and cancelable flag to
 * DialogUtil, together with the colorPrimary and grey_1 colours resolved from resources, and
 * returns the Dialog that DialogUtil builds.
 */
package com.vellerel.landiclassplatform.utils;

import android.app.Dialog;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vellerel.landiclassplatform.R;

public class BizDialogUtil {
    public static Dialog showDialog(Context mContext, String title, String content, String firstButtonName, String secoundButtonName, MaterialDialog.ButtonCallback materialDialog, boolean isCancelable) {
        Dialog dialog = DialogUtil.showDialog(mContext, title, content, firstButtonName, secoundButtonName,
                materialDialog, isCancelable,
                mContext.getResources().getColor(R.color.colorPrimary), mContext.getResources().getColor(R.color.grey_1));
        return dialog;
    }
}
