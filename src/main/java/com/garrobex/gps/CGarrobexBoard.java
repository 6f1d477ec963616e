/*
 * Splits a receiver's byte stream into units and turns them into status updates. DecoderData feeds
 * each byte to AddData, a state machine over the shared TBD_UART buffer. It recognises binary
 * frames with a three-byte sync and CRC-32, RTCM 3, CMR and six-bit-packed RTCM 2 frames, and CR
 * LF text lines. ParseData routes each finished unit by its first byte: to the binary message
 * parsers, to an NTRIP forwarding event, to the command-reply tracker, to the checksummed '#' log
 * parser, or to the inherited NMEA parsers. Results go into the shared GpsObservationStatusEx and
 * Device objects and are announced through EventBus.
 */
package com.garrobex.gps;

import android.util.Log;

import com.garrobex.constants.BoardType;
import com.garrobex.constants.Dops;
import com.garrobex.constants.LatLngHeightRms;
import com.garrobex.constants.NavigationSystem;
import com.garrobex.constants.Position3d;
import com.garrobex.constants.SatStatus;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.coordinate.BursaParam;
import com.garrobex.coordinate.HeightFittingParam;
import com.garrobex.coordinate.NativeProjectionParam;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.EllipsoidParam;
import com.garrobex.eventbus.EventCoordSysChange;
import com.garrobex.eventbus.EventFixedTimeRefresh;
import com.garrobex.eventbus.EventNtripServerData;
import com.garrobex.eventbus.EventUtil;
import com.garrobex.io.IGpsStream;

import de.greenrobot.event.EventBus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.regex.Pattern;

public class CGarrobexBoard extends GpsBoard {
    /**
     * Parser states for AddData. The class assigns only TBD_detect_header, TBD_binary_header,
     * TBD_rtcm2_fake_header and TBD_rtcm2_header; the other constants are never assigned in this
     * class.
     */
    enum CurState {
        TBD_detect_header,
        TBD_binary_header, TBD_binary_body, TBD_binary_crc,
        TBD_nmea_header, TBD_nmea_body, TBD_nmea_crc,
        TBD_ascii_header, TBD_ascii_body, TBD_ascii_crc,
        TBD_rtcm2_header, TBD_rtcm2_fake_header,
    }
    /**
     * Receive state shared by every parsing method through mTBDUART: the bytes of the unit being
     * assembled, where that unit starts, and the bit-level progress through an RTCM 2 frame.
     */
    private class TBD_UART {
        /**
         * Holds the current line or frame. AddData stops at 8191 stored bytes, so count, a short,
         * cannot overflow.
         */
        public byte[] UartDatabuf = new byte[8192] ;
        /**
         * Receives the 24 data bits of each RTCM 2 word that passes parity, three bytes per word;
         * byte 5 supplies the frame length.
         */
        public byte[] Diffbuf = new byte[8192];
        public short count;
        /**
         * Index in UartDatabuf where the current binary or RTCM 2 unit starts; text bytes received
         * before it stay below it in the buffer.
         */
        public int iRawOffSet;
        public CurState state;
        /**
         * Bit accumulator. Each new RTCM 2 bit is shifted in at bit 0, so after 30 bits the
         * current word sits in bits 29..0 and the last two bits of the word before it sit in bits
         * 31..30.
         */
        public int rtcm2word;
        /**
         * Bits shifted in since the last complete word; a word is decoded when this reaches 30.
         */
        public short rtcm2bit;
        /**
         * Decoded RTCM 2 bytes so far; 0 means no preamble word has been found yet.
         */
        public int rtcm2nbyte;
        /**
         * Expected total byte count of the RTCM 2 frame, known once the second word is decoded.
         */
        public int rtcm2length;

        public TBD_UART() {
            count = 0 ;
            iRawOffSet = 0;
            state = CurState.TBD_detect_header;
        }
    }
    /**
     * Receives positions, DOPs, satellite lists and headings; it is the same object that is handed
     * to the superclass.
     */
    private GpsObservationStatusEx mGPSInfo = null;
    public static String TAG=CGarrobexBoard.class.getSimpleName();
    /**
     * Capacity of UartDatabuf, also used as the upper bound in every frame length check.
     */
    private final int BUFFERLEN_4K = 8192;
    private Device mDevice =null;
    private TBD_UART mTBDUART;
    /**
     * Type code of the command whose echo was seen last, chosen in DecoderTBDCMD; -1 means none.
     */
    private int mCMD_TYPE=-1;
    /**
     * Reply lines counted since that echo. The echo sets -1 and then passes through the switch
     * itself, which raises it to 0, so the first reply line is counted as 1.
     */
    private int mCMD_INDEX=1;
    /**
     * Success flag for the current command, reported in the EventUtil posts.
     */
    private int mCMD_FLAG=0;
    /**
     * Collects AUTHLIST reply lines until enough have arrived to read key, status and expiry.
     */
    private StringBuilder mTmpReg=new StringBuilder();
    private boolean bShowFlag=false;
    /**
     * Reply line number at which version details arrive, chosen from the second reply line; -1
     * until known.
     */
    private int iGetValidCMDIndex=-1;
    /**
     * The status argument must be a GpsObservationStatusEx, or the cast throws ClassCastException.
     * The receive buffer starts empty in TBD_detect_header.
     */
    protected CGarrobexBoard(GpsObservationStatus NMEAParserEx, Device dev) {
        super(NMEAParserEx);
        
        mGPSInfo = (GpsObservationStatusEx)NMEAParserEx ;
        mTBDUART=new TBD_UART();
        mDevice=dev;
    }

    /**
     * Polynomial for getCRC32, which shifts right, so the polynomial is given in that reflected
     * bit order.
     */
    public static final int POLYCRC32 = 0xEDB88320;
    /**
     * The three sync bytes that open a binary frame; GetBinaryDataType checks them once three
     * bytes are buffered.
     */
    public static final byte TBDSYNC1 = (byte) 0xaa;
    public static final byte TBDSYNC2 = 0x44;
    public static final byte TBDSYNC3 = 0x12;
    /**
     * Fixed header size that the message parsers add to the frame start to reach the body,
     * whatever the header length byte says.
     */
    public static final byte TBDHEADERLEN = 28;
    public static final byte TBDCRCLEN = 4;

    /**
     * Value that the first eight data bits of an RTCM 2 word must equal, after inversion when the
     * preceding parity bit is set, for get_rtcm2_raw to lock on.
     */
    public static final byte RTCM2PREAMB = 0x66;
    public static final byte RTCM3PREAMB = (byte) 0xd3;
    public static final byte CMRSYNC = 0x02;
    
    /**
     * Bytes that may open an RTCM 2 stream; both have 01 as their top two bits, as the six-bit
     * packing requires.
     */
    public static final byte RTCM2_FLAG1 = (byte)0x66;
    public static final byte RTCM2_FLAG2 = (byte)0x59;
    
    @Override
    public void InitGNSSBoard(IGpsStream aGpsStream) {
    }

    @Override
    public BoardType GetBoardType() {
        return BoardType.GARROBEX;
    }

    /**
     * Entry point for received bytes. Each byte goes through AddData in order, so a frame may span
     * several calls. A Len of zero or less only logs, and the loop then runs no times.
     */
    @Override
    public void DecoderData(byte[] Srcbuf, int Len) {
        if( Len <= 0 )
            Log.d(TAG, "TBD: Invalid para len!");

        for (int i = 0; i < Len; ++i) {
            AddData(Srcbuf[i]);
        }
    }

    @Override
    public void ParseGGA(String strGGA, GpsObservationStatus GpsStatusInfo) {
        super.ParseGGA(strGGA, GpsStatusInfo);
    }

