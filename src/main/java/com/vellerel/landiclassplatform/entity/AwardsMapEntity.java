/*
 * Parcelable wrapper around an ArrayMap from string keys to CommonLastAwardsInfoEntity, so a whole
 * award map can go into a Parcel. writeToParcel writes the entry count, then each key followed by
 * its Serializable value. The Parcel constructor reads them back in exactly that order into a map
 * pre-sized to the count.
 */
package com.vellerel.landiclassplatform.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.util.Map;

public class AwardsMapEntity implements Parcelable {

    public ArrayMap<String, CommonLastAwardsInfoEntity> mMap;

    public AwardsMapEntity(ArrayMap<String, CommonLastAwardsInfoEntity> map) {
        mMap = map;
    }

    public ArrayMap<String, CommonLastAwardsInfoEntity> getMap() {
        return mMap;
    }

    public void setMap(ArrayMap<String, CommonLastAwardsInfoEntity> map) {
        this.mMap = map;
    }

    public static final Creator<AwardsMapEntity> CREATOR = new Creator<AwardsMapEntity>() {
        @Override
        public AwardsMapEntity createFromParcel(Parcel in) {
            return new AwardsMapEntity(in);
        }

        @Override
        public AwardsMapEntity[] newArray(int size) {
            return new AwardsMapEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // mMap must be non-null here. A map with two entries is written as 2, key1, value1, key2,
        // value2.
        dest.writeInt(mMap.size());

        for (Map.Entry<String, CommonLastAwardsInfoEntity> entry : mMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeSerializable(entry.getValue());
        }


    }

    protected AwardsMapEntity(Parcel in) {
        int size = in.readInt();
        mMap = new ArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            // Values pass through Java serialization, which is why CommonLastAwardsInfoEntity
            // implements Serializable.
            CommonLastAwardsInfoEntity value = (CommonLastAwardsInfoEntity) in.readSerializable();
            mMap.put(key, value);
        }
    }
}
