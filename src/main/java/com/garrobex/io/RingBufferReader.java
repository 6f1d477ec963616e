/*
 * Callback that receives stored byte ranges from RingBuffer.reader.
 */
package com.garrobex.io;

public interface RingBufferReader {
    void read(byte[] buf, int offset, int length);

}