    /**
     * Consumes one byte. Returns 1 while a unit is still being gathered. Returns 0 when a unit was
     * completed and handed to ParseData, or when an RTCM 2 byte was accepted. Returns -1 when data
     * was dropped.
     */
    private int AddData(byte Data) {
        // At 8191 stored bytes the whole buffer is discarded, this byte included, rather than
        // writing past its end.
        if( mTBDUART.count>=BUFFERLEN_4K-1){
            Log.d(TAG, "AddData Buffer is full!");
            InitUartData();
            return -1;
        }

        // Sync bytes are recognised only between units. The offset marks where the frame starts,
        // so earlier text bytes stay below it. The state changes in this same call, so the sync
        // byte itself is stored by GetBinaryDataType just below.
        if( mTBDUART.state==CurState.TBD_detect_header && (Data==TBDSYNC1 || Data==RTCM3PREAMB || Data==CMRSYNC) ) {
            mTBDUART.iRawOffSet=mTBDUART.count;
            mTBDUART.state = CurState.TBD_binary_header;
        } else if( mTBDUART.state==CurState.TBD_detect_header && (Data==RTCM2_FLAG1 || Data==RTCM2_FLAG2) ) {
            // 0x66 and 0x59 are also ASCII letters, so this trial also starts inside text lines.
            // When GetFakeRtcm2Data rejects the stream, count is left as is, so the bytes gathered
            // so far stay in the buffer and the line goes on.
            mTBDUART.iRawOffSet = mTBDUART.count;
            mTBDUART.state = CurState.TBD_rtcm2_fake_header;
        }

        // GetBinaryDataType stores the byte itself. For a complete frame whose checksum matches,
        // ParseData runs and the buffer is cleared.
        if(mTBDUART.state==CurState.TBD_binary_header){
            int nRet=GetBinaryDataType(Data);
            if(nRet==1){
                return nRet;
            }
            if(nRet == 0 ){
                ParseData(mTBDUART);
                InitUartData();
                return 0;
            }
            // Invalid Data Insert,Start From the Beginning!
            mTBDUART.state=CurState.TBD_detect_header;
            // Resetting count also drops any text bytes buffered before the frame start.
            mTBDUART.count=0;
            mTBDUART.iRawOffSet=0;
            return -1;
        } else if( mTBDUART.state==CurState.TBD_rtcm2_header ){
            int nRet=get_rtcm2_raw(Data);
            mTBDUART.UartDatabuf[mTBDUART.count++]=Data;
            if(nRet==1)
                return 0;
            else if( nRet==0 && mTBDUART.rtcm2nbyte>0 ){
                ParseData(mTBDUART);
                mTBDUART.state=CurState.TBD_detect_header;
                mTBDUART.rtcm2bit=0;
                mTBDUART.rtcm2nbyte=0;
                mTBDUART.rtcm2length=0;
                mTBDUART.iRawOffSet =0;
                mTBDUART.count=0;
                mTBDUART.Diffbuf[0]=0;
                return 0;
            }
            else {
                mTBDUART.state = CurState.TBD_detect_header;
                mTBDUART.rtcm2bit = 0;
                mTBDUART.rtcm2nbyte=0;
                mTBDUART.rtcm2length=0;
                mTBDUART.iRawOffSet = 0;
                mTBDUART.Diffbuf[0]=0;
                return -1;
            }
        } else if( mTBDUART.state==CurState.TBD_rtcm2_fake_header ){
            // Trial phase: bytes are kept as long as GetFakeRtcm2Data still accepts the stream.
            int nRet=GetFakeRtcm2Data(Data);
            if( nRet==1 ){
                mTBDUART.UartDatabuf[mTBDUART.count++]=Data;
                return 0;
            } else if( nRet==0 ) {
                mTBDUART.state = CurState.TBD_detect_header;
                mTBDUART.iRawOffSet = 0;
            } else {
                mTBDUART.rtcm2bit = 0;
                mTBDUART.rtcm2nbyte=0;
                mTBDUART.rtcm2length=0;
                mTBDUART.Diffbuf[0]=0;
                mTBDUART.state = CurState.TBD_detect_header;
                mTBDUART.iRawOffSet = 0;
                mTBDUART.count=0;
                return -1;
            }
        }
        // Not Binary Data
        mTBDUART.UartDatabuf[mTBDUART.count++]=Data;
        
        // A line ends only at CR LF; a lone LF discards the whole buffer.
        if( Data == '\n' ){
            //check LineFeed
            if( mTBDUART.count>1 && mTBDUART.UartDatabuf[mTBDUART.count-2]=='\r' ){
                // Leading NUL bytes are skipped; the second condition keeps the index inside the
                // stored bytes.
                while(mTBDUART.UartDatabuf[mTBDUART.iRawOffSet]=='\0' && mTBDUART.iRawOffSet<mTBDUART.count-1 ){
                    mTBDUART.iRawOffSet++;
                }
                // Only lines that start with '<', '#' or '$', or with the word Input and at least
                // six bytes long, reach ParseData; any other complete line is dropped by the reset
                // below.
                if( mTBDUART.UartDatabuf[mTBDUART.iRawOffSet]=='<' || mTBDUART.UartDatabuf[mTBDUART.iRawOffSet]=='#' || mTBDUART.UartDatabuf[mTBDUART.iRawOffSet]=='$'){
                    ParseData(mTBDUART);
                } else if(mTBDUART.count-mTBDUART.iRawOffSet>5){
                    if(mTBDUART.UartDatabuf[mTBDUART.iRawOffSet]=='I' && mTBDUART.UartDatabuf[mTBDUART.iRawOffSet+1]=='n'
                            && mTBDUART.UartDatabuf[mTBDUART.iRawOffSet+2]=='p' && mTBDUART.UartDatabuf[mTBDUART.iRawOffSet+3]=='u'
                            && mTBDUART.UartDatabuf[mTBDUART.iRawOffSet+4]=='t') {
                        ParseData(mTBDUART);
                    }
                }
            }
            else { // Invalid Data
                Log.d(TAG, "Can't find valid linefeed,Invalid Data!");
                InitUartData();
                return -1;
            }
            // Every CR LF line, parsed or not, clears the buffer, so the next line starts at index
            // 0.
            InitUartData();
            return 0;
        }

        return 1;
    }
    /**
     * Decides whether bytes after 0x66 or 0x59 really form RTCM 2. Bytes at offsets 0 to 10 must
     * each have 01 as their top two bits. A preamble word must decode by offset 5, because six
     * six-bit bytes hold 36 bits, enough for one 30-bit word. Returns 0 to reject and reset, 1 to
     * keep gathering.
     */
    public int GetFakeRtcm2Data(byte Data){
        int halfWordsUsed = mTBDUART.count - mTBDUART.iRawOffSet;
        if( halfWordsUsed<=10 ){
            if ((Data & (byte)0xC0) != (byte)0x40) {
                mTBDUART.rtcm2nbyte=0;// Reset uart
                mTBDUART.rtcm2bit = 0;
                mTBDUART.rtcm2length = 0;
                mTBDUART.Diffbuf[0]=0;
                return 0;
            }
            // At offset 10, 66 bits have been read. With no preamble decoded the trial fails;
            // otherwise the state becomes TBD_rtcm2_header and later bytes go straight to
            // get_rtcm2_raw.
            if( halfWordsUsed==10 ){
                if( mTBDUART.rtcm2nbyte==0){
                    mTBDUART.rtcm2nbyte=0;// Reset uart
                    mTBDUART.rtcm2bit = 0;
                    mTBDUART.rtcm2length = 0;
                    mTBDUART.Diffbuf[0]=0;
                    return 0;
                }
                mTBDUART.state = CurState.TBD_rtcm2_header;
            }
        }
        if( get_rtcm2_raw(Data)<0 || (halfWordsUsed>=5&&mTBDUART.rtcm2nbyte==0)) {
            mTBDUART.rtcm2nbyte=0;// Reset uart
            mTBDUART.rtcm2bit = 0;
            mTBDUART.rtcm2length = 0;
            mTBDUART.Diffbuf[0]=0;
            return 0;
        }
        return 1; // Gather Rtcm2 Data
    }
    /**
     * Unpacks one byte's six data bits, least significant first, into rtcm2word. Before lock it
     * tests every bit position for the preamble and a word with valid parity; after lock it
     * decodes one word per 30 bits into Diffbuf. Returns -1 on a bad byte or a parity failure, 0
     * once rtcm2length bytes are decoded, 1 otherwise.
     */
    private int get_rtcm2_raw(byte data) {
        byte preamb;
        int i;

        if ((data & (byte) 0xC0) != (byte) 0x40)
            return -1; // each byte carries 6 data bits, the top two bits must be 01

        // Each pass takes bit 0 of the byte and then shifts the byte right.
        for (i = 0; i < 6; i++, data = (byte) (data >>> 1)) {
            mTBDUART.rtcm2word = (int) ((mTBDUART.rtcm2word << 1) + (data & (byte) 1));
            if (0 == mTBDUART.rtcm2nbyte) {
                // The cast keeps bits 29..22, the first eight data bits of the candidate word.
                // When bit 30, the last parity bit of the previous word, is set, the data was sent
                // inverted, so the byte is flipped before the compare.
                preamb = (byte) (mTBDUART.rtcm2word >>> 22);
                if ((mTBDUART.rtcm2word & 0x40000000) != 0)
                    preamb ^= 0xff;
                if (preamb != RTCM2PREAMB) {

                    continue;
                }
                if (decode_rtcm2_word(mTBDUART.rtcm2word, mTBDUART.Diffbuf, mTBDUART.rtcm2nbyte) != 1) {
                    continue;
                }
                // Lock: the preamble word's three bytes are now in Diffbuf[0..2], and bit counting
                // restarts for the next word.
                mTBDUART.rtcm2nbyte = 3;
                mTBDUART.rtcm2bit = 0;
            } else {
                mTBDUART.rtcm2bit++;
                if (mTBDUART.rtcm2bit < 30)
                    continue; //(1 word = 3 bytes)

                mTBDUART.rtcm2bit = 0;
                if (decode_rtcm2_word(mTBDUART.rtcm2word, mTBDUART.Diffbuf, mTBDUART.rtcm2nbyte) != 1) {
                    mTBDUART.rtcm2nbyte = 0;

                    // Only the last two bits are kept, because the next word's parity check and
                    // inversion depend on them.
                    mTBDUART.rtcm2word &= 0x00000003;
                    return -1;
                }
                mTBDUART.rtcm2nbyte += 3;
                // After the second word, the top five bits of Diffbuf[5] give the number of data
                // words, each three bytes, plus six header bytes. For example 0x28 gives 5, so the
                // frame is 5*3+6 = 21 bytes, or seven words.
                if (6 == mTBDUART.rtcm2nbyte)
                    mTBDUART.rtcm2length = ((mTBDUART.Diffbuf[5] & 0xff) >>> 3) * 3 + 6;
                if (mTBDUART.rtcm2nbyte >= mTBDUART.rtcm2length) {
                    mTBDUART.rtcm2word &= 0x00000003;
                    return 0;
                }
            }
        }
        return 1;
    }

    /**
     * Checks the six parity bits of a word whose 30 bits sit in bits 29..0, with the previous
     * word's last two bits above them. On a match it writes the 24 data bits to three bytes at
     * offset and returns 1; on a mismatch it returns 0 and leaves the buffer untouched.
     */
    private int decode_rtcm2_word(int word,byte[] mDiffbuf,int offset) {
        byte i;
        int w, c;
        /* (1) check parity */
        int[] g =
                {
                        0xBB1F3480, 0x5D8F9A40, 0xAEC7CD00, 0x5763E680, 0x6BB1F340, 0x8B7A89C0
                };
        // A set bit 30 means the data bits were sent inverted; they are restored only in this
        // local copy, and rtcm2word keeps its value.
        if ((word & 0x40000000) != 0)
            word ^= 0x3FFFFFC0;
        // Each parity bit is the XOR of the bits picked by one mask, shifted down past the six
        // parity positions. The six results are packed into w in order, with the first mask's
        // result highest.
        for (i = 0, w = 0; i < 6; i++) {
            w <<= 1;
            for (c = (word & g[i]) >>> 6; c != 0; c >>>= 1)
                w ^= c & 1;
        }
        // The word is accepted only if the computed bits equal bits 5..0. Its data then fills
        // bytes offset to offset+2 from bits 29..22, 21..14 and 13..6.
        if (w != (word & 0x3F))
            return 0;

        /* (2) store data bits to buffer */
        for (i = 0; i < 3; i++)
            mDiffbuf[offset + i] = (byte) ((word >>> 22 - i * 8) & 0xFF);
        return 1;
    }

    /**
     * Grows a frame that began with a sync byte and classifies it by its first byte once three
     * bytes are stored. Returns 1 to keep feeding, 0 for a complete frame whose checksum matches,
     * and -1 for a bad length, a bad checksum or an unknown start byte. Each branch stores the
     * current byte only after its length check passes.
     */
    private int GetBinaryDataType(byte Data){
        int halfWordsUsed= mTBDUART.count - mTBDUART.iRawOffSet;
        int iHeadLen;
        // The first three bytes are buffered without checks, because the binary sync test needs
        // all three.
        if( halfWordsUsed < 3){
            mTBDUART.UartDatabuf[mTBDUART.count++]=Data;
            return 1;
        }

        if( mTBDUART.UartDatabuf[mTBDUART.iRawOffSet + 0] == TBDSYNC1 &&
                mTBDUART.UartDatabuf[mTBDUART.iRawOffSet + 1] == TBDSYNC2 &&
                mTBDUART.UartDatabuf[mTBDUART.iRawOffSet + 2] == TBDSYNC3 ){
            // The header length byte at offset 3 and the 16-bit message length at offsets 8–9 are
            // read only once ten bytes are stored.
            if(halfWordsUsed<10){
                mTBDUART.UartDatabuf[mTBDUART.count++]=Data;
                return 1;
            }
            iHeadLen = mTBDUART.UartDatabuf[mTBDUART.iRawOffSet + 3] ;

            int iContent=bytesToShort(  mTBDUART.UartDatabuf,mTBDUART.iRawOffSet + 8) & 0xffff;
            int iFrameLen=iHeadLen+iContent;// header + message, without CRC32
            // The frame plus its 4-byte CRC must fit in the buffer after the start offset;
            // otherwise the frame is refused before this byte is stored.
            if( iFrameLen > BUFFERLEN_4K-TBDCRCLEN-mTBDUART.iRawOffSet){
                Log.d(TAG, "Invaid Binary Frame Length!");
                return -1;
            }
            mTBDUART.UartDatabuf[mTBDUART.count++]=Data;
            // A 28-byte header and a 72-byte message give a 100-byte frame, so it is complete when
            // 104 bytes from the offset are stored. The CRC-32 of the first 100 bytes is then
            // compared with the next four, read in native order.
            int iTotalLen=iFrameLen+TBDCRCLEN+mTBDUART.iRawOffSet;//add 4 bytes CRC32
            if( mTBDUART.count == iTotalLen ){
                int u32CRC=getCRC32(mTBDUART.UartDatabuf,mTBDUART.iRawOffSet,iFrameLen);
                if( u32CRC != bytesToInt(mTBDUART.UartDatabuf,mTBDUART.iRawOffSet +iFrameLen) )
                    return -1;
                return 0;
            }
            else if( mTBDUART.count >= iTotalLen )
                return -1;
            return 1;
        }
        else if( mTBDUART.UartDatabuf[mTBDUART.iRawOffSet ] == RTCM3PREAMB ){
            // The RTCM 3 length is the 10 bits starting at bit 14: the low two bits of byte 1 and
            // all of byte 2, both present since three bytes are stored. Bytes D3 00 13 give 19, so
            // header plus payload is 22 bytes and the whole frame 25 with its CRC-24Q.
            int length = (int) getbitu(mTBDUART.UartDatabuf, mTBDUART.iRawOffSet *8+12+2, 10);
            iHeadLen = 3 + length;
            // A length that cannot fit in the buffer rejects the frame.
            if( iHeadLen > BUFFERLEN_4K-4-mTBDUART.iRawOffSet ){
                return -1;
            }
            mTBDUART.UartDatabuf[mTBDUART.count++]=Data;
            int iTotalLen = iHeadLen+3+mTBDUART.iRawOffSet;//add 3 bytes CRC24Q
            if( mTBDUART.count == iTotalLen ){
                // The CRC-24Q over header and payload must equal the 24-bit big-endian value that
                // follows them.
                int u32CRC=crc24q(mTBDUART.UartDatabuf,mTBDUART.iRawOffSet,iHeadLen);
                int iCRC=(int)getbitu(mTBDUART.UartDatabuf,(mTBDUART.iRawOffSet+iHeadLen)*8,24);

                if( u32CRC != iCRC )
                    return -1;
                return 0;
            }
            else if( mTBDUART.count >= iTotalLen )
                return -1;
            return 1;
        }
        else if( mTBDUART.UartDatabuf[mTBDUART.iRawOffSet] == CMRSYNC ){
            // A CMR frame needs four bytes before its length byte at offset 3 can be read.
            if( mTBDUART.count- mTBDUART.iRawOffSet<4 ){
                mTBDUART.UartDatabuf[mTBDUART.count++]=Data;
                return 1;
            }
            // The frame is 4 header bytes plus the unsigned length, then a checksum byte and an
            // end byte of 0x03. Length 10 gives 14 + 2 = 16 bytes.
            iHeadLen=4+(mTBDUART.UartDatabuf[mTBDUART.iRawOffSet +3] & 0xff);
            mTBDUART.UartDatabuf[mTBDUART.count++]=Data;
            if( mTBDUART.count == iHeadLen+2+ mTBDUART.iRawOffSet ){
                // The checksum is the byte sum modulo 256 from offset+1 up to just before the
                // checksum byte, so the sync byte is left out.
                int u32CRC = crccrm(mTBDUART.UartDatabuf, mTBDUART.iRawOffSet +1, iHeadLen - 1);
                if (0x03 != (mTBDUART.UartDatabuf[mTBDUART.iRawOffSet + iHeadLen + 1] & 0xff))
                    return -1;
                if (u32CRC != (mTBDUART.UartDatabuf[mTBDUART.iRawOffSet + iHeadLen] & 0xff))
                    return -1;
                return 0;
            }
            else if( mTBDUART.count >= iHeadLen+2+mTBDUART.iRawOffSet )
                return -1;
            return 1;
        }
        // Unknown start byte: it is stored, and AddData then discards the whole buffer on -1.
        mTBDUART.UartDatabuf[mTBDUART.count++]=Data;
        return -1;
    }

