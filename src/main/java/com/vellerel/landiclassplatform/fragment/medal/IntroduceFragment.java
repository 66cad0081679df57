/*
 * Shows a fixed introduction picture for the medal system. onViewCreated loads one drawable
 * through Glide into its ImageView, and notifyMedalSystemDataChange does nothing, so medal data
 * passed to setMedalData only reaches the inherited introduce panel. setGainValue just stores the
 * ratio in the inherited field.
 */
package com.vellerel.landiclassplatform.fragment.medal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;

public class IntroduceFragment extends MedalSystemCommonFragment {

    private ImageView ivIntroduce;

    public IntroduceFragment() {

    }

    public static IntroduceFragment newInstance() {
        IntroduceFragment fragment = new IntroduceFragment();
        Bundle args = fragment.getArguments();

        if (args == null) {
            args = new Bundle();
        }
        // The type tag lets the fragment's kind be read back from its arguments.
        args.putString("MEDAL_SYSTEM_TYPE", "MEDAL_SYSTEM_INTRODUCE_FRAGMENT");
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medal_system_introduce, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivIntroduce = view.findViewById(R.id.iv_introduce);

        Glide.with(mContext)
                .load(R.drawable.icon_medal_system_introduce_content)
                .into(ivIntroduce);
    }

    @Override
    public void setGainValue(double gainValue) {
        this.gainValue = gainValue;
    }

    /**
     * Nothing in this fragment depends on medal data, so there is nothing to refresh.
     */
    @Override
    protected void notifyMedalSystemDataChange() {

    }
}
