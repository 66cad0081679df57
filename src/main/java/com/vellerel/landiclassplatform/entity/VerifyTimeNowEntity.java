/*
 * Holds a time-check response whose data carries three long values: a client timestamp, a server
 * timestamp and a server delay. Any of them that is never assigned stays at the Java default of 0.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;

public class VerifyTimeNowEntity extends BaseEntity {


    /**
     * data : {"client_local_ts":0,"server_local_ts":0,"server_delay":0}
     */

    public Data data;

    public class Data implements Serializable{
        /**
         * client_local_ts : 0
         * server_local_ts : 0
         * server_delay : 0
         */

        public long client_local_ts;
        public long server_local_ts;
        public long server_delay;

        /**
         * A fresh instance prints as Data{client_local_ts=0, server_local_ts=0, server_delay=0}.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "client_local_ts=" + client_local_ts +
                    ", server_local_ts=" + server_local_ts +
                    ", server_delay=" + server_delay +
                    '}';
        }
    }
}
