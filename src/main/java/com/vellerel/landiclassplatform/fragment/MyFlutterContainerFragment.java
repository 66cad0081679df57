/*
 * Fragment that only inflates the fragment_my_flutter layout and keeps its root view in a field.
 * onViewCreated does nothing beyond the base call, so the layout alone defines what it shows.
 */
package com.vellerel.landiclassplatform.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellerel.landiclassplatform.R;

public class MyFlutterContainerFragment extends BaseFragment {

    private View root;


    public static MyFlutterContainerFragment newInstance() {
        return new MyFlutterContainerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept so later code in this class can reach the inflated view.
        root = inflater.inflate(R.layout.fragment_my_flutter, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
