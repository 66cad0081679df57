/*
 * Serves as the base for the medal-system fragments. It holds the medal data, the shared
 * style-to-resource map from MedalSystemResourceHelper and the height ratio, and it builds an
 * introduce panel from the data's descriptions and tips. setMedalData stores the data, rebuilds
 * the panel and asks the subclass to refresh through notifyMedalSystemDataChange; subclasses set
 * hasInitial once their own views are bound. A mark click on the panel switches between the panel
 * and the content container, playing the medal voice when the panel opens and stopping it when the
 * panel closes. Because the data and the view can arrive in either order, both onViewCreated and
 * setMedalData try to build the panel.
 */
package com.vellerel.landiclassplatform.fragment.medal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.entity.MedalsPickedEntity;
import com.vellerel.landiclassplatform.fragment.BaseFragment;
import com.vellerel.landiclassplatform.service.VoicePlayService;
import com.vellerel.landiclassplatform.tool.medalsystem.MedalSystemResourceHelper;
import com.vellerel.landiclassplatform.tool.music.VoicePlayerHandler;
import com.vellerel.landiclassplatform.tool.music.VoicePlayerUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.medalsystem.MedalIntroduceView;
import com.vellerel.landiclassplatform.widgets.medalsystem.MedalSystemIntroduceItemContentView;
import com.vellerel.landiclassplatform.widgets.medalsystem.MedalSystemIntroduceItemTipsView;

import java.util.List;

/**
 * 勋章系统的fragment继承此fragment
 * <p>
 * 此类封装了共同点
 * 1.勋章介绍的添加
 * 2.勋章获取的展示
 */
public abstract class MedalSystemCommonFragment extends BaseFragment implements MedalIntroduceView.onMarkClickListener {

    private static final String TAG = "MedalSystemCommonFragment";
    private ConstraintLayout constraintLayoutContentContainer;
    private FrameLayout flIntroduceContainer;

    /**
     * hasInitial is set by subclasses after binding their views; hasDefaultSet is set here once
     * the two containers have been looked up.
     */
    protected boolean hasInitial;
    protected boolean hasDefaultSet;

    protected final MedalSystemResourceHelper resourceHelper = MedalSystemResourceHelper.getInstance();
    /**
     * Every fragment reads the same map from the helper singleton, keyed by medal style.
     */
    protected final ArrayMap<String, MedalSystemResourceHelper.ResourceEntity> imageMap = resourceHelper.getDataMap();