    /**
     * Routes a completed unit by its first byte at iRawOffSet; order matters because the text
     * tests come first. RTCM 3, RTCM 2 with a decoded preamble, and CMR completed in the binary
     * state are forwarded raw as EventNtripServerData, but only while the inherited bNotifyNtrip
     * is set. Anything unmatched goes to the NMEA decoder. UartData is mTBDUART in every call in
     * this class.
     */
    private void ParseData(TBD_UART UartData) {
        if(mTBDUART.UartDatabuf[mTBDUART.iRawOffSet]=='<' || (UartData.count>5 && UartData.UartDatabuf[UartData.iRawOffSet]=='I' && UartData.UartDatabuf[UartData.iRawOffSet+1]=='n'
                && UartData.UartDatabuf[UartData.iRawOffSet+2]=='p' && UartData.UartDatabuf[UartData.iRawOffSet+3]=='u'
                && UartData.UartDatabuf[UartData.iRawOffSet+4]=='t'))
        {
            DecoderTBDCMD( new String(mTBDUART.UartDatabuf,mTBDUART.iRawOffSet,mTBDUART.count - mTBDUART.iRawOffSet));
        }
        else if (mTBDUART.UartDatabuf[mTBDUART.iRawOffSet] == TBDSYNC1) {
            DecoderTBDBinary(mTBDUART.UartDatabuf,mTBDUART.iRawOffSet,mTBDUART.count-mTBDUART.iRawOffSet);
        }else if(mTBDUART.UartDatabuf[mTBDUART.iRawOffSet] == RTCM3PREAMB){
            if( bNotifyNtrip )
                EventBus.getDefault().post(new EventNtripServerData(mTBDUART.UartDatabuf,mTBDUART.iRawOffSet,mTBDUART.count-mTBDUART.iRawOffSet));
        } else if( (UartData.UartDatabuf[UartData.iRawOffSet] == RTCM2PREAMB || UartData.UartDatabuf[UartData.iRawOffSet] == RTCM2_FLAG2 || mTBDUART.state==CurState.TBD_rtcm2_header) && mTBDUART.rtcm2nbyte>0){
            if( bNotifyNtrip )
                EventBus.getDefault().post(new EventNtripServerData(mTBDUART.UartDatabuf,mTBDUART.iRawOffSet,mTBDUART.count-mTBDUART.iRawOffSet));
        } else if( UartData.UartDatabuf[UartData.iRawOffSet] == CMRSYNC && mTBDUART.state==CurState.TBD_binary_header ){
            if( bNotifyNtrip )
                EventBus.getDefault().post(new EventNtripServerData(mTBDUART.UartDatabuf,mTBDUART.iRawOffSet,mTBDUART.count-mTBDUART.iRawOffSet));
        } else if(mTBDUART.UartDatabuf[mTBDUART.iRawOffSet] == '#'){
            DecoderTBDResult(new String(mTBDUART.UartDatabuf,mTBDUART.iRawOffSet,mTBDUART.count - mTBDUART.iRawOffSet));
        } else {
            DecoderNMEA(new String(mTBDUART.UartDatabuf,mTBDUART.iRawOffSet,mTBDUART.count - mTBDUART.iRawOffSet));
        }
    }
    /**
     * Returns the parser to idle between units. Zero-filling clears all 8192 bytes after every
     * completed line or frame.
     */
    private void InitUartData( ){
        mTBDUART.count=0;
        mTBDUART.iRawOffSet=0;
        mTBDUART.state = CurState.TBD_detect_header;
        mTBDUART.rtcm2bit = 0;
        mTBDUART.rtcm2length = 0;
        mTBDUART.rtcm2nbyte = 0;
        mTBDUART.Diffbuf[0]=0;
        Arrays.fill(mTBDUART.UartDatabuf, (byte) 0);
    }
    /**
     * Dispatches a CRC-checked binary frame by the 16-bit message ID at offset 4. The length
     * passed to the parsers is the header length byte plus the message length at offset 8, which
     * is the frame without its CRC. Each parser then finds its body at the fixed TBDHEADERLEN
     * offset.
     */
    private void DecoderTBDBinary(byte[] buf, int start, int len) {
        int iData = start + 4 ;//offset from start

        short messageID        = bytesToShort( buf, iData);
        iData += 4;
        short messageLen = (short)((short)buf[start+3]+bytesToShort( buf, iData));

        // len includes the 4 CRC bytes, so a frame built by GetBinaryDataType passes this check
        // with equality.
        if(messageLen + 4  > len )
        {
            Log.d(TAG, "The length of frame in theory is bigger than the actual length!");
            return;
        }

        switch( messageID )
        {
            case 43: ParseRangeRaw(buf, start, messageLen); break;
            case 42: ParseBestPos(buf, start, messageLen); break; //position
            case 174 : ParseDOP(buf, start, messageLen); break;
            case 1043: ParseSatVis2(buf, start, messageLen); break;
            // Other IDs, 83 and 101 included, are accepted without effect.
            case 83: break;
            case 101 : break;
            default: break;
        }
    }
    /**
     * Tracks replies to text commands. An 'Input:' echo picks mCMD_TYPE from the command words
     * after it and restarts the line count. Some '<' replies update Device state directly. The
     * switch then counts each line against the current type and reads the line it expects, usually
     * posting EventUtil(type, flag) for the first line after the echo, with flag 1 when 'OK'
     * appears after the first character.
     */
    private void DecoderTBDCMD(String TmpStr) {
        int i=TmpStr.indexOf("Input:");
        String TmpCmd;
        //Command response
        if( i>-1){
            StringBuffer sb=new StringBuffer();
            sb.append("[Command Response] ");
            sb.append(TmpStr);
            Log.d(TAG, sb.toString());
            String TmpStr2=TmpStr.toLowerCase();
            // Matching starts after the six characters of 'Input:' in the lowercased text, and the
            // first test that matches wins. Longer forms are therefore tested before their
            // prefixes: 'log ecutoff' before 'ecutoff ', 'unlog refstation' before 'log
            // refstation', and 'log file thisantenna' is excluded from the plain 'log file' case.
            i+=6;
            mCMD_INDEX=-1;
            mCMD_FLAG=0;
            if(TmpStr2.indexOf("log version",i)>-1){
                mCMD_TYPE=53;
            }
            else if( TmpStr2.indexOf("log ecutoff",i)>-1){
                mCMD_TYPE=54;
            }
            else if( TmpStr2.indexOf("- com com",i)>-1){
                mCMD_TYPE=34;
            }
            else if( TmpStr2.indexOf("ecutoff ",i)>-1){
                mCMD_TYPE=33;
            }
            else if( equalsWildcard(TmpStr, "*- log * rtcm*") ){
                mCMD_TYPE=39;
            }
            else if( equalsWildcard(TmpStr, "*- log * cmr*") ){
                mCMD_TYPE=40;
            }
            else if( TmpStr2.indexOf("saveconfig",i)>-1 ){
                mCMD_TYPE=18;
            }
            else if( TmpStr2.indexOf("interfacemode",i)>-1 ){
                mCMD_TYPE=19;
            }
            else if( TmpStr2.indexOf("fix none",i)>-1 ){
                mCMD_TYPE=41;
            }
            else if( TmpStr2.indexOf("fix position",i)>-1 ){
                mCMD_TYPE=42;
            }
            else if( TmpStr2.indexOf("log bestpos",i)>-1 || TmpStr2.indexOf("log file bestpos",i)>-1 ){
                mCMD_TYPE=48;
            }
            else if( TmpStr2.indexOf("log range",i)>-1 ){
                mCMD_TYPE=49;
            }
            else if( TmpStr2.indexOf("log satvis",i)>-1 ){
                mCMD_TYPE=50;
            }
            else if( TmpStr2.indexOf("log psrdop",i)>-1 ){
                mCMD_TYPE=51;
            }
            else if( TmpStr2.indexOf("unlogall",i)>-1 ){
                mCMD_TYPE=20;
            }
            else if( TmpStr2.indexOf("posave ",i)>-1 ){
                mCMD_TYPE=43;
            }
            else if( TmpStr2.indexOf("log gp",i)>-1 ){
                mCMD_TYPE=21;
            }
            else if( TmpStr.toUpperCase().indexOf("TERSUSLICINIT",i)>-1 || TmpStr2.indexOf("authcode",i)>-1 ){
                mCMD_TYPE=36;
            }
            else if( TmpStr2.indexOf("logfile open", i)>-1 ){
                mCMD_TYPE=3;
            }
            else if( TmpStr2.indexOf("logfile close", i)>-1 ){
                mCMD_TYPE=4;
            }
            else if( TmpStr2.indexOf("logfile auto", i)>-1 || TmpStr2.indexOf("logfile manual", i)>-1 ){
                mCMD_TYPE=14;
            }
            else if( TmpStr2.indexOf("- storetype", i)>-1 ){
                mCMD_TYPE=5;
            }
            else if( TmpStr2.indexOf("unlog logfile", i)>-1 || TmpStr2.indexOf("unlogall file", i)>-1 ){
                mCMD_TYPE=12;
            }
            else if( TmpStr2.indexOf("log logfile", i)>-1 || TmpStr2.indexOf("log loglista", i)>-1 ){
                mCMD_TYPE=6;
            }
            else if( TmpStr2.indexOf("log file", i)>-1 && TmpStr2.indexOf("log file thisantenna", i)<0 && TmpStr2.indexOf("unlog file", i)<0 ){
                mCMD_TYPE=7;
            }
            else if( TmpStr2.indexOf("thisantennaset height", i)>-1 ){
                mCMD_TYPE=8;
            }
            else if( TmpStr2.indexOf("log file thisantenna", i)>-1 ){
                mCMD_TYPE=9;
            }
            else if( TmpStr2.indexOf("thisantennatype", i)>-1 ){
                mCMD_TYPE=10;
            }
            else if( TmpStr2.indexOf("unlog refstation", i)>-1 ){
                mCMD_TYPE=23;
            }
            else if( TmpStr2.indexOf("log refstation", i)>-1 ){
                mCMD_TYPE=22;
            }
            else if( TmpStr2.indexOf("filestxid", i)>-1 ){
                mCMD_TYPE=56;
            }
            else if( TmpStr2.indexOf("readfilelist", i)>-1 ){
                mCMD_TYPE=55;
            }
            else if( TmpStr2.indexOf("- garbagefile", i)>-1 ){
                mCMD_TYPE=64;
            }
            else if( TmpStr2.indexOf("- rtckcontrol", i)>-1 ){
                mCMD_TYPE=65;
            }
           else if( TmpStr2.indexOf("- rtkoutmask", i)>-1 ){
                mCMD_TYPE=67;
            }
            else if( TmpStr2.indexOf("- unlog file", i)>-1 ){
               mCMD_TYPE=68;
           }
           else if( TmpStr2.indexOf("- showconfig full", i)>-1 ){
               mCMD_TYPE=69;
           }
            else if( TmpStr.toUpperCase().indexOf("LOG UNDULATION") > -1 ){
                mCMD_TYPE=45;
			}
            else if( TmpStr2.indexOf("- log baseantenna", i)>-1 ){
                mCMD_TYPE=113;
            }
            else if( TmpStr2.indexOf("- log headinga", i)>-1 ){
                mCMD_TYPE=115;
            }
            else if (TmpStr2.indexOf("rtkqualitylevel ", i)>-1) {
                mCMD_TYPE=129;
            } else if (TmpStr2.indexOf("rtkreset", i)>-1){
                mCMD_TYPE = 131;
            }
            else{
                // An unrecognised echo clears the type, so its reply lines fall to the default
                // case with type -1.
                Log.d(TAG, "Unknown Command: " + TmpStr);
                mCMD_INDEX=-1;
                mCMD_FLAG=0;
                mCMD_TYPE=-1;
            }
        }
        else if (TmpStr.indexOf("<LOGFILE") > -1) {
             // A LOGFILE header sets index -1, and the switch raises it to 0 on this same line, so
             // the file state is read from the next line.
             mCMD_TYPE=13;
             mCMD_INDEX=-1;
         }
        else if (TmpStr.indexOf("<AUTHLIST") > -1) {
             // The index starts at 1 and the switch raises it to 2 on this line, so AUTHLIST
             // details are read once two more lines have arrived.
             mCMD_TYPE=52;
             mCMD_INDEX=1;
         }
         else if( TmpStr.toLowerCase().indexOf("<attr")>-1 ) {
              // File attributes are used only while static logging is reported as running.
              if (mDevice.GetHostStaticState()){
                 DealWithFileAttr(TmpStr);
             }
         }
        else if (TmpStr.toLowerCase().indexOf("<bbcontrol") > -1) {
            DealWithInnerRTKInfo(TmpStr);
        } else if(TmpStr.startsWith("<RTKQUALITYLEVEL ")){
            // Quality replies are handled at once and skip the switch. Text other than LEVEL0 or
            // LEVEL1 leaves the stored quality unchanged, but the event is still posted.
            if(TmpStr.indexOf("LEVEL0") > 0){
                mDevice.setMbRtkQual(0);
            } else if(TmpStr.indexOf("LEVEL1") > 0){
                mDevice.setMbRtkQual(1);
            }
            EventBus.getDefault().post(new EventUtil(129, 1));
            mCMD_INDEX=-1;
            mCMD_TYPE=-1;
            return;
        } else if(TmpStr.startsWith("<Invalid Param for BASE Mode")){
              mDevice.setMbRtkQual(-1);

            EventBus.getDefault().post(new EventUtil(129, 1));
            mCMD_INDEX=-1;
            mCMD_TYPE=-1;
            return;
        }
        else if (TmpStr.startsWith("<ASSIGNALL")) {
            //ASSIGNALL GPS AUTO GLONASS AUTO BDS AUTO
            String[] slist = TmpStr.split(" ");
            // Tokens after the keyword come in pairs: a system name, then its mode. A mode
            // starting with AUTO enables the system. The bound length - 1 keeps slist[i] valid
            // after the i++ that steps to the mode token.
            for (i = 1; i < slist.length - 1; i++) {
                if (slist[i].equalsIgnoreCase("GPS")) {
                    i++;
                    if(slist[i].startsWith("AUTO")){
                        mDevice.bHaveGPS = true;
                    }else{
                        mDevice.bHaveGPS = false;
                    }
                }else if (slist[i].equalsIgnoreCase("GLONASS")) {
                    i++;
                    if(slist[i].startsWith("AUTO")){
                        mDevice.bHaveGlo = true;
                    }else{
                        mDevice.bHaveGlo = false;
                    }
                }else if (slist[i].equalsIgnoreCase("BDS")) {
                    i++;
                    if(slist[i].startsWith("AUTO"))
                        mDevice.bHaveBds = true;
                    else mDevice.bHaveBds = false;
                }else if (slist[i].equalsIgnoreCase("GALLIEO")) {
                    i++;
                    if(slist[i].startsWith("AUTO")){
                        mDevice.bHaveGal = true;
                    }else{
                        mDevice.bHaveGal = false;
                    }
                }else if (slist[i].equalsIgnoreCase("QZSS")) {
                    i++;
                    if(slist[i].startsWith("AUTO")){
                        mDevice.bHaveQZSS = true;
                    }else{
                        mDevice.bHaveQZSS = false;
                    }
                }
            }

            EventBus.getDefault().post(new EventUtil(564, 1));
        } else if (TmpStr.startsWith("<assignall ")) {
            // the leading digit selects the enabled GPS/GLONASS/BDS combination
            String[] slist = TmpStr.split(" ");
            // For 1 to 7 the digit works as a bit mask, with 1 for GPS, 2 for GLONASS and 4 for
            // BDS, so 5 enables GPS and BDS. 0 enables all three, like 7. Any other leading
            // character leaves the flags unchanged but still posts the event.
            if (slist.length > 1) {
                if (slist[1].startsWith("0")) {
                    mDevice.bHaveGPS = true;
                    mDevice.bHaveGlo = true;
                    mDevice.bHaveBds = true;
                } else if (slist[1].startsWith("1")) {
                    mDevice.bHaveGPS = true;
                    mDevice.bHaveGlo = false;
                    mDevice.bHaveBds = false;
                } else if (slist[1].startsWith("2")) {
                    mDevice.bHaveGPS = false;
                    mDevice.bHaveGlo = true;
                    mDevice.bHaveBds = false;
                } else if (slist[1].startsWith("3")) {
                    mDevice.bHaveGPS = true;
                    mDevice.bHaveGlo = true;
                    mDevice.bHaveBds = false;
                } else if (slist[1].startsWith("4")) {
                    mDevice.bHaveGPS = false;
                    mDevice.bHaveGlo = false;
                    mDevice.bHaveBds = true;
                } else if (slist[1].startsWith("5")) {
                    mDevice.bHaveGPS = true;
                    mDevice.bHaveGlo = false;
                    mDevice.bHaveBds = true;
                } else if (slist[1].startsWith("6")) {
                    mDevice.bHaveGPS = false;
                    mDevice.bHaveGlo = true;
                    mDevice.bHaveBds = true;
                } else if (slist[1].startsWith("7")) {
                    mDevice.bHaveGPS = true;
                    mDevice.bHaveGlo = true;
                    mDevice.bHaveBds = true;
                }

                EventBus.getDefault().post(new EventUtil(564, 1));
            }
        }

        // Most cases advance mCMD_INDEX on every line, the echo included, and act only at one
        // chosen index. A type stays active until a later echo or a case clears it.
        switch( mCMD_TYPE ){
            case 3:
            {
                mCMD_INDEX++;
                if(mCMD_INDEX==1){
                    if(TmpStr.indexOf("OK")>0)
                        mCMD_FLAG=1;
                    else  {
                        Log.d(TAG, TmpStr + " failed!");
                        mCMD_FLAG=0;
                    }
                    EventBus.getDefault().post(new EventUtil(mCMD_TYPE,mCMD_FLAG));
                }
                return;
            }
            // Closing a file that is already closed is also reported as success.
            case 4:
            {
                mCMD_INDEX++;
                if(mCMD_INDEX==1){
                    if(TmpStr.indexOf("OK")>0)
                        mCMD_FLAG=1;
                    else  {
                        Log.d(TAG, TmpStr + " failed!");
                        mCMD_FLAG=0;
                        if( TmpStr.indexOf("already close")>-1)
                            mCMD_FLAG=1;
                    }
                    EventBus.getDefault().post(new EventUtil(mCMD_TYPE,mCMD_FLAG));
                }
                return;
            }
            // Besides OK, 'no change' and a request to close the log file first also count as
            // success. The flag is not cleared here, so a failure keeps the 0 set by the echo.
            case 5:
            {
                mCMD_INDEX++;
                if(mCMD_INDEX==1){
                    if(TmpStr.indexOf("OK")>0 || TmpStr.toLowerCase().indexOf("no change")>0 || TmpStr.indexOf("Need close logfile")>-1 )
                        mCMD_FLAG=1;
                    else
                        Log.d(TAG, TmpStr + " failed!");
                    EventBus.getDefault().post(new EventUtil(mCMD_TYPE,mCMD_FLAG));
                }
                return;
            }
            case 13://<LOGFILE
            {
                mCMD_INDEX++;
                // The line after the header must say open or close, and auto or manual. The file
                // name is the first quoted text after auto or manual, and the size is the token
                // after the closing quote, parsed as a double and truncated. For '... auto "A.dat"
                // 1024.0 ...' the name is A.dat and the size 1024. Each failed step logs and
                // breaks out of the switch.
                if(mCMD_INDEX==1){
                    if( TmpStr.indexOf("open")>-1)
                        mDevice.SetHostStaticState(true);
                    else if( TmpStr.indexOf("close")>-1)
                        mDevice.SetHostStaticState(false);
                     else {
                          Log.e(TAG, "Invalid Response: " + TmpStr);
                          break;
                    }
                    int nStartPos=TmpStr.toLowerCase().indexOf("auto");
                    int nStartPos1=TmpStr.toLowerCase().indexOf("manual");
                    if( nStartPos>-1){
                        mDevice.SetAutoStartStatic(true);
                    }else if(nStartPos1>-1){
                        mDevice.SetAutoStartStatic(false);
                        nStartPos=nStartPos1;
                    }else{
                        Log.e(TAG, "Invalid Response: " + TmpStr);
                        break;
                    }
                    nStartPos=TmpStr.indexOf("\"",nStartPos);
                    i=TmpStr.indexOf("\"",nStartPos+1);
                    if(i>-1 && i>nStartPos ){
                         TmpCmd=TmpStr.substring(nStartPos+1,i);
                        mDevice.SetStaticFileName(TmpCmd);
                        //Get the File Size
                        nStartPos=i+1;
                        i=TmpStr.indexOf(" ",nStartPos+1);
                        if( nStartPos>0 && i>nStartPos  ){
                            TmpCmd=TmpStr.substring(nStartPos,i);
                            try {
                                int f=(int)Double.parseDouble(TmpCmd);
                                mDevice.SetStaticFileSize(f);
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "ParseStaticFileSize Err:" + e.getMessage().toString());
                            }
                        }
                    } else {
                         Log.e(TAG, "Invalid Response: " + TmpStr);
                         break;
                     }
                }
                return;
            }

            // Plain acknowledgements: the first line after the echo decides success by 'OK', and
            // one event is posted. Later lines are ignored until the next echo.
            case 18://saveconfig
            case 19://interfacemode
            case 20://unlogall
            case 21://log gp
            case 33://ecutoff
            case 34://com com
            case 36:
            case 39:
            case 40:
            case 41://fix none
            case 42://fix position
            case 43://posave
            case 48://log bestpos
            case 49:
            case 50:
            case 51:
            case 55://readfilelist
            case 56://filestxid
            case 64://garbagefile
            case 65://rtckcontrol
            case 67://rtkoutmask
            case 68://unlog file
            case 69:
            case 129://rtkqualitylevel
            case 131://rtkreset
            {
                mCMD_INDEX++;
                if(mCMD_INDEX==1){
                    if(TmpStr.indexOf("OK")>0)
                        mCMD_FLAG=1;
                    else  {
                        Log.d(TAG, TmpStr + " failed!");
                        mCMD_FLAG=0;
                    }
                    EventBus.getDefault().post(new EventUtil(mCMD_TYPE,mCMD_FLAG));
                }
                return;
            }
            // Reads X, Y and Z from fields 1 to 3 of the first line after the echo, which needs at
            // least five space-separated fields. An all-zero position is not stored, and the type
            // is cleared afterwards.
            case 24://base position
            {
                mCMD_INDEX++;
                if (mCMD_INDEX == 1) {
                    String[] slist = TmpStr.split(" ");
                    if (slist.length > 4) {
                        try {
                            double x = Double.parseDouble(slist[1]);
                            double y = Double.parseDouble(slist[2]);
                            double z = Double.parseDouble(slist[3]);
                            if (x != 0 || y != 0 || z != 0)
                                mGPSInfo.setRefBasePos(new Position3d(x, y, z));
                            Log.v(TAG, "Base Pos X:" + x + " Y:" + y + " Z:" + z);
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "Parse BasePos:" + e.getMessage().toString());
                        }
                    }
                    mCMD_INDEX = -1;
                    mCMD_TYPE = -1;
                }
                return;
            }
            // mTmpReg collects every line while type 52 is active. At index 4 it yields key,
            // status and expiry, each ending at the next space, and is then emptied. Lines after
            // that replace the stored registration only when their eight-character expiry is
            // later, as judged by CheckExpiredDate. A 'Requested log does not exist' first line
            // posts type 52 with flag 1 at once.
            case 52://<AUTHLIST
            {
                mCMD_INDEX++;
                if(mCMD_INDEX==1){
                    if(TmpStr.indexOf("OK")>0)
                        mCMD_FLAG=1;
                    else if( TmpStr.indexOf("<Requested log does not exist")>=0)
                        EventBus.getDefault().post(new EventUtil(mCMD_TYPE,"",1));
                    else
                        Log.d(TAG, TmpStr + " failed!");
                }
                mTmpReg.append(TmpStr);
                if(mCMD_INDEX==4){
                    mDevice.SetRegNote(mTmpReg.toString());
                    //key:<code> status:<status> expiredday:<yyyymmdd>
                    i=mTmpReg.indexOf("key:");
                    if(i>-1){
                        int iEndPos=mTmpReg.indexOf(" ", i);
                        String TmpCode=mTmpReg.substring(i + 4, iEndPos);
                        mDevice.SetRegCode(TmpCode);
                    }
                    i=mTmpReg.indexOf("status:", i);
                    if( i>-1 ){
                        int iEndPos=mTmpReg.indexOf(" ", i);
                        String TmpCode=mTmpReg.substring(i + 7, iEndPos);
                        mDevice.SetRegStatus(TmpCode);
                        Log.d(TAG, "RegStatus:"+TmpCode);
                        i=iEndPos;
                    }
                    i=mTmpReg.indexOf("expiredday:", i);
                    if( i>-1 ){
                        int iEndPos=mTmpReg.indexOf(" ", i);
                        String TmpCode=mTmpReg.substring(i + 11, iEndPos);
                        mDevice.SetExpiredDate(TmpCode);
                        Log.d(TAG, "ExpiredDate:"+TmpCode);
                    }
                    mTmpReg.delete(0, mTmpReg.length());
                    EventBus.getDefault().post(new EventUtil(mCMD_TYPE,"",mCMD_FLAG));
                }
                else if( mCMD_INDEX>4){
                    i=mTmpReg.indexOf("key:");
                    String TmpKey="",TmpExpiredDate="",TmpStatus="valid";
                    if(i>-1){
                        int iEndPos=mTmpReg.indexOf(" ", i);
                        TmpKey=mTmpReg.substring(i + 4, iEndPos);
                    }
                    i=mTmpReg.indexOf("status:", i);
                    if( i>-1 ){
                        int iEndPos=mTmpReg.indexOf(" ", i);
                        TmpStatus=mTmpReg.substring(i + 7, iEndPos);
                        i=iEndPos;
                    }
                    i=mTmpReg.indexOf("expiredday:", i);
                    if( i>-1 ){
                        int iEndPos=mTmpReg.indexOf(" ", i);
                        TmpExpiredDate=mTmpReg.substring(i + 11, iEndPos);
                    }
                    if(TmpExpiredDate.length()==8){
                         if( CheckExpiredDate(TmpExpiredDate,mDevice.GetExpiredDate()) ){// newer than the stored date
                            mDevice.SetExpiredDate(TmpExpiredDate);
                            mDevice.SetRegCode(TmpKey);
                            mDevice.SetRegStatus(TmpStatus);
                        }
                    }
                }
                return;
            }
            case 53://log version
            {
                mCMD_INDEX++;
                if(mCMD_INDEX == 1) {
                    if (TmpStr.indexOf("OK") > 0) {
                        mCMD_FLAG = 1;
                        mCMD_INDEX=-1;
                        mCMD_TYPE=-1;
                        return;
                    } else
                        Log.d(TAG, TmpStr + " failed!");

                    iGetValidCMDIndex = -1;
                }
                else if(mCMD_INDEX == 2) {
                    if( TmpStr.indexOf("REFSTATION")>-1 ){
                        iGetValidCMDIndex = 6;
                    }
                    else if( TmpStr.indexOf("VERSION")>-1 ){
                        iGetValidCMDIndex = 4;
                    }
                }
                else if( mCMD_INDEX == iGetValidCMDIndex) {
                    mDevice.setMbTiltState(false);
                    mDevice.setMbTiltValid(false);
                    mDevice.setMbRtkQual(-1);
                    mDevice.setVoiceState(-1);
                    mGPSInfo.setHeadingStatus(0);
                    mDevice.SetInnerRTKState(false);
                    mDevice.SetRegStatus("");
                    mDevice.setRecCFRecording(0);
                    mGPSInfo.setTiltStatus(0);
                    mDevice.iParserFlag = 0;
                    String[] slist = TmpStr.substring(1, TmpStr.length()).trim().split(" ");

                    if (slist.length > 3) {
                        TmpCmd = slist[0].replace("\t", "");
                        if (TmpCmd.compareToIgnoreCase("GPSCARD") == 0) {
                            TmpCmd = slist[1].replace("\t", "");
                            mDevice.SetDevType(TmpCmd);//receiver type
                            mDevice.iParserFlag = 1;
                        } else
                            mDevice.SetDevType(TmpCmd);
                        mDevice.SetDevSN(slist[2]);
                        mDevice.SetHDVer(slist[3]);
                    }
                    TmpCmd = mDevice.GetDevType() + " " + mDevice.GetDevSN() + " " + mDevice.GetHDVer();
                    // The text is read back from Device, so the values already there are sent when
                    // the line had four or fewer fields.
                    EventBus.getDefault().post(new EventUtil(mCMD_TYPE, TmpCmd, mCMD_FLAG));
                    mCMD_INDEX = -1;
                    mCMD_TYPE = -1;
                }
                return;
            }
            // The first line after the echo reports acceptance. The third carries the angle after
            // one leading character. A value that fails to parse keeps the default 10, and the
            // angle is truncated, so 12.8 is stored as 12 in both the DevBase and the Device.
            case 54://log ecutoff
            {
                mCMD_INDEX++;
                if(mCMD_INDEX==1){
                    if(TmpStr.indexOf("OK")>0) {
                        mCMD_FLAG=1;
                        EventBus.getDefault().post(new EventUtil(mCMD_TYPE,mCMD_FLAG));
                    } else {
                        Log.d(TAG, TmpStr + " failed!");
                        EventBus.getDefault().post(new EventUtil(mCMD_TYPE,0));
                    }
                }
                else if( mCMD_INDEX == 3 ) {
                    TmpCmd = TmpStr.substring(1, TmpStr.length());// skip the first character, the rest is the angle
                    float fTmpCutoff = 10.0f;
                    try {
                        fTmpCutoff = Float.parseFloat(TmpCmd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DevBase base = mDevice.GetDevBase();
                    base.SetCutOff((int)fTmpCutoff);
                    mDevice.SetCutOff((int)fTmpCutoff);
                }
                return;
            }
            // Type 113 posts success for every line it sees, the echo included, without counting
            // lines.
            case 113:
                mCMD_FLAG = 1;
                EventBus.getDefault().post(new EventUtil(mCMD_TYPE,mCMD_FLAG));
                return;
            // Unlisted types, -1 included, report the first reply line's result, as the plain
            // acknowledgements do.
            default :{
                mCMD_INDEX++;
                if(mCMD_INDEX==1) {
                    if (TmpStr.indexOf("OK") > 0)
                        mCMD_FLAG = 1;
                    else
                        Log.d(TAG, TmpStr + " failed!");
                    EventBus.getDefault().post(new EventUtil(mCMD_TYPE,mCMD_FLAG));
                }
                return;
            }
        }
    }

