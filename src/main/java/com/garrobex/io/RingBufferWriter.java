/*
 * Callback that fills free byte ranges handed out by RingBuffer.writer.
 */
package com.garrobex.io;

public interface RingBufferWriter {
    void write(byte[] buf, int offset, int length);

}
