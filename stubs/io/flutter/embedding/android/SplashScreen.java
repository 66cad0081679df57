// Stand-in for the Flutter engine (not served here): the splash a Flutter host shows until the first frame.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface SplashScreen {

    /** The view shown until the Flutter UI is displayed. */
    @Nullable
    View createSplashView(@NonNull Context context, @Nullable Bundle savedInstanceState);

    /** Called when the Flutter UI is displayed; run the runnable when the splash may go. */
    void transitionToFlutter(@NonNull Runnable onTransitionComplete);
}
