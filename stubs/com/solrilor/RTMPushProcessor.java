// Stand-in for the RTM messaging client's push handler (com.solrilor): the client calls it, on its
// own thread, for each message pushed to the logged-in user.
package com.solrilor;

public class RTMPushProcessor {
    public void pushMessage(RTMStruct.RTMMessage message) {
    }

    public void pushRoomMessage(RTMStruct.RTMMessage message) {
    }

    public void pushBroadcastMessage(RTMStruct.RTMMessage message) {
    }

    public void kickout() {
    }
}
