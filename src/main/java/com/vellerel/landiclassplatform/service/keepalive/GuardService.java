/*
 * Runs as a sticky foreground service that binds to StepService with BIND_IMPORTANT and returns
 * the favour when StepService binds back. When the connection is made it starts DownloadService if
 * ServiceAliveUtils.isServiceAlice() returns false. When the connection breaks it starts and
 * rebinds StepService with the same connection object, so the watch continues.
 */
package com.vellerel.landiclassplatform.service.keepalive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

import com.vellerel.landiclassplatform.KeepAliveConnection;
import com.vellerel.landiclassplatform.utils.ServiceAliveUtils;

/**
 * 保活服务:与StepService相互绑定,一方断开时重新启动并绑定另一方.
 */

public class GuardService extends Service {

    private static final String TAG = GuardService.class.getSimpleName();

    /**
     * The returned stub does nothing; it exists so StepService can bind here and be told when this
     * service disconnects.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new KeepAliveConnection.Stub() {
            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

            }
        };
    }

    @Override
    public void onStart(Intent intent, int startId) {
        androidOForeground();
        super.onStart(intent, startId);
    }


    /**
     * Does nothing below Android 8; from 8 on it creates the channel "vellerel" and posts an empty
     * notification on it to enter the foreground.
     */
    private void androidOForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("vellerel", "示例课堂", NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            startForeground(1, new Notification.Builder(getApplicationContext(), "vellerel").build());
        }
    }


    /**
     * 与StepService相互拉起
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both keepalive services post their foreground notification under id 1.
        // From Android 8 the notification needs the channel that androidOForeground creates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            androidOForeground();
        } else {
            // Below Android 8 a blank Notification is enough to enter the foreground.
            startForeground(1, new Notification());
        }
        /*
          绑定StepService
         */
        bindService(new Intent(this, StepService.class), mServiceConnection, Context.BIND_IMPORTANT);
        //返回START_STICKY,系统在服务被销毁后,又重新启动. 并且零个请求也是使用null传递意图. 这标识了要求我们处理零的开始请求;
        return Service.START_STICKY;
    }


    /**
     * Connection to StepService, reused for every rebind.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        /*
         * 连接成功后的回调。
         */
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "GuardService:建立链接");
            // DownloadService is started only when this check returns false.
            if (!ServiceAliveUtils.isServiceAlice()) {
                 /*
                  启动DownloadService
                 */
                Intent intent = new Intent(GuardService.this, DownloadService.class);
                startService(intent);
            }
        }

        /*
         * 当Service因为异常中断时，会调用此方法，假如没有异常，则不会被调用
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // 一旦连接中断，重新启动并绑定StepService
            startService(new Intent(GuardService.this, StepService.class));
            // Rebinding with the same connection means the next disconnect runs this restart
            // again.
            bindService(new Intent(GuardService.this, StepService.class), mServiceConnection, Context.BIND_IMPORTANT);
        }
    };

}
