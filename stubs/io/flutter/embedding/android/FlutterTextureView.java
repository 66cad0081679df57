// Stand-in for the Flutter engine (not served here): an empty TextureView standing where Flutter would draw.
package io.flutter.embedding.android;

import android.content.Context;
import android.view.TextureView;

import androidx.annotation.NonNull;

public class FlutterTextureView extends TextureView {

    public FlutterTextureView(@NonNull Context context) {
        super(context);
    }
}
