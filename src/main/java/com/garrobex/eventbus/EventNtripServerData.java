/*
 * Event carrying its own copy of a byte buffer and its length, so later changes to the sender's
 * array do not affect it.
 */
package com.garrobex.eventbus;

/**
 * stanford rtk 数据通知
 *
 */

public class EventNtripServerData {
    private byte[] mpData = null;
    private int miBufLen = 0;

    public byte[] GetArgByte() {
        return mpData;
    }

    public int GetDataLen() {
        return miBufLen;
    }

    /**
     * pData must hold at least iBufLen bytes, otherwise System.arraycopy throws
     * IndexOutOfBoundsException.
     */
    public EventNtripServerData(byte[] pData, int iBufLen) {
        mpData = new byte[iBufLen];
        System.arraycopy(pData, 0, mpData, 0, iBufLen);
        this.miBufLen = iBufLen;
    }

    /**
     * Copies iBufLen_Real bytes starting at offset iBufLen_Max of pData; for example (buf, 10, 4)
     * keeps buf[10] to buf[13]. Throws if pData is shorter than offset plus length.
     */
    public EventNtripServerData(byte[] pData, int iBufLen_Max, int iBufLen_Real) {
        mpData = new byte[iBufLen_Real];
        System.arraycopy(pData, iBufLen_Max, mpData, 0, iBufLen_Real);
        this.miBufLen = iBufLen_Real;
    }


}
