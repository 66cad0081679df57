package com.vellerel.landiclassplatform.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * 服务连接
 */
public class VelleRelServiceConnection implements ServiceConnection {
  private VellerelService mVellerelService;

  private final VellerelServiceManager mVellerelServiceManager = VellerelServiceManager.getInstance();

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    Log.i("VelleRelServiceConnection", "onServiceConnected");
    // Only a VellerelService.VellerelBinder carries a service reference; any other or null binder is
    // ignored and the manager keeps its previous service.
    if (binder != null && binder instanceof VellerelService.VellerelBinder) {
      VellerelService.VellerelBinder elementBinder = (VellerelService.VellerelBinder) binder;
      mVellerelService = elementBinder.getService();
      // Passes the service to the manager, which registers itself as the upload listener.
      mVellerelServiceManager.getVelleRelServiceConnection(mVellerelService);
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    Log.i("VelleRelServiceConnection", "onServiceDisconnected");
  }
}