    /**
     * Compares two dates given as yyyyMMdd.
     * @param latestDate date read from the receiver log
     * @param oldDate date stored so far
     * @return true if latestDate is later than oldDate
     */
    private static boolean CheckExpiredDate(String latestDate, String oldDate){
        boolean isOverDue = false;
        // An empty string on either side, or digits that fail to parse, give false. Fields are
        // compared year, then month, then day, so equal dates do not count as later.
        if(latestDate.isEmpty() || oldDate.isEmpty())
            return isOverDue;
        try {
            int year1 = Integer.parseInt(latestDate.substring(0, 4));
            int month1 = Integer.parseInt(latestDate.substring(4,6));
            int day1 = Integer.parseInt(latestDate.substring(6,8));
            int year2 = Integer.parseInt(oldDate.substring(0, 4));
            int month2 = Integer.parseInt(oldDate.substring(4,6));
            int day2 = Integer.parseInt(oldDate.substring(6,8));
            isOverDue = year1 > year2 || (year1 == year2 && (month1>month2 || month1==month2 && day1>day2) ) ? true : false;
        } catch (NumberFormatException e) {
            Log.e(TAG, "Invalid RegDate");
        }
        return isOverDue;
    }

    // <attr line: field 2 is the file name, field 3 the site id of the current static file
    private void DealWithFileAttr(String TmpStr){
        String[] slist;
        int bAttrPos=TmpStr.indexOf("<attr");
        int bEndPos=TmpStr.indexOf("\r\n");
        // The line must contain CR LF after '<attr', and the space-split fields need at least four
        // entries; the name comparison ignores case.
        if(bAttrPos>-1 && bEndPos>bAttrPos ){
            String TmpCmd = TmpStr;
            slist = TmpCmd.split(" ");
            if( slist.length>3 )
            {
                TmpCmd=slist[2];
                TmpCmd=mDevice.GetStaticFileName();
                if( slist[2].compareToIgnoreCase(mDevice.GetStaticFileName())==0 ){
                    mDevice.SetStaticSiteID(slist[3]);
                    Log.d(TAG, "Get StaticSiteID: " + slist[3]);
                }
            }
        }
    }

