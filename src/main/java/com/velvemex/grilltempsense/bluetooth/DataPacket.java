/*
 * Byte constants for a packet format: header markers, status codes and message type codes.
 */
package com.velvemex.grilltempsense.bluetooth;

public class DataPacket {

    // 包头标识字节
    public static final byte HEADER_F2C = 0x5F;
    public static final byte HEADER_C2F = 0x6F;

    /**
     * Every header value is at most 0x7F, so each fits Java's signed byte without a cast; a value
     * of 0x80 or above would need one.
     */
    public static final byte HEADER         = 0x55 ;

    // 状态码定义
    public static final byte STATUS_OK      = 0x01;
    public static final byte STATUS_ERR     = 0x02;

    // 通用消息类型
    public static class MsgType {
        public static final byte SET_TEMP_UNIT     = 0x01;
        public static final byte SET_ALARM_TEMP    = 0x02;
        public static final byte SET_ALARM_TIME    = 0x03;
        public static final byte SYNC_TIME         = 0x04;
        /**
         * Sits at 0x00, outside the 0x01 to 0x07 run used by the request types.
         */
        public static final byte POST_TEMP         = 0x00;
        public static final byte GET_ALARM_TEMP     = 0x05;
        public static final byte GET_ALARM_TIME     = 0x06;
        public static final byte REMOVE_ALARM       = 0x07;
        public static final byte REALTIME_DATA      = 0x1F;
        public static final byte SET_ALARM_INTERVAL = 0x0F;
    }
}
