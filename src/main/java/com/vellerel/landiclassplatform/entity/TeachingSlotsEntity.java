/*
 * A list of time slots, each with begin_time, status, just_time and fulfilled, all kept as
 * strings.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;
import java.util.List;

public class TeachingSlotsEntity extends BaseEntity {


    public List<Slots> data;

    public static class Slots implements Serializable {
        public String begin_time;
        public String status;
        public String just_time;
        public String fulfilled;
    }

}