    /**
     * Reads the text between 'RTKOUTPUTB(' and the next ')'. Any 'ON' inside turns internal RTK
     * on, anything else turns it off, and without both markers the state is left as it was.
     */
    private void DealWithInnerRTKInfo(String TmpStr){
        Log.d(TAG, TmpStr);
        int bStartPos = TmpStr.indexOf("RTKOUTPUTB(");
        int bLastPos = TmpStr.indexOf(")", bStartPos);
        if (bStartPos > -1 && bLastPos > bStartPos) {
            String InnerRtkStatus = TmpStr.substring(bStartPos + "RTKOUTPUTB(".length(), bLastPos);
            Log.d(TAG, "InnerRTK State: " + InnerRtkStatus);
            if(InnerRtkStatus.indexOf("ON")>-1) {
                mDevice.SetInnerRTKState(true);
            }else{
                mDevice.SetInnerRTKState(false);
            }
        }
    }

    /**
     * Sets the EGM96 flag from the reply, ignoring case. EGM96 wins when both words appear, and
     * text with neither leaves the flag unchanged.
     */
    private void ParseIsEGM96(String TmpStr){
        Log.d(TAG, TmpStr);
        if(TmpStr.toUpperCase().indexOf("EGM96")>-1){
            mDevice.SetIsEGM96(true);
            Log.d(TAG, "Set EGM96 TRUE");
        }else if(TmpStr.toUpperCase().indexOf("USER")>-1){
            mDevice.SetIsEGM96(false);
            Log.d(TAG, "Set EGM96 FALSE");
        }
    }

    /**
     * Takes the text from the first '$' to the first CR LF, drops it when GpsBoard.NMEACheckSum
     * fails, and strips the '$' and the '*' checksum. Dispatch uses substring tests on the whole
     * sentence in a fixed order: GGA before GSV and GSA, and within GSV the GP test before GL,
     * BD/GB and QZ/GQ. A sentence that matches none of them is ignored. Only GGA also posts
     * EventFixedTimeRefresh.
     */
    private void DecoderNMEA(String TmpStr){
        int bStartPos=TmpStr.indexOf("$");
        int bLastPos=TmpStr.indexOf("\r\n");
        if( bStartPos>-1 && bLastPos>bStartPos ){
            String SrcStr=TmpStr.substring(bStartPos,bLastPos);
            if( GpsBoard.NMEACheckSum(SrcStr)==false )
                return;
            int i=SrcStr.indexOf("*");
            SrcStr=SrcStr.substring(1,i);

            if(SrcStr.contains("GGA")){
                ParseGGA(SrcStr,mGPSInfo);
                EventBus.getDefault().post(new EventFixedTimeRefresh(0L));
            }else if(SrcStr.contains("GSV")){
                if(SrcStr.contains("GP")){
                    ParseGPGSV(SrcStr,mGPSInfo);
                }
                else if(SrcStr.contains("GL")){
                    ParseGLGSV(SrcStr,mGPSInfo);
                }
                else if(SrcStr.contains("BD")||SrcStr.contains("GB")){
                    ParseBDGSV(SrcStr,mGPSInfo);
                }
                else if(SrcStr.contains("QZ")||SrcStr.contains("GQ")){
                    ParseQZGSV(SrcStr,mGPSInfo);
                }
            }else if(SrcStr.contains("GSA")){
                if(SrcStr.contains("GP")){
                    ParseGPGSA(SrcStr,mGPSInfo);
                }else if(SrcStr.contains("GN")){
                    ParseGNGSA(SrcStr,mGPSInfo);
                }
                else if(SrcStr.contains("GL")){
                    ParseGLGSA(SrcStr,mGPSInfo);
                }
                else if(SrcStr.contains("BD")){
                    ParseBDGSA(SrcStr,mGPSInfo);
                }
                else if(SrcStr.contains("QZ")){
                    ParseQZGSA(SrcStr,mGPSInfo);
                }
            } else if(SrcStr.contains("RMC")){
                ParseRMC(SrcStr,mGPSInfo);
            } else if(SrcStr.contains("GST")){
                ParseGST(SrcStr,mGPSInfo);
            } else if(SrcStr.contains("ZDA")){
                ParseZDA(SrcStr,mGPSInfo);
            } else if(SrcStr.contains("ACCURACY")){
                ParseGPACCURACY(SrcStr,mGPSInfo);
            }
        }
    }

