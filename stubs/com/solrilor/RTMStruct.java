// Stand-in for the RTM messaging client's data types (com.solrilor): a pushed message and an
// answer, with the fields the streaming code reads.
package com.solrilor;

public class RTMStruct {

    public static class RTMAnswer {
        public int errorCode;
        public String errorMessage = "";

        public RTMAnswer(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }

    public static class RTMMessage {
        public long fromUid;
        public long toId;
        public byte messageType;
        public long messageId;
        public String stringMessage;
        public String attrs;
        public long modifiedTime;
    }
}
