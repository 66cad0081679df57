/*
 * Fragment-side handler: MyFlutterFragment calls onAttached during its onAttach, and calls
 * onCreate with the attached context during its onCreate.
 */
package com.vellerel.landiclassplatform.flutter.InteractionHandler;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

// Fragment 处理器
public interface MyFlutterFragmentInteractionHandler extends MyFlutterComponentInteractionHandler {

    void onCreate(@Nullable Bundle savedInstanceState, Context context);

    void onAttached();
}