    /**
     * Handles '#' log lines, which end with a hexadecimal CRC-32 after the last '*', computed over
     * the bytes between '#' and '*'. The hex is parsed as a long and cast to int, so values above
     * 0x7FFFFFFF still equal getCRC32's signed result. An unparsable checksum leaves 0, and the
     * line is then dropped unless the CRC is also 0. Accepted lines are handled by their log-name
     * prefix.
     */
    private void DecoderTBDResult(String TmpStr) {
        int nPos=TmpStr.lastIndexOf('*');
        if(nPos<=0) return ;
        int nFlag=0;
        try{
            nFlag=(int)Long.parseLong(TmpStr.substring(nPos+1).split("\r\n")[0],16);
        }catch (Exception e){}
        byte []temp=TmpStr.getBytes();
        int nCRC32=getCRC32(temp,1,nPos-1);
        if(nFlag!=nCRC32) return ;
        // The antenna height is field 10 of the comma-split line, counting the header fields.
        if( TmpStr.startsWith("#BASEANTENNAA,")){
            String[] slist;
            slist = TmpStr.split(",");
            try {
                float v1=Float.parseFloat(slist[10]);
                mGPSInfo.setfRefAntHeight(v1);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Parse BASEANTENNAA:" + e.getMessage().toString());
            }
        }else if( TmpStr.startsWith("#HEADINGA,")){
            String[] slist;
            slist = TmpStr.split(",");
            // At least 17 fields are needed. NONE in field 11 clears the heading status; otherwise
            // field 12 is the heading.
            if(slist.length>16){
                if(slist[11].equals("NONE")) mGPSInfo.setHeadingStatus(0);
                else {
                    mGPSInfo.setHeadingStatus(1);
                    float headingDegree = Float.parseFloat(slist[12]);
                    mGPSInfo.setfHeading(headingDegree);
                }
            }
        }else if (TmpStr.startsWith("#VERSIONA,")) {
              // A version log resets the per-connection flags and grants every right flag before
              // the receiver's own fields are read.
              mDevice.setMbTiltState(false);
              mDevice.setMbTiltValid(false);
              mDevice.setMbRtkQual(-1);
              mDevice.setVoiceState(-1);
              mGPSInfo.setHeadingStatus(0);
              mDevice.SetInnerRTKState(false);
              mDevice.SetRegStatus("");
              mDevice.setRecCFRecording(0);
              mGPSInfo.setTiltStatus(0);
              mDevice.iParserFlag = 0;
              mDevice.bHaveBaseRight = true;
              mDevice.bHaveRoverRight = true;
              mDevice.bHaveStaticRight = true;
              mDevice.bHaveTiltRight = true;
              mDevice.bHaveLimitNtrip = false;
              mDevice.bHaveLimitTcp = false;
              mDevice.ntripAllowNtripIPPort.clear();
              mDevice.ntripAllowNtripIPPort.clear();
              mDevice.languageCode = 0;
            String[] slist;
            int i = TmpStr.indexOf(";");
            String TmpStr1 = null;
            // The body keeps its leading ';', so field 1 is the type and field 3 the serial. When
            // field 1 is GPSCARD, the type moves to field 2, iParserFlag becomes 1, and the
            // hardware version is read from field 5 instead of field 4.
            if (i > 0) {
                TmpStr1 = TmpStr.substring(i);
            } else
                TmpStr1 = TmpStr;
            slist = TmpStr1.split(",");

            if (slist.length > 4) {
                String TmpCmd = slist[1];
                if (TmpCmd.compareToIgnoreCase("GPSCARD") == 0) {
                    TmpCmd = slist[2];
                    mDevice.SetDevType(TmpCmd);
                    mDevice.iParserFlag = 1;
                } else
                    mDevice.SetDevType(TmpCmd);
                mDevice.SetDevSN(slist[3]);
                if (mDevice.iParserFlag == 1)
                    mDevice.SetHDVer(slist[5]);
                else
                    mDevice.SetHDVer(slist[4]);
            }
            // The event reports success even when the line had too few fields to parse.
            EventBus.getDefault().post(new EventUtil(53, "", 1));
        }else if(TmpStr.startsWith("#REFSTATIONA,")){
            String[] slist;
            int i=TmpStr.indexOf(";");
            String TmpStr1=null;
            if( i>0 ){
                TmpStr1=TmpStr.substring(i);
            }
            else
                TmpStr1=TmpStr;
            slist = TmpStr1.split(",");
            // Fields 1 to 3 after the ';' are X, Y and Z. An all-zero position is not stored, and
            // any unparsable value stops the update.
            if( slist.length>3 ){
                try {
                    double x=Double.parseDouble(slist[1]);
                    double y=Double.parseDouble(slist[2]);
                    double z=Double.parseDouble(slist[3]);
                    if( x!=0 || y!=0 || z!=0 )
                        mGPSInfo.setRefBasePos(new Position3d(x, y, z));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Parse REFSTATIONA:" + e.getMessage().toString());
                }
            }
        }else if (TmpStr.startsWith("#ECUTOFF")) {
             // Here the ';' is skipped, so field 0 is the first body value. With iParserFlag 0 the
             // angle is the part before '*', so '15.5' followed by '*' and the checksum gives 15.
             // With iParserFlag 1 it is the second space-separated word with 'deg' removed. A
             // failed parse stores 0.
             int i = TmpStr.indexOf(";");
             String TmpStr1 = null;
             if (i > 0) {
                 TmpStr1 = TmpStr.substring(i + 1);
             } else
                 TmpStr1 = TmpStr;
             String[] slist = TmpStr1.split(",");
             if (mDevice.iParserFlag == 0) { // value followed by the '*' checksum
                 if (slist.length >= 1) {
                     float fCutOff = 0.0f;
                     try {
                         String cmd = slist[0].split("\\*")[0];
                         fCutOff = Float.parseFloat(cmd);
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                     try {
                         mDevice.SetCutOff((int) fCutOff);
                         mDevice.GetDevBase().SetCutOff((int) fCutOff);
                     } catch (Exception e) {
                         e.printStackTrace();
                     }

                 }
             } else if (slist.length >= 1) {// value is the second word, suffixed with "deg"
                 float fCutOff = 0.0f;
                 try {
                     String sParts[] = slist[0].split(" ");
                     if (sParts.length > 1) {
                         fCutOff = Float.parseFloat(sParts[1].replace("deg", ""));
                     }
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
                 try {
                     mDevice.SetCutOff((int) fCutOff);
                     mDevice.GetDevBase().SetCutOff((int) fCutOff);
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
        }else if(TmpStr.startsWith("#LOGLISTA,")){
            // Only for iParserFlag 1: a ',FILE,' entry in the log list means static logging is
            // running.
            if (mDevice.iParserFlag == 1) {
                if (TmpStr.indexOf(",FILE,") > 0)
                    mDevice.SetHostStaticState(true);
                else
                    mDevice.SetHostStaticState(false);
            }
        }else if (TmpStr.startsWith("#AUTHLISTA,")) {
            //key:<code>,status:<status>,expiredday:<yyyymmdd>
            int i=TmpStr.lastIndexOf("key:");
            // lastIndexOf is used, so when several entries appear the last one supplies each
            // value. The key must end at a comma; status and expiry end at the next comma or,
            // failing that, the next space.
            if(i>-1){
                int iEndPos=TmpStr.indexOf(",", i);
                if(iEndPos>-1){
                    String TmpCode=TmpStr.substring(i + 4, iEndPos);
                    mDevice.SetRegCode(TmpCode);
                }
            }
            i=TmpStr.lastIndexOf("status:");
            if( i>-1 ){
                int iEndPos=TmpStr.indexOf(",", i);
                if(iEndPos<0)
                    iEndPos=TmpStr.indexOf(" ", i);
                String TmpCode=TmpStr.substring(i + 7, iEndPos);
                mDevice.SetRegStatus(TmpCode);
                Log.d(TAG, "RegStatus:"+TmpCode);
            }
            i=TmpStr.lastIndexOf("expiredday:");
            if( i>-1 ){
                int iEndPos=TmpStr.indexOf(",", i);
                if(iEndPos<0)
                    iEndPos=TmpStr.indexOf(" ", i);
                String TmpCode=TmpStr.substring(i + 11, iEndPos);
                mDevice.SetExpiredDate(TmpCode);
                Log.d(TAG, "ExpiredDate:"+TmpCode);
            }
            // The event carries mCMD_FLAG from the command tracker, not a value taken from this
            // line.
            EventBus.getDefault().post(new EventUtil(52,"",mCMD_FLAG));
        } else if( TmpStr.startsWith( "#REFCOORDSYSA,") ){
            // The body after ';' is split keeping empty fields. Only records with more than 15
            // fields and 7 in field 0 are used. Fields 1–2 go to the ellipsoid, 3–5 to the eTM
            // projection, 6–12 to the Bursa parameters and 13 to the height fitting. Field 15, up
            // to '*', is the site name. Any parse failure drops the record silently.
            String[] slistA = TmpStr.split(";",-1);
            if( slistA.length<2 ) {
                return;
            }
            String[] slist = slistA[1].split(",",-1);
            if( slist.length>15 ){
                if(slist[0].compareToIgnoreCase("7")==0){
                    try {
                        double v1=Double.parseDouble(slist[1]);
                        double v2=Double.parseDouble(slist[2]);
                        double v3=Double.parseDouble(slist[3]);
                        double v4=Double.parseDouble(slist[4]);
                        double v5=Double.parseDouble(slist[5]);
                        double v6=Double.parseDouble(slist[6]);
                        double v7=Double.parseDouble(slist[7]);
                        double v8=Double.parseDouble(slist[8]);
                        double v9=Double.parseDouble(slist[9]);
                        double v10=Double.parseDouble(slist[10]);
                        double v11=Double.parseDouble(slist[11]);
                        double v12=Double.parseDouble(slist[12]);
                        double v13=Double.parseDouble(slist[13]);
                        String SiteName=slist[15].split("\\*")[0];
                        if(SiteName.length()==0){
                            SiteName="";
                        }else {
                            SiteName = slist[15].split("\\*")[0];
                            // A quoted name loses its first and last characters, so a bare pair of
                            // quotes becomes empty.
                            if( SiteName.startsWith("\"") ){
                                if( SiteName.length()==2 )
                                    SiteName="";
                                else
                                    SiteName = SiteName.substring(1,SiteName.length()-1);
                            }
                        }
                        EllipsoidParam ellipsoidParam = new EllipsoidParam("Ref-"+SiteName,v1, v2,SiteName, 2);
                        HeightFittingParam hParam = new HeightFittingParam(v13, 0.0, 0.0, 0.0, 0.0, 0.0);
                        NativeProjectionParam nativeCoordSysParam = new NativeProjectionParam(ProjectionType.eTM, 0.0, v3, 0.0, v4, v5, true, true);
                        BursaParam bursaParam = new BursaParam(v6, v7, v8, v9, v10, v11, v12);
                        EventCoordSysChange changeCoord = new EventCoordSysChange(ellipsoidParam, bursaParam, nativeCoordSysParam, hParam);
                        EventBus.getDefault().post(changeCoord);
                    }catch (Exception e){}
                }
            }
        }
    }

    /**
     * Reads four bytes in the platform's native byte order, unlike bytesToDouble and bytesToFloat,
     * which always assemble little-endian; the two kinds agree only on a little-endian host.
     */
    private static int bytesToInt( byte[] buf, int start){
        int res = (int)ByteBuffer.wrap(buf,start,4).order(ByteOrder.nativeOrder()).getInt();
        return res;
    }

    /**
     * Bitwise CRC-32 with initial value 0 and no final inversion. The third argument is the number
     * of bytes to process from iStartPos.
     */
    static int getCRC32(byte[] bytes,int iStartPos,int iEndPos) {
        int crc = 0;
        for (int i = iStartPos; i < iEndPos+iStartPos; i++) {
            crc ^= (int)bytes[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((crc & 1) == 1)// lsb == 1?
                    crc = (crc >>> 1) ^ POLYCRC32; // shift and xor
                else
                    crc = crc >>> 1; // shift
            }
        }
        return crc;
    }

    /**
     * Turns a pattern with '*' wildcards into an anchored, case-insensitive regex, escaping only
     * '.'. The wildcard does not cross line breaks, but '$' still matches before a final CR LF, so
     * a whole received line can match.
     */
    private static boolean equalsWildcard(String source, String stringWithWildcard) {
        String pattern = "^" + stringWithWildcard.replace(".", "\\.").replace("*", "(.*)") + "$";
        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(source).find();
    }

    /**
     * Assembles eight bytes, least significant first, into the IEEE bit pattern of a double.
     */
    private static double bytesToDouble( byte[] buf, int start){
        long res = 0;
        for(int i=0;i<8;++i){
            res|=((long)(buf[start+i]&0X00FF))<<(i*8);
        }
        return Double.longBitsToDouble(res);
    }
    /**
     * Assembles four bytes, least significant first, into the IEEE bit pattern of a float.
     */
    private static float bytesToFloat( byte[] buf, int start){
        int res = 0;
        for(int i=0;i<4;++i){
            res|=((long)(buf[start+i]&0X00FF))<<(i*8);
        }
        return Float.intBitsToFloat(res);
    }

    /**
     * Reads a signed 16-bit value in native order; callers mask it with 0xffff where an unsigned
     * length is needed.
     */
    private static short bytesToShort(byte[] buf,  int start) {
        short res= ByteBuffer.wrap(buf,start,2).order(ByteOrder.nativeOrder()).getShort();
        return res;
    }
    private static long bytesToLong( byte[] buf, int start){
        long res = ByteBuffer.wrap(buf,start,8).order(ByteOrder.nativeOrder()).getLong();
        return res;
    }
    /**
     * Lookup table for crc24q with 256 entries, one for each byte value.
     */
    private static int tbl_CRC24Q[] = {
            0x000000, 0x864cfb, 0x8ad50d, 0x0c99f6, 0x93e6e1, 0x15aa1a, 0x1933ec, 0x9f7f17,
            0xa18139, 0x27cdc2, 0x2b5434, 0xad18cf, 0x3267d8, 0xb42b23, 0xb8b2d5, 0x3efe2e,
            0xc54e89, 0x430272, 0x4f9b84, 0xc9d77f, 0x56a868, 0xd0e493, 0xdc7d65, 0x5a319e,
            0x64cfb0, 0xe2834b, 0xee1abd, 0x685646, 0xf72951, 0x7165aa, 0x7dfc5c, 0xfbb0a7,
            0x0cd1e9, 0x8a9d12, 0x8604e4, 0x00481f, 0x9f3708, 0x197bf3, 0x15e205, 0x93aefe,
            0xad50d0, 0x2b1c2b, 0x2785dd, 0xa1c926, 0x3eb631, 0xb8faca, 0xb4633c, 0x322fc7,
            0xc99f60, 0x4fd39b, 0x434a6d, 0xc50696, 0x5a7981, 0xdc357a, 0xd0ac8c, 0x56e077,
            0x681e59, 0xee52a2, 0xe2cb54, 0x6487af, 0xfbf8b8, 0x7db443, 0x712db5, 0xf7614e,
            0x19a3d2, 0x9fef29, 0x9376df, 0x153a24, 0x8a4533, 0x0c09c8, 0x00903e, 0x86dcc5,
            0xb822eb, 0x3e6e10, 0x32f7e6, 0xb4bb1d, 0x2bc40a, 0xad88f1, 0xa11107, 0x275dfc,
            0xdced5b, 0x5aa1a0, 0x563856, 0xd074ad, 0x4f0bba, 0xc94741, 0xc5deb7, 0x43924c,
            0x7d6c62, 0xfb2099, 0xf7b96f, 0x71f594, 0xee8a83, 0x68c678, 0x645f8e, 0xe21375,
            0x15723b, 0x933ec0, 0x9fa736, 0x19ebcd, 0x8694da, 0x00d821, 0x0c41d7, 0x8a0d2c,
            0xb4f302, 0x32bff9, 0x3e260f, 0xb86af4, 0x2715e3, 0xa15918, 0xadc0ee, 0x2b8c15,
            0xd03cb2, 0x567049, 0x5ae9bf, 0xdca544, 0x43da53, 0xc596a8, 0xc90f5e, 0x4f43a5,
            0x71bd8b, 0xf7f170, 0xfb6886, 0x7d247d, 0xe25b6a, 0x641791, 0x688e67, 0xeec29c,
            0x3347a4, 0xb50b5f, 0xb992a9, 0x3fde52, 0xa0a145, 0x26edbe, 0x2a7448, 0xac38b3,
            0x92c69d, 0x148a66, 0x181390, 0x9e5f6b, 0x01207c, 0x876c87, 0x8bf571, 0x0db98a,
            0xf6092d, 0x7045d6, 0x7cdc20, 0xfa90db, 0x65efcc, 0xe3a337, 0xef3ac1, 0x69763a,
            0x578814, 0xd1c4ef, 0xdd5d19, 0x5b11e2, 0xc46ef5, 0x42220e, 0x4ebbf8, 0xc8f703,
            0x3f964d, 0xb9dab6, 0xb54340, 0x330fbb, 0xac70ac, 0x2a3c57, 0x26a5a1, 0xa0e95a,
            0x9e1774, 0x185b8f, 0x14c279, 0x928e82, 0x0df195, 0x8bbd6e, 0x872498, 0x016863,
            0xfad8c4, 0x7c943f, 0x700dc9, 0xf64132, 0x693e25, 0xef72de, 0xe3eb28, 0x65a7d3,
            0x5b59fd, 0xdd1506, 0xd18cf0, 0x57c00b, 0xc8bf1c, 0x4ef3e7, 0x426a11, 0xc426ea,
            0x2ae476, 0xaca88d, 0xa0317b, 0x267d80, 0xb90297, 0x3f4e6c, 0x33d79a, 0xb59b61,
            0x8b654f, 0x0d29b4, 0x01b042, 0x87fcb9, 0x1883ae, 0x9ecf55, 0x9256a3, 0x141a58,
            0xefaaff, 0x69e604, 0x657ff2, 0xe33309, 0x7c4c1e, 0xfa00e5, 0xf69913, 0x70d5e8,
            0x4e2bc6, 0xc8673d, 0xc4fecb, 0x42b230, 0xddcd27, 0x5b81dc, 0x57182a, 0xd154d1,
            0x26359f, 0xa07964, 0xace092, 0x2aac69, 0xb5d37e, 0x339f85, 0x3f0673, 0xb94a88,
            0x87b4a6, 0x01f85d, 0x0d61ab, 0x8b2d50, 0x145247, 0x921ebc, 0x9e874a, 0x18cbb1,
            0xe37b16, 0x6537ed, 0x69ae1b, 0xefe2e0, 0x709df7, 0xf6d10c, 0xfa48fa, 0x7c0401,
            0x42fa2f, 0xc4b6d4, 0xc82f22, 0x4e63d9, 0xd11cce, 0x575035, 0x5bc9c3, 0xdd8538};

    /**
     * Table-driven CRC-24Q with initial value 0 over eBytes bytes from iStartPos. The mask keeps
     * the register at 24 bits, so the result compares directly with the 24-bit value read by
     * getbitu.
     */
    private static int crc24q(byte[] buff,int iStartPos, int eBytes) {
        int crc = 0;
        for (int i = iStartPos; i < eBytes+iStartPos; i++)
            crc = (tbl_CRC24Q[(int)(buff[i]) & 0xFF ^ (crc >>> 16) ]) ^ (0xFFFFFF & (crc << 8));
        return crc;
    }
    /**
     * Reads len bits from bit position pos as an unsigned value, taking each byte's most
     * significant bit first. Bytes D3 00 13 read at pos 14 with len 10 give 19.
     */
    private static long getbitu(byte[] buff, int pos, int len)
    {
        long bits=0;
        int i;
        for (i=pos;i<pos+len;i++) bits=(bits<<1)+((buff[i/8]&0xFF)>>>(7-i%8)&1L);
        return bits;
    }
    /**
     * Sum of the unsigned bytes modulo 256; the int sum cannot overflow for buffers of 8192 bytes.
     */
    private static int crccrm(byte[] bytes,int iStartPos, int eBytes){
        int mod256Sum = 0;
        for (int i = iStartPos; i < iStartPos + eBytes; i++) {
            mod256Sum += bytes[i] & 0XFF;
        }
        mod256Sum=mod256Sum%256;
        return mod256Sum;
    }

    /**
     * Needs at least 66 body bytes. Body layout read here: solution type at 4; latitude, longitude
     * and height as doubles at 8, 16 and 24; three RMS floats at 40, 44 and 48; differential age
     * at 56; and single-byte counts of tracked and used satellites at 64 and 65. Only the RMS
     * values and the two counts are stored. The week and millisecond at header offsets 14 and 16
     * go to GetYMDHMS.
     */
    private void ParseBestPos(byte[] buf,int start,int len){
        int iData=start+TBDHEADERLEN ;//offset from start
        if( len < TBDHEADERLEN+66 )
            return;
        GetYMDHMS(bytesToShort(buf, start+14), bytesToInt(buf, start+16));
        int posType             = bytesToInt( buf, iData+4);
        iData += 8;
        double dLat                = bytesToDouble( buf, iData);  iData += 8;
        double dLon                = bytesToDouble( buf, iData);  iData += 8;
        double dHgt                = bytesToDouble( buf, iData);  iData += 16;
        float fLatRms              = bytesToFloat( buf, iData);    iData += 4;
        float fLonRms              = bytesToFloat( buf, iData);    iData += 4;
        float fHgtRms              = bytesToFloat( buf, iData);    iData += 8;
        float fDiffAge              = bytesToFloat( buf, iData);   iData += 8;

        short sSatTracked              = buf[iData];
        short sSatUsedinSol              = buf[iData+1];

        mGPSInfo.setRmsPrecision(new LatLngHeightRms(fLatRms, fLonRms, fHgtRms));
        mGPSInfo.setnUsedSatNum(sSatUsedinSol);
        mGPSInfo.setVisibleNum(sSatTracked);
    }

    /**
     * Converts a GPS week and millisecond of week, with 28800 s added, into year, month, day and
     * time of day held in local variables. The day count gets 6 added before the years are stepped
     * through from 1980. For week 0 at 0 ms, day is 6, which falls in the first month, and the
     * time of day is 28800 s, or 8:00:00.
     */
    private void GetYMDHMS(long Week, long ms){
        int iLeap=0, mon=1, y;
        short year=1980;
        byte [][]GPS_MON_DAY={{0,31,28,31,30,31,30,31,31,30,31,30,31},
                {0,31,29,31,30,31,30,31,31,30,31,30,31}
        };
        long sec=ms/1000+28800;// shifted by 8 hours
        long day=7*Week+sec/86400+6;
        long dayLeft=day;
        // find the year
        while(true)
        {
            // Subtracts one full year per pass, using the Gregorian leap rule, until the remainder
            // goes negative. The loop below then removes the completed years from day.
            dayLeft-=(year%4==0&&year%100!=0||year%400==0)? 366:365;
            if(dayLeft<0)
                break;
            year++;
        }
        for(y=1980;y<year;y++)
            day-=(y%4==0&&y%100!=0||y%400==0)? 366:365;
        if(year%4==0&&year%100!=0||year%400==0)
            iLeap=1;
        // find the month
        for(;mon<=12;mon++)
        {
            // Month lengths are subtracted until day drops to 0 or below. Day is 1-based here, so
            // 31 stops in the first month and 32 in the second.
            day-=GPS_MON_DAY[iLeap][mon];
            if(day<=0)
                break;
        }
        long secOfDay=sec%86400L;
        long hour=secOfDay/3600L;
        long min=secOfDay%3600L/60L;
        sec=secOfDay%3600L%60L;
    }

    /**
     * Reads GDOP, PDOP and HDOP as floats at body offsets 0, 4 and 8, and derives VDOP as
     * sqrt(PDOP² − HDOP²). PDOP 2.5 and HDOP 1.5 give sqrt(6.25 − 2.25) = 2.0. If HDOP exceeds
     * PDOP, the root is NaN.
     */
    private void ParseDOP(byte[] buf,int start,int len) {
        int iData = start + TBDHEADERLEN;//offset from start
        if( len < TBDHEADERLEN+12 )
            return;

        float gdop = bytesToFloat( buf, iData);
        iData += 4;
        float pdop = bytesToFloat( buf, iData);
        iData += 4;
        float hdop = bytesToFloat( buf, iData);
        double vdop = Math.pow(pdop, 2) - Math.pow(hdop, 2);
        vdop = Math.sqrt(vdop);

        mGPSInfo.setDopPrecision(new Dops(gdop, (double) pdop, (double) hdop, vdop));
    }

    /**
     * Maps solution type codes to SolutionStatus: 1, 2 and 16 to SINGLE, 17 to DGPS, 18 to SBAS,
     * 34 to FLOAT, 48 and 50 to FIX, and any other code to NONE.
     */
    private SolutionStatus GetSolutionStatus(int iSolStatus){
        SolutionStatus eStatus = SolutionStatus.NONE;
        if(iSolStatus == 2)
            eStatus = SolutionStatus.SINGLE;
        else if(iSolStatus == 18)
            eStatus = SolutionStatus.SBAS;
        else if(iSolStatus == 17)
            eStatus = SolutionStatus.DGPS;
        else if(iSolStatus == 1)
            eStatus = SolutionStatus.SINGLE;
        else if(iSolStatus == 16 )
            eStatus = SolutionStatus.SINGLE;
        else if(iSolStatus == 48 || iSolStatus == 50)
            eStatus = SolutionStatus.FIX;
        else if (iSolStatus == 34)
            eStatus = SolutionStatus.FLOAT;
        return eStatus;
    }

    /**
     * Updates signal strength and validity of satellites already listed by ParseSatVis2. Records
     * for satellites missing from the matching list are skipped, so the visibility message has to
     * arrive first. The body holds a record count followed by 44-byte records, with the PRN at 0,
     * an SNR float at 32 and a tracking-status word at 40. The count is clamped to what len can
     * hold: len 164 gives (164 − 28 − 4) / 44 = 3 records.
     */
    private void ParseRangeRaw(byte[] buf,int start,int len){
        int iFreq,iData=start+TBDHEADERLEN,i;
        if( len < TBDHEADERLEN+4 )
            return;
        int numOfRecord = bytesToInt( buf, iData);
        int maxRecord = (len-TBDHEADERLEN-4)/44;
        if( numOfRecord > maxRecord ){
            Log.d(TAG, "Invalid range record count!");
            numOfRecord = maxRecord;
        }
        for( i=0;i<numOfRecord;++i){
            iFreq=-1;
            iData = start + TBDHEADERLEN+4 ;
            short prn = bytesToShort(buf, iData + 44 * i );
            iData+=32;
            float snr = bytesToFloat(buf, iData + 44 * i );
            iData+=8;
            int trackingStatus = bytesToInt(buf, iData + 44 * i);
            // In the tracking-status word, bit 10 is the valid flag, bits 16–18 the satellite
            // system and bits 21–25 the signal type. The signal type picks frequency slot 0, 1 or
            // 2 per system. An unlisted signal type leaves iFreq at -1, so only the valid flag
            // changes. SNR is truncated to int.
            int State = (trackingStatus >> 10) & 0x0001;
            int satelliteSystem = (trackingStatus >> 16) & 0x0007;
            int signalType = (trackingStatus >> 21) & 0x001f;

            if(satelliteSystem==0){
                //GPS
                if (signalType == 0)
                    iFreq = 0;
                else if (signalType == 5 || signalType == 17 || signalType == 9)
                    iFreq = 1;
                else if (signalType == 14 || signalType == 6)
                    iFreq = 2;
                for (int j = 0; j < mGPSInfo.GPSTmp.size(); ++j) {
                    if (prn == mGPSInfo.GPSTmp.get(j).getSatNumber()) {
                        mGPSInfo.GPSTmp.get(j).SetValid(State == 1);
                        if (iFreq == 0) {
                            mGPSInfo.GPSTmp.get(j).SetFreq1Snr((int) snr);
                        } else if (iFreq == 1) {
                            mGPSInfo.GPSTmp.get(j).SetFreq2Snr((int) snr);
                        } else if (iFreq == 2) {
                            mGPSInfo.GPSTmp.get(j).SetFreq3Snr((int) snr);
                        }
                        break;
                    }
                }
            }
            else if(satelliteSystem==1){
                //GLONASS
                if(signalType==0)
                    iFreq=0;
                else if(signalType==1||signalType==5)
                    iFreq=1;
                // GLONASS PRNs get 37 added before the lookup, but only when iParserFlag is 0.
                if(mDevice.iParserFlag==0)
                    prn+=37;
                for (int j = 0; j < mGPSInfo.GLNTmp.size(); ++j) {
                    if (prn == mGPSInfo.GLNTmp.get(j).getSatNumber()) {
                        mGPSInfo.GLNTmp.get(j).SetValid(State == 1);
                        if (iFreq == 0) {
                            mGPSInfo.GLNTmp.get(j).SetFreq1Snr((int) snr);
                        } else if (iFreq == 1) {
                            mGPSInfo.GLNTmp.get(j).SetFreq2Snr((int) snr);
                        }
                        break;
                    }
                }
            }
            else if(satelliteSystem==4) {
                //BEIDOU
                if (signalType == 0 || signalType == 4) iFreq=0;
                else if (signalType == 1 || signalType == 5 || signalType == 9 || signalType == 17)
                    iFreq = 1;
                else if (signalType == 2 || signalType == 6||signalType==21)
                    iFreq = 2;
                // BDS PRNs below 160 are raised by 160, as ParseSatVis2 also does, so both
                // messages look satellites up by the same number.
                if (prn < 160) prn+=160;
                for (int j = 0; j < mGPSInfo.BDTmp.size(); ++j) {
                    if (prn == mGPSInfo.BDTmp.get(j).getSatNumber()) {
                        mGPSInfo.BDTmp.get(j).SetValid(State == 1);
                        if (iFreq == 0) {
                            mGPSInfo.BDTmp.get(j).SetFreq1Snr((int) snr);
                        } else if (iFreq == 1) {
                            mGPSInfo.BDTmp.get(j).SetFreq2Snr((int) snr);
                        } else if (iFreq == 2) {
                            mGPSInfo.BDTmp.get(j).SetFreq3Snr((int) snr);
                        }
                        break;
                    }
                }
            }
            else if(satelliteSystem==5) {
                //QZSS
                if (signalType == 0)
                    iFreq = 0;
                else if (signalType == 9 || signalType == 17)
                    iFreq = 1;
                else if (signalType == 14 || signalType == 6)
                    iFreq = 2;
                for (int j = 0; j < mGPSInfo.QZSSTmp.size(); ++j) {
                    if (prn == mGPSInfo.QZSSTmp.get(j).getSatNumber()) {
                        mGPSInfo.QZSSTmp.get(j).SetValid(State == 1);
                        if (iFreq == 0) {
                            mGPSInfo.QZSSTmp.get(j).SetFreq1Snr((int) snr);
                        } else if (iFreq == 1) {
                            mGPSInfo.QZSSTmp.get(j).SetFreq2Snr((int) snr);
                        } else if (iFreq == 2) {
                            mGPSInfo.QZSSTmp.get(j).SetFreq3Snr((int) snr);
                        }
                        break;
                    }
                }
            }
            else if(satelliteSystem==2) {
                //SBAS
                if (signalType == 0)
                    iFreq = 0;
                else if (signalType == 6)
                    iFreq = 2;
                for (int j = 0; j < mGPSInfo.SBASTmp.size(); ++j) {
                    if (prn == mGPSInfo.SBASTmp.get(j).getSatNumber()) {
                        mGPSInfo.SBASTmp.get(j).SetValid(State == 1);
                        if (iFreq == 0) {
                            mGPSInfo.SBASTmp.get(j).SetFreq1Snr((int) snr);
                        } else if (iFreq == 1) {
                            mGPSInfo.SBASTmp.get(j).SetFreq2Snr((int) snr);
                        } else if (iFreq == 2) {
                            mGPSInfo.SBASTmp.get(j).SetFreq3Snr((int) snr);
                        }
                        break;
                    }
                }
            }
            else if(satelliteSystem==3) {
                //GALILEO
                if (signalType == 1||signalType == 2)
                    iFreq = 0;
                else if (signalType == 6||signalType == 17)
                    iFreq = 1;
                else if (signalType == 12)
                    iFreq = 2;
                for (int j = 0; j < mGPSInfo.GLATmp.size(); ++j) {
                    if (prn == mGPSInfo.GLATmp.get(j).getSatNumber()) {
                        mGPSInfo.GLATmp.get(j).SetValid(State == 1);
                        if (iFreq == 0) {
                            mGPSInfo.GLATmp.get(j).SetFreq1Snr((int) snr);
                        } else if (iFreq == 1) {
                            mGPSInfo.GLATmp.get(j).SetFreq2Snr((int) snr);
                        } else if (iFreq == 2) {
                            mGPSInfo.GLATmp.get(j).SetFreq3Snr((int) snr);
                        }
                        break;
                    }
                }
            }
            else{
                Log.d(TAG, "Invalid satellite system!");
            }
        }

        mGPSInfo.SatelliteDataUpdate();

    }

    /**
     * Rebuilds one system's satellite list. The system code at body offset 0 selects the list and
     * clears it; other codes clear nothing and their records are skipped. The count at 12 is
     * clamped to the 40-byte records that fit after the 16-byte block. Entries start with zero SNR
     * and invalid, for ParseRangeRaw to fill. These system codes (BDS 6, Galileo 5, QZSS 7) differ
     * from the range message's codes (BDS 4, Galileo 3).
     */
    private void ParseSatVis2(byte[] buf,int start,int len){
        int iPrn=0,iData=start+TBDHEADERLEN;
        if( len < TBDHEADERLEN+16 )
            return;
        int systemNum = bytesToInt(buf, iData); //0-GPS    1-GLONASS
        int visible = bytesToInt(buf, iData + 12);
        int maxVisible = (len-TBDHEADERLEN-16)/40;
        if( visible > maxVisible ){
            Log.d(TAG, "Invalid satellite record count!");
            visible = maxVisible;
        }

        if( systemNum==0 ){
            //GPS
            mGPSInfo.GPSTmp.clear();
        } else if (systemNum == 1) {
            //GLONASS
            mGPSInfo.GLNTmp.clear();
        }else if(systemNum==6){
            //BEIDOU
            mGPSInfo.BDTmp.clear();
        }else if(systemNum==5){
            //GALILEO
            mGPSInfo.GLATmp.clear();
        }else if(systemNum==7){
            //QZSS
            mGPSInfo.QZSSTmp.clear();
        }else if(systemNum==2){
            //SBAS
            mGPSInfo.SBASTmp.clear();
        }
        for (int i = 0; i < visible; ++i)
        {
            // The PRN is read at record offset 2, except for non-GLONASS systems under iParserFlag
            // 0, where it is at offset 0. Azimuth and elevation are doubles at record offsets 8
            // and 16.
            if(mDevice.iParserFlag==0){
                if(systemNum == 1)
                    iPrn = bytesToShort(buf, iData + 18 + 40*i );
                else
                    iPrn = bytesToShort(buf, iData + 16 + 40*i );
            }else{
                if(systemNum == 1)
                    iPrn = bytesToShort(buf, iData + 18 + 40*i );
                else
                    iPrn = bytesToShort(buf, iData + 18 + 40*i );
            }
            double azim = bytesToDouble(buf, iData + 24 + 40*i );
            double elev = bytesToDouble(buf, iData + 32 + 40*i );

            // Each entry is stored under its record index i. GLONASS PRNs get 37 added under
            // iParserFlag 1 and 74 under iParserFlag 0 before storing.
            if(systemNum==0){
                //GPS
                SatStatus tmpSat = new SatStatus(iPrn,elev,azim,0,0,0,false,NavigationSystem.GPS);
                mGPSInfo.GPSTmp.append(i,tmpSat);
            } else if (systemNum == 1) {
                //GLONASS
                if(mDevice.iParserFlag==1)
                    iPrn +=37;
                else
                    iPrn +=74;
                SatStatus tmpSat = new SatStatus((short)iPrn,elev,azim,0,0,0,false,NavigationSystem.GLN);
                mGPSInfo.GLNTmp.append(i,tmpSat);
            }else if(systemNum==6){
                //BEIDOU
                if (iPrn < 160)
                    iPrn += 160;
                SatStatus tmpSat = new SatStatus(iPrn,elev,azim,0,0,0,false,NavigationSystem.BDS);
                mGPSInfo.BDTmp.append(i,tmpSat);
            }else if(systemNum==2){
                //SBAS
                SatStatus tmpSat = new SatStatus(iPrn,elev,azim,0,0,0,false,NavigationSystem.SBS);
                mGPSInfo.SBASTmp.append(i,tmpSat);
            }else if(systemNum==5){
                //GALILEO
                SatStatus tmpSat = new SatStatus(iPrn,elev,azim,0,0,0,false,NavigationSystem.GLA);
                mGPSInfo.GLATmp.append(i,tmpSat);
            }else if(systemNum==7){
                //QZSS
                SatStatus tmpSat = new SatStatus(iPrn,elev,azim,0,0,0,false,NavigationSystem.QZSS);
                mGPSInfo.QZSSTmp.append(i,tmpSat);
            }
        }
    }

}
