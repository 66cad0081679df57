/*
 * Handles a launch from a link: for a VIEW intent on a non-pad device it logs whether a "key"
 * query parameter is present and every parameter name, then checks the URI path with Scheme. After
 * that check it opens SwitchPadMobileActivity only on a cold start and finishes itself.
 */
package com.vellerel.landiclassplatform.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.base.SwitchPadMobileActivity;
import com.vellerel.landiclassplatform.global.Scheme;

/**
 * @类名： VellerelSchemeActivity
 * @描述：      Activity完成跳转，无需界面显示，只在后台完成跳转
 */
public class VellerelSchemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vellerel_scheme);
        checkValidScheme();
        // Only when MyApplication.isColdStart is set does this forward to SwitchPadMobileActivity;
        // finish() always runs, so this activity never stays on screen.
        if (MyApplication.isColdStart){
            startActivity(new Intent(this,SwitchPadMobileActivity.class));
        }
        finish();
    }
    /**
     * 校验scheme中的路径是否有效
     * @return
     * true:有效
     * false:无效
     */
    private boolean checkValidScheme(){

        // On a pad the intent is never inspected and the check reports false.
        if (MyApplication.getInstance().isPad()){
            return false;
        }
        Intent intent = getIntent();
        if (intent == null){
            return false;
        }
        if (Intent.ACTION_VIEW.equals(intent.getAction())){
            Uri uri = intent.getData();
            String key = uri.getQueryParameter("key");
            // 不输出key的内容
            Log.d("AndroidSchemeActivity", key != null ? "key received" : "key missing");
            Log.d("AndroidSchemeActivity","==========");

            // Only parameter names are logged, one per line after the separator, never their
            // values.
            for (String param : uri.getQueryParameterNames()) {
                Log.d("AndroidSchemeActivity",param);
            }
            String path = uri.getPath();
            Scheme scheme = new Scheme();
            // The answer rests entirely on Scheme.hasSchemePath for the URI path.
            return scheme.hasSchemePath(path);
        }
        // Intents with any other action, such as a launcher start, report false.
        return false;
    }

}
