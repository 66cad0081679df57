/*
 * Supplies the splash view for the Flutter embedding and ends the splash transition at once.
 */
package com.vellerel.landiclassplatform.flutter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.vellerel.landiclassplatform.R;

import io.flutter.embedding.android.SplashScreen;

import org.jetbrains.annotations.Nullable;

public class MYFlutterSplashScreen implements SplashScreen {

    @Nullable
    @Override
    public View createSplashView(@NonNull Context context, @Nullable Bundle bundle) {
        // A new image view is built on each call; CENTER_CROP keeps the aspect ratio and crops
        // whatever overflows the view.
        ImageView splashView = new ImageView(context);
        splashView.setImageResource(R.drawable.bg_rn_splash);
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return splashView;
    }

    @Override
    public void transitionToFlutter(@NonNull Runnable runnable) {
        // Running the callback immediately completes the transition with no animation.
        runnable.run(); // 切换为 flutter 的 runnable
    }
}
