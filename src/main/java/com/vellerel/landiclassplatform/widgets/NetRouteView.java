/*
 * A five-row network route picker: each row pairs a selection icon with a status icon, and tapping
 * a row points the app's API base URL at that row's server. Construction inflates the layout,
 * pings all five servers, wires the row clicks, highlights the route saved in the user profile and
 * then sizes the rows from the screen height. Ping results come back through PingManager's
 * listener and set the level of the matching right-hand status icon. Clicks go through setSelect,
 * which clears every row via initialImage before highlighting the new one. The last chosen tag
 * sits in a static field, so every instance shares it.
 */
package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.http.ping.PingEntity;
import com.vellerel.landiclassplatform.http.ping.PingManager;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class NetRouteView extends LinearLayout implements View.OnClickListener {

    /**
     * The five tags name the rows. They key both the ping entries and the route saved in the user
     * profile, and setDefaultIcon and NetRouteTag turn the same strings into positions 0 to 4.
     */
    public static final String TAG_ONE = "one";
    public static final String TAG_TWO = "two";
    public static final String TAG_THREE = "three";
    public static final String TAG_FOUR = "four";
    public static final String TAG_FIVE = "five";
    /**
     * Static, so it is shared across all instances of this view; setSelect compares against it to
     * ignore a tap on the row already chosen.
     */
    private static String mLastTag;
    private static final String TAG = "NetRouteView";
    private RelativeLayout mLlNetOne;
    private RelativeLayout mLlNetTwo;
    private RelativeLayout mLlNetThree;
    private RelativeLayout mLlNetFour;
    private RelativeLayout mLlNetFive;
    private UserProfileManger mUserProfileManger;
    private PingManager mPingManager;
    private ImageView mIvOne;
    private ImageView mIvTwo;
    private ImageView mIvThree;
    private ImageView mIvFour;
    private ImageView mIvFive;
    /**
     * The right-hand icons show each server's ping status, while mIvOne to mIvFive mark which row
     * is selected.
     */
    private ImageView mIvOneRight;
    private ImageView mIvTwoRight;
    private ImageView mIvThreeRight;
    private ImageView mIvFourRight;
    private ImageView mIvFiveRight;
    private LinearLayout mLlRoot;
    private int deviceWidth;
    private int deviceHeight;
    private NestedScrollView nsvRoot;
    private Context context;

    public NetRouteView(Context context) {
        super(context);
        init(context);
    }

    public NetRouteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        mUserProfileManger = UserProfileManger.getInstance();
        View view = inflate(context, R.layout.layout_net_route, this);
        mLlNetOne = (RelativeLayout) view.findViewById(R.id.ll_net_one);
        mLlNetTwo = (RelativeLayout) view.findViewById(R.id.ll_net_two);
        mLlNetThree = (RelativeLayout) view.findViewById(R.id.ll_net_three);
        mLlNetFour = (RelativeLayout) view.findViewById(R.id.ll_net_four);
        mLlNetFive = (RelativeLayout) view.findViewById(R.id.ll_net_five);
        mLlRoot = (LinearLayout) view.findViewById(R.id.ll_root);
        mIvOne = (ImageView) view.findViewById(R.id.iv_one);
        mIvTwo = (ImageView) view.findViewById(R.id.iv_two);
        mIvThree = (ImageView) view.findViewById(R.id.iv_three);
        mIvFour = (ImageView) view.findViewById(R.id.iv_four);
        mIvFive = (ImageView) view.findViewById(R.id.iv_five);
        mIvOneRight = (ImageView) view.findViewById(R.id.iv_one_right);
        mIvTwoRight = (ImageView) view.findViewById(R.id.iv_two_right);
        mIvThreeRight = (ImageView) view.findViewById(R.id.iv_three_right);
        mIvFourRight = (ImageView) view.findViewById(R.id.iv_four_right);
        mIvFiveRight = (ImageView) view.findViewById(R.id.iv_five_right);
        nsvRoot = (NestedScrollView) view.findViewById(R.id.nsv_root);
        // The views are looked up first because the ping callbacks write to the right-hand icons,
        // which must already be assigned. setDefaultIcon then highlights the saved route, and
        // resetLayout sizes the rows last.
        getPingResult();
        initViewClickListener();
        setDefaultIcon();
        resetLayout();
    }

    /**
     * Sizes every RelativeLayout row in mLlRoot from the screen height alone and skips children of
     * other types. For example, a height of 1000 gives rows (int) 66.4 = 66 tall with a 28-pixel
     * bottom margin, and 61 pixels of left and right padding on the scroll view.
     */
    private void resetLayout() {
        deviceWidth = DeviceUtil.getDeviceWidth();
        deviceHeight = DeviceUtil.getDeviceHeight();

        // 条目的高度
        int headerTextViewHeight = (int) (deviceHeight * 0.06640625d);
        // 条目的间隔
        int itemSpaceVertical = (int) (deviceHeight * 0.028645833333333332d);
        // 条目的LayoutParams.
        LinearLayout.LayoutParams layoutParams;

        int nsvHorizontal = (int) (deviceHeight * 0.061197916666666664d);
        //设置滚动视图的左右内边距
        nsvRoot.setPadding(nsvHorizontal, 0, nsvHorizontal, 0);

        int childCount = mLlRoot.getChildCount();
        View childAt;
        RelativeLayout rlItem;
        for (int i = 0; i < childCount; i++) {
            childAt = mLlRoot.getChildAt(i);
            if (!(childAt instanceof RelativeLayout)) {
                continue;
            }

            rlItem = (RelativeLayout) childAt;
            // The cast holds because the rows are children of mLlRoot, a LinearLayout.
            // setLayoutParams is called again so the changed height and margin are applied.
            layoutParams = (LinearLayout.LayoutParams) rlItem.getLayoutParams();
            layoutParams.height = headerTextViewHeight;
            layoutParams.bottomMargin = itemSpaceVertical;
            rlItem.setLayoutParams(layoutParams);
        }

    }

    /**
     * Turns the route tag saved in the user profile into a row position, then sets that row's
     * selection icon to level 1 and gives the row the selected border. A tag that is not one of
     * the five leaves position at -1, and the default branch then highlights the first row. It
     * also loads mLastTag, so a later tap on the saved row is ignored by setSelect.
     */
    private void setDefaultIcon() {
        mUserProfileManger = com.vellerel.landiclassplatform.utils.UserProfileManger.getInstance();
        mLastTag = mUserProfileManger.getNetRoute();
        int position = -1;
        switch (mLastTag) {
            case TAG_ONE:
                position = 0;
                break;
            case TAG_TWO:
                position = 1;
                break;
            case TAG_THREE:
                position = 2;
                break;
            case TAG_FOUR:
                position = 3;
                break;
            case TAG_FIVE:
                position = 4;
                break;
            default:
                break;
        }
        ImageView imageView;
        RelativeLayout relativeLayout;
        switch (position) {
            case 0:
                imageView = mIvOne;
                relativeLayout = mLlNetOne;
                break;
            case 1:
                imageView = mIvTwo;
                relativeLayout = mLlNetTwo;
                break;
            case 2:
                imageView = mIvThree;
                relativeLayout = mLlNetThree;
                break;
            case 3:
                imageView = mIvFour;
                relativeLayout = mLlNetFour;
                break;
            case 4:
                imageView = mIvFive;
                relativeLayout = mLlNetFive;
                break;
            default:
                imageView = mIvOne;
                relativeLayout = mLlNetOne;
                break;
        }
        imageView.setImageLevel(1);
        relativeLayout.setBackgroundResource(R.drawable.shape_net_route_edge_select);
    }

    /**
     * All five rows share this view as their listener, and onClick tells them apart by reference.
     */
    private void initViewClickListener() {
        mLlNetOne.setOnClickListener(this);
        mLlNetTwo.setOnClickListener(this);
        mLlNetThree.setOnClickListener(this);
        mLlNetFour.setOnClickListener(this);
        mLlNetFive.setOnClickListener(this);
    }

    /**
     * 获取ping值
     */
    private void getPingResult() {
        // The shared PingManager is reset before the five servers are added, each under its row's
        // tag, so every result can be matched back to a row by that tag.
        mPingManager = PingManager.getInstance();
        mPingManager.resetPingHistory();
        mPingManager.addPing(new PingEntity(TAG_ONE, "https://api-mobile.service.example/"));
        mPingManager.addPing(new PingEntity(TAG_TWO, "https://eu-api-mobile.service.example/"));
        mPingManager.addPing(new PingEntity(TAG_THREE, "https://sg-api-mobile.service.example/"));
        mPingManager.addPing(new PingEntity(TAG_FOUR, "https://us-api-mobile.service.example/"));
        mPingManager.addPing(new PingEntity(TAG_FIVE, "http://203.0.113.10/"));
        mPingManager.startPings(new PingManager.PingListener() {
            @Override
            public void getPingBack(String tag, boolean isReachable, float averageTime) {
                LogUtil.d(TAG, "\ttag\t" + tag + "\tisReachable\t" + isReachable + "\taverageTime\t" + averageTime);
                // Each result is routed to its row by tag. Errors and the finish signal are only
                // logged.
                setImageData(tag, isReachable, averageTime);
            }

            @Override
            public void onPingError(Exception e) {
                LogUtil.e(TAG, "className:NetRouteView methodName:onPingError " + LogUtil.getStackTraceString(e));
            }

            @Override
            public void onPingFinish() {
                LogUtil.i(TAG, "className:NetRouteView methodName:onPingFinish");
            }

        });
    }

    /**
     * Maps a ping result to the image level of the row's status icon: 0 when the server is
     * unreachable, 3 below 300, 2 from 300 up to but not including 600, and 1 at 600 or above. For
     * example, an averageTime of 450 fails the first test and passes the second, giving level 2;
     * an unreachable server gets 0 whatever its time.
     */
    private void setImageData(String tag, boolean isReachable, float averageTime) {
        ImageView ivStatus = NetRouteTag(tag);
        // 不通
        if (!isReachable) {
            ivStatus.setImageLevel(0);
            return;
        }
        if (averageTime < 300) {
            ivStatus.setImageLevel(3);
        } else if (averageTime < 600) {
            ivStatus.setImageLevel(2);
        } else {
            ivStatus.setImageLevel(1);
        }
    }

    /**
     * Resolves a tag to its row's right-hand status icon. An unknown tag falls back to the first
     * row's icon, so such a result would overwrite that row's status.
     */
    private ImageView NetRouteTag(String tag) {
        int position = -1;
        switch (tag) {
            case TAG_ONE:
                position = 0;
                break;
            case TAG_TWO:
                position = 1;
                break;
            case TAG_THREE:
                position = 2;
                break;
            case TAG_FOUR:
                position = 3;
                break;
            case TAG_FIVE:
                position = 4;
                break;
            default:
                break;
        }
        switch (position) {
            case 0:
                return mIvOneRight;
            case 1:
                return mIvTwoRight;
            case 2:
                return mIvThreeRight;
            case 3:
                return mIvFourRight;
            case 4:
                return mIvFiveRight;
            default:
                return mIvOneRight;
        }
    }

    /**
     * Saving variant, used by the row clicks in onClick.
     */
    public void setSelect(String tag, String baseApiUrl, ImageView imageView, RelativeLayout layout) {
        setSelect(tag, baseApiUrl, imageView, layout, true);
    }

    /**
     * Switches the active route. An empty tag, or the tag already held in mLastTag, is ignored, so
     * repeated taps do nothing. Otherwise the tag goes into mLastTag, is written to the user
     * profile only when isSaved is true, and the new base URL is set on the API config. The rows
     * are then reset before the given icon and row are marked.
     */
    public void setSelect(String tag, String baseApiUrl, ImageView imageView, RelativeLayout layout, boolean isSaved) {
        LogUtil.i(TAG, "className:NetRouteView methodName:setSelect\ttag:" + tag + "\turl:" + baseApiUrl + "\tshouldSave:" + isSaved);
        if (TextUtils.isEmpty(tag)) return;
        if (tag.equals(mLastTag)) return;
        mLastTag = tag;
        LogUtil.i(TAG, "className:NetRouteView methodName:setSelect 学生选了线路" + mLastTag);
        if (isSaved) {
            mUserProfileManger.setNetRoute(tag);
        }
        ApisInterface.ApiBaseUrlConfig.setURL(baseApiUrl);
        // The reset has to come before highlighting; calling initialImage afterwards would undo
        // the new selection's marks.
        initialImage();
        imageView.setImageLevel(1);
        layout.setBackgroundResource(R.drawable.shape_net_route_edge_select);

    }

    /**
     * Each branch passes the row's tag, server URL, selection icon and row, matching the entries
     * pinged in getPingResult.
     */
    @Override
    public void onClick(View v) {
        LogUtil.d("NetRouteDialog", "点击了线路");
        if (v == mLlNetOne) {
            setSelect(TAG_ONE, "https://api-mobile.service.example/", mIvOne, mLlNetOne);
        } else if (v == mLlNetTwo) {
            setSelect(TAG_TWO, "https://eu-api-mobile.service.example/", mIvTwo, mLlNetTwo);
        } else if (v == mLlNetThree) {
            setSelect(TAG_THREE, "https://sg-api-mobile.service.example/", mIvThree, mLlNetThree);
        } else if (v == mLlNetFour) {
            setSelect(TAG_FOUR, "https://us-api-mobile.service.example/", mIvFour, mLlNetFour);
        } else if (v == mLlNetFive) {
            setSelect(TAG_FIVE, "http://203.0.113.10/", mIvFive, mLlNetFive);
        }
    }

    /**
     * Puts every RelativeLayout row in mLlRoot back to the unselected border. When a row's first
     * child is an ImageView, it also sets that image to level 0.
     */
    public void initialImage() {
        if(mLlRoot==null){return;}
        //将线路选择图片都设置为默认图片
        final int childCount = mLlRoot.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = mLlRoot.getChildAt(i);
            if (!(childAt instanceof RelativeLayout)) continue;
            RelativeLayout parent = (RelativeLayout) childAt;
            parent.setBackgroundResource(R.drawable.shape_net_route_edge_un_select);
            View child = parent.getChildAt(0);
            if (child instanceof ImageView) {
                ImageView imageView = (ImageView) child;
                imageView.setImageLevel(0);
            }
        }
    }

}
