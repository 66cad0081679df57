/*
 * Declares one remote call, basicTypes, which carries a value of each basic type, and an abstract
 * Stub that is at once the Binder and this interface, leaving basicTypes to its subclasses.
 */
package com.vellerel.landiclassplatform;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 保活服务 GuardService 与 StepService 相互绑定时交换的连接接口（AIDL 接口的 Java 形式）。
 */
public interface KeepAliveConnection extends IInterface {

    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException;

    /**
     * 服务端实现：绑定方拿到的 Binder。
     */
    abstract class Stub extends Binder implements KeepAliveConnection {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
