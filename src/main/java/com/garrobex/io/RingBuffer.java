/*
 * Fixed-capacity byte FIFO over one array: tail indexes the oldest byte and length counts stored
 * bytes, so writing starts at (tail + length) mod capacity. Reads and writes move data in at most
 * two pieces when a range wraps past the array end, and neither overwrites nor waits: write stores
 * only what fits, read returns only what is stored, and each returns the count moved. reader and
 * writer work the same way but pass the array ranges to a callback instead of copying. Callers
 * must synchronize access.
 */
package com.garrobex.io;

import java.util.Arrays;

public class RingBuffer {
    private byte[] byteArray;
    private int tail=0;
    private int length=0;

    public RingBuffer(int size) {
        byteArray=new byte[size];
    }

    /**
     * The middle argument becomes tail, the start of the stored data, and len the count of bytes
     * already stored.
     */
    public RingBuffer(byte[] data,int size,int len) {
        byteArray=data;
        tail  = size;
        length = len;
    }

    /**
     * Wraps the given array as an empty buffer.
     */
    public RingBuffer(byte[] data) {
        byteArray=data;
    }

    public void clear(){
        Arrays.fill(byteArray, (byte)0);
        tail=0;
        length=0;
    }

    /**
     * Returns the live backing array, not a copy.
     */
    public byte[] getByteArray(){
        return this.byteArray;
    }

    public int getFreeSpace(){
        return byteArray.length-length;
    }

    public int getLength(){
        return this.length;
    }

    public int getMaxLength(){
        return byteArray.length;
    }

    public int getTail(){
        return this.tail;
    }

    public int read(byte[] dstBuf,int offset,int len){
        int readHead=(byteArray.length-tail);
        int maxReadLen=Math.min(len,this.length);
        // With capacity 8, tail 6 and length 5, reading 4 gives readHead 2: bytes 6 and 7 are
        // copied, then 0 and 1; tail becomes 0 and length 1.
        if(maxReadLen>readHead){
            System.arraycopy(byteArray, tail, dstBuf, offset, readHead);
            System.arraycopy(byteArray, 0, dstBuf, offset+readHead, maxReadLen-readHead);
        }else{
            System.arraycopy(byteArray, tail, dstBuf, offset, maxReadLen);
        }
        tail=(tail+maxReadLen)%byteArray.length;
        this.length-=maxReadLen;
        return maxReadLen;

    }

    public int reader(RingBufferReader rbReader,int len){
        int readHead=(byteArray.length-tail);
        int maxReadLen=Math.min(len,this.length);
        if(maxReadLen>readHead){
            rbReader.read(byteArray, tail, readHead);
            rbReader.read(byteArray, 0, maxReadLen-readHead);
        }else{
            rbReader.read(byteArray, tail, maxReadLen);
        }
        tail=(tail+maxReadLen)%byteArray.length;
        this.length-=maxReadLen;
        return maxReadLen;
    }

    @Override
    public String toString(){
        return Arrays.toString(byteArray)+", "+tail+", "+length;
    }

    public int write(byte[] srcBuf,int srcOffset,int len){
        // With capacity 8, tail 6 and length 1: head is 7 and writeHead 1, so writing 4 bytes puts
        // 1 at index 7 and 3 at indexes 0 to 2. Offering 10 bytes with 7 free stores only 7.
        int head=(this.tail+this.length)%byteArray.length;
        int writeHead=(byteArray.length-head);
        int maxWriteLen=Math.min(len,byteArray.length-this.length);
        if(maxWriteLen>writeHead){
            System.arraycopy(srcBuf, srcOffset, byteArray, head, writeHead);
            System.arraycopy(srcBuf, srcOffset+writeHead, byteArray, 0, maxWriteLen-writeHead);
        }else{
            System.arraycopy(srcBuf, srcOffset, byteArray, head, maxWriteLen);
        }
        this.length+=maxWriteLen;
        return maxWriteLen;
    }

    public int writer(RingBufferWriter rbWriter, int len){
        int head=(this.tail+this.length)%byteArray.length;
        int writeHead=(byteArray.length-head);
        int maxWriteLen=Math.min(len,byteArray.length-this.length);
        if(maxWriteLen>writeHead){
            rbWriter.write(byteArray, head, writeHead);
            rbWriter.write(byteArray, 0, maxWriteLen-writeHead);
        }else{
            rbWriter.write(byteArray, head, maxWriteLen);
        }
        // length grows by the full range handed out, so the callback must fill every byte of it.
        this.length+=maxWriteLen;
        return maxWriteLen;
    }
}
