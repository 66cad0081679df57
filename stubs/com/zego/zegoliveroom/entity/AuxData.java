// Stand-in for the Zego LiveRoom SDK (not served here, and its Java needs native libraries): opaque
// entity the callbacks name.
package com.zego.zegoliveroom.entity;

public class AuxData {
}
