/*
 * Shows the medal a student has acquired. onViewCreated binds the title, requirement text, date
 * and count text, a not-finished marker and the medal image, then fills them from the first rule
 * of the medal data held by MedalSystemCommonFragment. Data can arrive through setMedalData before
 * or after the view exists. hasInitial keeps notifyMedalSystemDataChange from touching views until
 * onViewCreated has bound them, and onViewCreated then calls it itself to show data that arrived
 * earlier. The medal image comes from the shared imageMap keyed by medal style, drawn lit when the
 * rule is owned and dark otherwise.
 */
package com.vellerel.landiclassplatform.fragment.medal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.entity.MedalsPickedEntity;
import com.vellerel.landiclassplatform.tool.medalsystem.MedalSystemResourceHelper;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

public class AcquireMedalFragment extends MedalSystemCommonFragment {

    private static final String TAG = "AcquireMedalFragment";
    private Context context;

    private ImageView ivBg;
    private ImageView ivMedal;
    private ImageView ivWheatEars;
    private TextView tvTitle;
    private ImageView ivNotFinish;
    private TextView tvContentRequirements;
    private TextView tvTimeNumber;

    public AcquireMedalFragment() {}

    /**
     * Tags the arguments with MEDAL_SYSTEM_TYPE so the fragment's kind can be read back from its
     * Bundle; a new fragment has no arguments yet, so a fresh Bundle is created.
     */
    public static AcquireMedalFragment newInstance() {
        AcquireMedalFragment fragment = new AcquireMedalFragment();
        Bundle args = fragment.getArguments();

        if (args==null){
            args=new Bundle();
        }
        args.putString("MEDAL_SYSTEM_TYPE", "MEDAL_SYSTEM_ACQUIRE_MEDAL_FRAGMENT");
        fragment.setArguments(args);
        return  fragment;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       return inflater.inflate(R.layout.fragment_medal_system_acquire_medal,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The superclass call comes first: it looks up the introduce containers and builds the
        // introduce panel if data is already set.
        super.onViewCreated(view, savedInstanceState);
        context=getContext();
        LogUtil.i(TAG,"className:"+TAG+" methodName:onViewCreated\t");
        ivBg=view.findViewById(R.id.iv_bg);
        ivMedal=view.findViewById(R.id.iv_medal);
        ivWheatEars=view.findViewById(R.id.iv_wheat_ears);
        tvTitle=view.findViewById(R.id.tv_title);
        ivNotFinish=view.findViewById(R.id.iv_not_finish);
        tvContentRequirements=view.findViewById(R.id.tv_content_requirements);
        tvTimeNumber=view.findViewById(R.id.tv_time_number);

        Glide.with(context)
                .load(R.drawable.icon_medal_system_dialog_content_fragment_bg)
                .into(ivBg);

        Glide.with(context)
                .load(R.drawable.icon_medal_system_wheat_ears)
                .into(ivWheatEars);

        // Set only after every view is bound, then refreshed at once so that data delivered before
        // the view existed is shown.
        hasInitial=true;
        notifyMedalSystemDataChange();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 得到高度比例
     */
    @Override
    public void setGainValue(double gainValue) {
        this.gainValue = gainValue;
    }

    @Override
    protected void notifyMedalSystemDataChange() {
        // Skipped before onViewCreated, because setMedalData also calls this and the views are
        // still null at that point.
        if (hasInitial){
            List<MedalsPickedEntity.RulesBeanX> rules=data.rules;
            // Only the first rule is shown; with null or empty rules the views keep whatever they
            // showed before.
            if (rules!=null&&rules.size()!=0){
                MedalsPickedEntity.RulesBeanX rulesBeanX = rules.get(0);
                String title=rulesBeanX.title;
                String contentRequire=rulesBeanX.msg;

                tvTitle.setText(title);
                tvContentRequirements.setText(contentRequire);
                setContentTimeNumber(rulesBeanX);

                boolean hasOwned=rulesBeanX.has_owned;
                // An owned rule hides the not-finished marker and lights the medal; an unowned
                // rule shows the marker and the dark medal.
                ivNotFinish.setVisibility(hasOwned?View.GONE:View.VISIBLE);
                setMedalImage(data.medal_style,hasOwned);
            }
        }

    }

    /**
     * 设置勋章图片
     */
    private void setMedalImage(String medalStyle, boolean hasOwned) {
        LogUtil.i(TAG,"className:"+TAG+" methodName:setMedalImage\t" +
                "medalStyle:"+medalStyle+"\thasOwned:"+hasOwned);
        MedalSystemResourceHelper.ResourceEntity resourceEntity = imageMap.get(medalStyle);
        // An unknown medal style leaves the medal image as it was.
        if (resourceEntity==null){
            LogUtil.e(TAG,"className:"+TAG+" methodName:setMedalImage\t" +
                    "resourceEntity is null");return;
        }

        int darkLevel = resourceEntity.darkLevel;
        int lightLevel = resourceEntity.lightLevel;
        int musicResource = resourceEntity.musicResource;
        int drawableResource = resourceEntity.drawableResource;
        LogUtil.i(TAG,"className:"+TAG+" methodName:setMedalImage\t" +
                "darkLevel:"+darkLevel+"\tlightLevel:"+lightLevel+"\tmusicResource:"+musicResource+"\tdrawbleResource:"+drawableResource);

        ivMedal.setImageResource(drawableResource);
        // The entity gives one drawable and two levels; the level picks the lit or dark look of
        // that same drawable.
        ivMedal.setImageLevel(hasOwned?lightLevel:darkLevel);
    }

    /**
     * Builds up to two parts: a date line only when picked_date is non-empty, then the people
     * count on a new line only when people_picked is non-empty. With a date and "12" both lines
     * appear; with only "12" the text starts with a newline; with neither the view is set to empty
     * text.
     */
    private void setContentTimeNumber(MedalsPickedEntity.RulesBeanX rulesBeanX) {
        StringBuilder stringBuilder=new StringBuilder();
        String pickedDate = rulesBeanX.picked_date;

        String userSize = rulesBeanX.people_picked;
        if (!TextUtils.isEmpty(pickedDate)){ stringBuilder.append("于"); stringBuilder.append(pickedDate);stringBuilder.append("获得"); }
        if (!TextUtils.isEmpty(userSize)){ stringBuilder.append("\n"); stringBuilder.append("有"); stringBuilder.append(userSize);stringBuilder.append("人获得此勋章"); }

        String content = stringBuilder.toString();
        tvTimeNumber.setText(content);
    }
}
