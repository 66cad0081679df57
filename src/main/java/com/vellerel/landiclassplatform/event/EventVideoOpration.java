/*
 * A mutable event with no constructor. The sender assigns the MsgVideoOperation message directly.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgVideoOperation;

public class EventVideoOpration {

    public MsgVideoOperation msg;

}
