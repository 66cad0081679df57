/*
 * Presents a settings panel whose left column of items switches one content area between a web
 * page, a network route view, a version label, an eye protection view and a default image. Views
 * are found and wired in initView and sized in resetDialogSize from the inherited deviceHeight.
 * Every click arrives at onClick, which picks the panel to show. Branches that open a panel first
 * reset all item backgrounds through clearItemStatus and then highlight the clicked item, so one
 * item is highlighted at a time. Eye protection may first send the owner activity to the system
 * write-settings screen, and setHasAcquireWritingSetting passes a writing-settings flag to that
 * view from outside.
 */
package com.vellerel.landiclassplatform.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseDialog;
import com.vellerel.landiclassplatform.tool.CommonWebViewHelper;
import com.vellerel.landiclassplatform.tool.cache.ClearCacheTool;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.AppInfosUtil;
import com.vellerel.landiclassplatform.utils.LoginManager;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.EyeProtectionView;
import com.vellerel.landiclassplatform.widgets.NetRouteView;

import java.util.ArrayList;
import java.util.List;

public class SetDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = "SetDialog";
    private ConstraintLayout clRoot;
    private ImageView ivBg;
    private FrameLayout flContent;
    private LinearLayout llFunction;
    private ImageView ivClose;
    private TextView tvSetHelp;
    private TextView tvSetClearCache;
    private TextView tvSetEyeProtection;
    private TextView tvSetNetwork;
    private TextView tvSetExpenseDescription;
    private TextView tvSetUserAgreement;
    private TextView tvSetPrivacyAgreement;
    private TextView tvSetExitLogin;
    private TextView tvSetVersion;
    private TextView tvCancellationAccount;
    private WebView webView;
    /**
     * Keeps the exact context passed in, used for string lookup, for Glide and for the validity
     * check in show.
     */
    private Context context;
    private CommonWebViewHelper webViewHelper;
    private EyeProtectionView eyeProtectionView;
    /**
     * Taken from getOwnerActivity during initView, so it is null if no owner was set on the
     * dialog; the permission request launches through it.
     */
    private Activity ownerActivity;
    /**
     * Items whose backgrounds clearItemStatus resets. The list is created in dialogSpecificConfig,
     * and initView relies on that having run first.
     */
    private List<TextView> setItemList;
    private NetRouteView netRouteView;
    private TextView tvContentVersion;
    private ImageView ivSetDefaultContent;
    private ImageView ivSetContentBg;


    public SetDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_set;
    }

    @Override
    protected void dialogSpecificConfig() {
        setItemList = new ArrayList<>();
        // The back key cancels the dialog, but touches outside the window do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initView(View view) {
        ivBg = findViewById(R.id.iv_bg);
        ivSetContentBg = findViewById(R.id.iv_set_content_bg);
        ivSetDefaultContent = findViewById(R.id.iv_set_content_default);
        clRoot = findViewById(R.id.cl_root);
        flContent = findViewById(R.id.fl_content);
        llFunction = findViewById(R.id.ll_function);
        ivClose = findViewById(R.id.iv_close);
        tvSetHelp = findViewById(R.id.tv_set_help);
        tvSetClearCache = findViewById(R.id.tv_set_clear_cache);
        tvSetEyeProtection = findViewById(R.id.tv_set_eye_protection);
        tvSetNetwork = findViewById(R.id.tv_set_network);
        tvSetExpenseDescription = findViewById(R.id.tv_set_expense_description);
        tvSetUserAgreement = findViewById(R.id.tv_set_user_agreement);
        tvSetPrivacyAgreement = findViewById(R.id.tv_set_privacy_agreement);
        tvSetExitLogin = findViewById(R.id.tv_set_user_exit_login);
        tvSetVersion = findViewById(R.id.tv_set_version);
        tvCancellationAccount = findViewById(R.id.tv_cancellation_account);
        tvContentVersion = findViewById(R.id.tv_content_version);
        // Shows the current-version label string followed directly by the app version, with no
        // separator added by the format.
        tvContentVersion.setText(String.format("%s%s", context.getString(R.string.current_version), AppInfosUtil.getAPPVersion()));
        eyeProtectionView = findViewById(R.id.epv);
        ownerActivity = getOwnerActivity();
        eyeProtectionView.setActivity(ownerActivity);

        // Nine items are tracked for highlight reset; the exit-login item and the close icon get
        // click handling below but are never highlighted.
        setItemList.add(tvSetHelp);
        setItemList.add(tvSetClearCache);
        setItemList.add(tvSetEyeProtection);
        setItemList.add(tvSetNetwork);
        setItemList.add(tvSetExpenseDescription);
        setItemList.add(tvSetUserAgreement);
        setItemList.add(tvSetPrivacyAgreement);
        setItemList.add(tvSetVersion);
        setItemList.add(tvCancellationAccount);
        netRouteView = findViewById(R.id.net_route_view);

        ivClose.setOnClickListener(this);
        tvSetHelp.setOnClickListener(this);
        tvSetClearCache.setOnClickListener(this);
        tvSetEyeProtection.setOnClickListener(this);
        tvSetNetwork.setOnClickListener(this);
        tvSetExpenseDescription.setOnClickListener(this);
        tvSetUserAgreement.setOnClickListener(this);
        tvSetPrivacyAgreement.setOnClickListener(this);
        tvSetExitLogin.setOnClickListener(this);
        tvSetVersion.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        tvCancellationAccount.setOnClickListener(this);

        webView = findViewById(R.id.web_view);
        // The web view is configured once here; later item clicks only load new URLs into it.
        setWebView();
    }

    @Override
    protected void resetDialogSize() {
        double dialogWidth;
        double dialogHeight;
        // Both sides scale from deviceHeight alone, so the aspect ratio stays fixed; for a
        // deviceHeight of 1000 the window is 1279 by 781 pixels after the int casts truncate.
        dialogHeight = deviceHeight * 0.78125;
        dialogWidth = deviceHeight * 1.2799479166666667;

        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        windowAttributes.gravity = Gravity.CENTER;
        windowAttributes.width = (int) dialogWidth;
        windowAttributes.height = (int) dialogHeight;
        window.setAttributes(windowAttributes);
        LogUtil.i(TAG, "className:" + TAG + " methodName:" + "onGlobalLayout" + "\tdialogWidth:" + dialogWidth + "\tdialogHeight:" + dialogHeight);
        // Both background images load through Glide each time the size is reset.
        Glide.with(context).load(R.drawable.icon_set_bg).into(ivBg);
        Glide.with(context).load(R.drawable.icon_set_content_bg).into(ivSetContentBg);


        // Each TextView child of llFunction gets a fixed height and a gap below it; with a
        // deviceHeight of 1000 these are 52 and 18 pixels. Children that are not TextViews keep
        // their layout parameters.
        int childHeight = (int) (deviceHeight * 0.052083333333333336);
        int childDivideHeight = (int) (deviceHeight * 0.018229166666666668);
        int size = llFunction.getChildCount();
        for (int i = 0; i < size; i++) {
            View childView = llFunction.getChildAt(i);
            if (childView instanceof TextView) {
                TextView textView = (TextView) childView;
                // The cast needs every TextView child to sit directly in llFunction, so that its
                // params are LinearLayout.LayoutParams.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
                params.height = childHeight;
                params.bottomMargin = childDivideHeight;
                textView.setLayoutParams(params);
            }
        }


        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivClose.getLayoutParams();
        // The close icon is square; with a deviceHeight of 1000 it is 41 pixels wide, with 6-pixel
        // top and right margins.
        layoutParams.width = layoutParams.height = (int) (deviceHeight * 0.041666666666666664);
        layoutParams.topMargin = (int) (deviceHeight * 0.006510416666666667);
        layoutParams.rightMargin = (int) (deviceHeight * 0.006510416666666667);
        ivClose.setLayoutParams(layoutParams);
    }

    private void setWebView() {
        webViewHelper = new CommonWebViewHelper(webView);
        webViewHelper.setConfigure(context);
    }


    /**
     * The null check lets this be called before initView has found the eye protection view.
     */
    public void setHasAcquireWritingSetting(boolean is) {
        if (eyeProtectionView != null) {
            eyeProtectionView.setWritingSetting(is);
        }
    }

    @Override
    public void show() {
        // The dialog appears only when ActivityValidateUtil.isValideta accepts the stored context;
        // otherwise show does nothing.
        if (ActivityValidateUtil.isValideta(context)) {
            super.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_set_help:
                // Help also hides the default content image; the other web items leave its
                // visibility as it was.
                setWebView("https://www.tutoring.example/Web/Index/helph5", tvSetHelp);
                ivSetDefaultContent.setVisibility(View.GONE);
                break;

            case R.id.tv_set_clear_cache:
                // Clears the cache without changing the visible panel or the highlight.
                ClearCacheTool.getInstance().clearDefaultCache();
                break;

            case R.id.tv_set_eye_protection:
                checkPermissionOrShowEyeProtectSet();
                break;

            case R.id.tv_set_network:
                // showWebViewUI(false) hides only the web view and its background, so this branch
                // sets each of the other panels itself.
                showWebViewUI(false);
                netRouteView.setVisibility(View.VISIBLE);
                tvContentVersion.setVisibility(View.GONE);
                clearItemStatus();
                tvSetNetwork.setBackgroundResource(R.drawable.shape_set_item_light_tv);
                ivSetDefaultContent.setVisibility(View.GONE);
                eyeProtectionView.setVisibility(View.GONE);
                break;

            case R.id.tv_set_expense_description:
                setWebView("https://www.tutoring.example/web/index/chargingrules", tvSetExpenseDescription);
                break;

            case R.id.tv_set_user_agreement:
                setWebView("https://www.tutoring.example/Index/law", tvSetUserAgreement);
                break;

            case R.id.tv_set_privacy_agreement:
                setWebView("https://www.tutoring.example/Index/privacy", tvSetPrivacyAgreement);
                break;

            case R.id.tv_set_user_exit_login:
                exitLogin();
                break;

            case R.id.iv_close:
                dismiss();
                break;

            case R.id.tv_set_version:
                showWebViewUI(false);
                netRouteView.setVisibility(View.GONE);
                tvContentVersion.setVisibility(View.VISIBLE);
                clearItemStatus();
                tvSetVersion.setBackgroundResource(R.drawable.shape_set_item_light_tv);
                ivSetDefaultContent.setVisibility(View.GONE);
                eyeProtectionView.setVisibility(View.GONE);
                break;

            case R.id.tv_cancellation_account:
                setWebView("https://www.tutoring.example/static-web/mobile/unsubscribe/", tvCancellationAccount);
                break;

            default:
                break;
        }
    }

    /**
     * Loads the page, brings the web panel forward if it is hidden and moves the highlight to the
     * given item. The load happens even when the web view is already visible.
     */
    private void setWebView(String url, TextView textView) {
        webViewHelper.loadUrl(url);
        showWebViewUI(true);
        clearItemStatus();
        textView.setBackgroundResource(R.drawable.shape_set_item_light_tv);
    }

    private void checkPermissionOrShowEyeProtectSet() {
        // Settings.System.canWrite exists from API 23; below that the eye protection panel opens
        // directly with no permission step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                LogUtil.i(TAG, "className:" + TAG + " methodName:" + "checkPermissionOrShowEyeProtectSet" + "\tset writing permission");
                Intent intent = AppInfosUtil.getWritSettingsIntent();
                // The owner activity receives request code 4 in onActivityResult; the eye
                // protection panel is not shown on this path.
                ownerActivity.startActivityForResult(intent, 4);
            } else {
                eyeProtectionWritingSettings();
            }
        } else {
            eyeProtectionWritingSettings();
        }
    }

    private void eyeProtectionWritingSettings() {
        showWebViewUI(false);
        netRouteView.setVisibility(View.GONE);
        clearItemStatus();
        tvContentVersion.setVisibility(View.GONE);
        ivSetDefaultContent.setVisibility(View.GONE);
        eyeProtectionView.setVisibility(View.VISIBLE);
        // Reached only after canWrite succeeded or on devices below API 23, so the view is told it
        // may write settings.
        eyeProtectionView.setWritingSetting(true);
        tvSetEyeProtection.setBackgroundResource(R.drawable.shape_set_item_light_tv);
    }

    private void exitLogin() {
        // Dismisses before handing off to LoginManager, so the dialog is gone before the relogin
        // step and before the logout is recorded.
        dismiss();
        LoginManager.instance().setReLogin(context);
        LogUtil.getDataUtil().dataUserLogout();
    }

    private void showWebViewUI(boolean is) {
        // Acts only when visibility actually changes. Showing also hides the route, version and
        // eye protection views, while hiding removes just the web view and its background. A web
        // view that is already visible is left alone, so those other panels are not hidden again.
        int visibility = webView.getVisibility();
        if (is) {
            if (visibility == View.GONE) {
                webView.setVisibility(View.VISIBLE);
                ivSetContentBg.setVisibility(View.VISIBLE);
                netRouteView.setVisibility(View.GONE);
                tvContentVersion.setVisibility(View.GONE);
                eyeProtectionView.setVisibility(View.GONE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                webView.setVisibility(View.GONE);
                ivSetContentBg.setVisibility(View.GONE);
            }
        }
    }

    public void clearItemStatus() {
        // Returns early if the list does not exist yet or is empty; otherwise every tracked item
        // goes back to the selector background.
        if (setItemList == null || setItemList.size() == 0) {
            return;
        }
        for (TextView textView : setItemList) {
            textView.setBackgroundResource(R.drawable.selector_set_item_tv);
        }
    }
}
