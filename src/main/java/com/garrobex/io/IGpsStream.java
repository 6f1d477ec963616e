package com.garrobex.io;

/**
 * Byte stream from a GNSS receiver. Callers poll GetData and GetCurrentStatus rather than being
 * called back.
 */
public interface IGpsStream {
    /**
     * gnss service state definition
     */
    public static final int STATE_IDLE = 0;
    /**
     * State values stored by implementations and returned by GetCurrentStatus.
     */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED =  2;
    public static final int STATE_RECONNECTING = 3;
    public static final int STATE_WAITING = 4;

    /**
     * get gnss service current state
     */
    public int GetCurrentStatus();

    /**
     * open gnss service
     */
    public boolean OpenGps();

    /**
     * close gnss service
     */
    public boolean CloseGps();

    /**
     * get data from gnss
     */
    public int GetData(byte[] buff, int buff_len);

    /**
     * return gnss stream type
     */
    public StreamType GetStreamType();

    /**
     * check gnss service state
     */
    public boolean IsOpen();

    /**
     * check gnss service is enable or not
     */
    public boolean IsEnable();

    /**
     * write data to gnss device
     */
    public boolean WriteData(byte[] data, int data_len);
}