    protected MedalsPickedEntity.DetailListBean data;
    /**
     * Filled by addIntroduceData and read by playMusic, so the voice played is the one from the
     * latest data built into the panel.
     */
    private String medalVoice;
    /**
     * Height ratio, stored by each subclass's setGainValue and passed to every introduce item view
     * when the panel is built.
     */
    protected double gainValue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subclasses override this to inflate their own layouts, and the containers looked up in
        // onViewCreated come from those layouts.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViewById gives null when a layout lacks this container, and setIntroduceView then
        // builds nothing.
        flIntroduceContainer = view.findViewById(R.id.fl_introduce_container);
        constraintLayoutContentContainer = view.findViewById(R.id.constraint_layout_content_container);
        hasDefaultSet = true;
        setIntroduceView();
    }

    private void setIntroduceView() {
        // Runs only once both the view and the data exist, so whichever of onViewCreated and
        // setMedalData comes second builds the panel.
        if (hasDefaultSet) {
            if (data == null) return;
            if (flIntroduceContainer != null) {
                // Clearing first keeps exactly one panel in the container, which
                // setMedalIntroduceData relies on; repeated setMedalData calls replace the panel
                // instead of stacking new ones.
                flIntroduceContainer.removeAllViews();
                MedalIntroduceView medalSystemIntroduceView = new MedalIntroduceView(mContext);
                // A new panel starts in the same state that onMarkClick sets when it closes the
                // panel, with the content container visible.
                medalSystemIntroduceView.setScrollViewGone(false);

                constraintLayoutContentContainer.setVisibility(View.VISIBLE);

                medalSystemIntroduceView.setOnMarkClickListener(this);
                addIntroduceData(medalSystemIntroduceView);
                flIntroduceContainer.addView(medalSystemIntroduceView);
            }
        }
    }

    /**
     * 向勋章介绍的界面，添加内容
     */
    private void addIntroduceData(MedalIntroduceView medalSystemIntroduceView) {
        medalVoice = data.medal_voice;
        LogUtil.i(TAG, "className:" + TAG + " methodName:addIntroduceData\t" +
                "medalVoice:" + medalVoice);
        List<String> medal_description = data.medal_description;
        if (medal_description != null && medal_description.size() > 0) {
            // One content view is added per description string, in list order.
            for (String contentText : medal_description) {
                MedalSystemIntroduceItemContentView contentView =
                        new MedalSystemIntroduceItemContentView(mContext, gainValue);
                contentView.setContent(contentText);
                medalSystemIntroduceView.addView(contentView);
            }
        }

        // 勋章的小提示
        List<String> medal_tips = data.medal_tips;
        if (medal_tips != null && medal_tips.size() > 0) {
            MedalSystemIntroduceItemTipsView medalSystemIntroduceItemTipsView =
                    new MedalSystemIntroduceItemTipsView(mContext, gainValue);
            StringBuilder stringBuilder = new StringBuilder();
            // Tips are joined with newlines and empty entries are skipped. ["a","","b"] and
            // ["a","b",""] both give "a\nb" because the newline goes before each non-empty
            // entry after the first.
            for (int i = 0; i < medal_tips.size() - 1; i++) {
                String s = medal_tips.get(i);
                if (!TextUtils.isEmpty(s)) {
                    if (stringBuilder.length() > 0) stringBuilder.append("\n");
                    stringBuilder.append(s);
                }
            }

            // The last tip is handled after the loop under the same rules, so a one-element list
            // skips the loop and is handled here alone.
            String last = medal_tips.get(medal_tips.size() - 1);
            if (!TextUtils.isEmpty(last)) {
                if (stringBuilder.length() > 0) stringBuilder.append("\n");
                stringBuilder.append(last);
            }

            String content = stringBuilder.toString();
            // The tips view is added only when at least one tip is non-empty; ["", ""] adds none.
            if (!TextUtils.isEmpty(content)) {
                medalSystemIntroduceItemTipsView.setContent(content);
                medalSystemIntroduceView.addView(medalSystemIntroduceItemTipsView);
            }
        }
    }

    /**
     * 更新fragment数据
     */
    public void setMedalData(MedalsPickedEntity.DetailListBean data) {
        LogUtil.i(TAG, "className:" + TAG + " methodName:setMedalData\t");
        // The data is stored before the panel is rebuilt and the subclass refreshes, since both
        // read it.
        this.data = data;
        setIntroduceView();
        notifyMedalSystemDataChange();
    }

    /**
     * 通知界面数据发生更改
     */
    protected abstract void notifyMedalSystemDataChange();


    @Override
    public void onMarkClick(boolean isScrollViewShow) {
        // The flag is the panel's current state. If the panel is shown, the click closes it,
        // brings back the content and stops any voice that is playing; otherwise it opens the
        // panel, hides the content and plays the medal voice.
        if (isScrollViewShow) {
            setMedalIntroduceData(false);
            constraintLayoutContentContainer.setVisibility(View.VISIBLE);
            if (VoicePlayService.isPlaying())
                VoicePlayerUtil.getInstance().release();
        } else {
            setMedalIntroduceData(true);
            constraintLayoutContentContainer.setVisibility(View.GONE);
            playMusic();
        }
    }

    /**
     * 进入勋章介绍时，播放音乐
     */
    private void playMusic() {
        LogUtil.i(TAG, "className:" + TAG + " methodName:playMusic\t");
        // With no voice set, nothing plays and only an error is logged.
        if (TextUtils.isEmpty(medalVoice)){
            LogUtil.e(TAG,"className:"+TAG+" methodName:playMusic\t" +
                    "medalVoice is empty");return;
        }
        // The callbacks only log and defer to the VoicePlayerHandler defaults; onError returns
        // whatever the default returns.
        VoicePlayerUtil.getInstance().play(medalVoice, new VoicePlayerHandler() {
            @Override
            public void onPrepareing() {
                super.onPrepareing();
                LogUtil.i(TAG,"className:"+TAG+" methodName:onPreparing\t");
            }

            @Override
            public void onStart() {
                super.onStart();
                LogUtil.i(TAG,"className:"+TAG+" methodName:onStart\t");
            }

            @Override
            public void onCompleted(int reason_code) {
                super.onCompleted(reason_code);
                LogUtil.i(TAG,"className:"+TAG+" methodName:onCompleted\t" +
                        "code:"+reason_code);
            }

            @Override
            public boolean onError(int exception_code, String extra) {
                LogUtil.e(TAG,"className:"+TAG+" methodName:onError\t" +
                        "what:"+exception_code+"\tmsg:"+extra);
                return super.onError(exception_code, extra);
            }
        });
    }

    private void setMedalIntroduceData(boolean isScrollViewShow) {
        // Acts only when the container holds exactly one MedalIntroduceView, as setIntroduceView
        // leaves it; before any data is set the container is empty and nothing changes here.
        if (flIntroduceContainer.getChildCount() == 1) {
            View childAt = flIntroduceContainer.getChildAt(0);
            if (childAt instanceof MedalIntroduceView) {
                MedalIntroduceView medalSystemIntroduceView = (MedalIntroduceView) childAt;
                medalSystemIntroduceView.setScrollViewGone(isScrollViewShow);
            }
        }
    }

    /**
     * 得到高度比例
     */
    public abstract void setGainValue(double gainValue);

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only logs; hiding or showing the fragment does not touch the data or playback.
        LogUtil.i(TAG, "className:" + TAG + " methodName:onHiddenChanged\t");
    }
}
