/*
 * Holds separate integer quality readings for sending and receiving, which clear() empties
 * together.
 */
package com.vellerel.landiclassplatform.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataNetworkQualityEntity {

    public List<Integer> txQuality = new CopyOnWriteArrayList<>();
    public List<Integer> rxQuality = new CopyOnWriteArrayList<>();

    public void clear(){
        // The fields are public and can be reassigned, so each one is null-checked before
        // clearing.
        if (txQuality != null){
            txQuality.clear();
        }
        if (rxQuality != null){
            rxQuality.clear();
        }
    }

}
