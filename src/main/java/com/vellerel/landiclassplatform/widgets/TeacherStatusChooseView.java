/*
 * Compound view that inflates a layout with two radio groups, teacher status and gender, and a
 * close icon. The icon's click is passed to the listener given to setIViewTeacherChoose. getData
 * reads the checked button of each group as an int parsed from that button's String tag. It caches
 * each button id's value in a map created on first use.
 */
package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.utils.NumberUtil;

import java.util.Map;

public class TeacherStatusChooseView extends LinearLayout implements View.OnClickListener, IViewTeacherChoose {

    private static final String TAG = "TeacherStatusChooseView";
    private RadioGroup radioGroupTeacherStatus;

    private RadioGroup radioGroupTeacherGender;

    /**
     * One cache serves both groups, keyed by the checked button id.
     */
    private Map<Integer, Integer> map;
    private ImageView ivTeacherChooseTitleClose;
    private IViewTeacherChoose mIViewTeacherChoose;

    public TeacherStatusChooseView(Context context) {
        super(context);
        init();
    }

    public TeacherStatusChooseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TeacherStatusChooseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public void init(){
        // Passing this as the root attaches the inflated children to this LinearLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_teacher_status_choose, this);
        radioGroupTeacherStatus = view.findViewById(R.id.radio_group_teacher_status);
        radioGroupTeacherGender = view.findViewById(R.id.radio_group_teacher_gender);
        ivTeacherChooseTitleClose = view.findViewById(R.id.iv_teacher_choose_title_close);
        ivTeacherChooseTitleClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.iv_teacher_choose_title_close){
            if(mIViewTeacherChoose !=null)mIViewTeacherChoose.closeButtonClick();
        }
    }
    public void setIViewTeacherChoose(IViewTeacherChoose iTeacherLiveSwitchStatusView){
        mIViewTeacherChoose = iTeacherLiveSwitchStatusView;
    }

    /**
     * 获取数据
     * @return Data
     */
    public Data getData(){
        Data data = new Data();
        // The map must exist before getCheckValue reads and writes it.
        checkMap();
        data.status = getCheckValue(radioGroupTeacherStatus);
        data.gender = getCheckValue(radioGroupTeacherGender);
        return data;
    }

    private int getCheckValue(RadioGroup radioGroup){
        // With nothing checked the id is -1, findViewById finds no view, and 0 is returned without
        // caching.
        int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
        Integer integer = map.get(checkedRadioButtonId);
        if(integer == null){
            View viewById = radioGroup.findViewById(checkedRadioButtonId);
            if(viewById instanceof RadioButton){
                RadioButton radioButton = (RadioButton) viewById;
                int tagIntValue = getTagIntValue(radioButton.getTag());
                // The value is cached on first read, so later changes to the button's tag are not
                // seen.
                map.put(checkedRadioButtonId,tagIntValue);
                return tagIntValue;
            }else return 0;
        }else return integer;
    }

    private void checkMap(){
        if(map == null)map = new ArrayMap<>();
    }

    private int getTagIntValue(Object object){
        // A null or non-String tag yields 0.
        if(object!=null && object instanceof String)return NumberUtil.toInt((String)object);
        return 0;
    }

    @Override
    public void closeButtonClick() {

    }

    /**
     * Each field holds 0 when its group has no checked button or no usable tag.
     */
    public static class Data{
        public int gender;
        public int status;
        @Override
        public String toString() {
            return "Data{" +
                    "status=" + status +
                    ", gender=" + gender +
                    '}';
        }
    }
}
