package com.garrobex.config;

import com.garrobex.constants.BoardType;
import com.garrobex.constants.DeviceType;
import com.garrobex.io.StreamType;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataSourceConfig extends AbstractPreferenceConfig{
    public final static String SHARED_PREFS_NAME = "DataSourceConfig";

    public final static StreamType DEFAULT_STREAM_TYPE = StreamType.USB;
    public final static BoardType DEFAULT_BOARD_TYPE  = BoardType.GARROBEX;
    public final static DeviceType DEFAULT_DEVICE_TYPE = DeviceType.DAVID;

    private static final String KEY_USB_DEVICE_NAME = "stream_usb_device_name";
    private static final String KEY_USB_PARITY = "stream_usb_parity";
    private static final String KEY_USB_STOP_BITS = "stream_usb_stop_bits";
    private static final String KEY_USB_DATA_BITS = "stream_usb_data_bits";
    private static final String KEY_USB_DEVICE_BAUDRATE = "stream_usb_baudrate";

    private static final String KEY_BLUETOOTH_DEVICE_NAME = "stream_bluetooth_name";
    private static final String KEY_BLUETOOTH_DEVICE_ADDRESS = "stream_bluetooth_address";

    public static final String KEY_TYPE = "stream_type";
    public static final String KEY_FORMAT = "board_type";
    public static final String KEY_DEVICE = "device_type";
    public final static String KEY_AUTO_CONNECT = "auto_connect";
    public final static String KEY_DEMO_LAT = "demo_lat";
    public final static String KEY_DEMO_LNG = "demo_lng";
    public final static String KEY_DEMO_HEIGHT = "demo_hgt";
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // Other parameters
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private static DataSourceConfig mInist = null;

    public final static boolean DEFAULT_AUTO_CONNECT = false;

    protected DataSourceConfig(){
        super(SHARED_PREFS_NAME);
    }

    public static DataSourceConfig creatInist()
    {
        if (mInist == null)
        {
            mInist = new DataSourceConfig();
        }

        return mInist;
    }

    @Override
    protected boolean createDefaultFile() {
        try {
            if(mXmlFile == null){
                return false;
            }

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setIgnoringElementContentWhitespace(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            Element nodeRoot = doc.createElement(KEY_ROOT);

            doc.appendChild(nodeRoot);

            Element item;
            item = doc.createElement(KEY_TYPE);
            item.setTextContent(""+DEFAULT_STREAM_TYPE.getIndexId());
            nodeRoot.appendChild(item);

            item = doc.createElement(KEY_FORMAT);
            item.setTextContent(""+DEFAULT_BOARD_TYPE.toString());
            nodeRoot.appendChild(item);

            item = doc.createElement(KEY_DEVICE);
            item.setTextContent(""+DEFAULT_DEVICE_TYPE.getIndexId());
            nodeRoot.appendChild(item);

            item = doc.createElement(KEY_AUTO_CONNECT);
            item.setTextContent("" + DEFAULT_AUTO_CONNECT);
            nodeRoot.appendChild(item);

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            DOMSource source = new DOMSource(doc);
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            try (PrintWriter pw = new PrintWriter(new FileOutputStream(mXmlFile))) {
                StreamResult result = new StreamResult(pw);
                transformer.transform(source, result);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getBluetooth() {
        return getString(KEY_BLUETOOTH_DEVICE_NAME, "") + "_" + getString(KEY_BLUETOOTH_DEVICE_ADDRESS, "");
    }

    public BoardType getBoardType() {
        return BoardType.valueOf(getString(KEY_FORMAT, DEFAULT_BOARD_TYPE.toString()));
    }

    public DeviceType getDeviceType() {
        return DeviceType.valueOf(getInt(KEY_DEVICE, DEFAULT_DEVICE_TYPE.getIndexId()));
    }

    public String getRealBTAdd() {
        return getString(KEY_BLUETOOTH_DEVICE_ADDRESS, "");
    }


    public double getStreamHeight() {
        return getDouble(KEY_DEMO_HEIGHT, 0);

    }

    public double getStreamLat() {
        return getDouble(KEY_DEMO_LAT, 0);
    }


    public double getStreamLng() {
        return getDouble(KEY_DEMO_LNG, 0);
    }

    public StreamType getStreamType() {
        return StreamType.valueOf(getInt(KEY_TYPE, DEFAULT_STREAM_TYPE.getIndexId()));
    }

    public boolean setBluetooth(String name, String add)
    {
        return putString(KEY_BLUETOOTH_DEVICE_NAME, name) & putString(KEY_BLUETOOTH_DEVICE_ADDRESS, add);
    }

    public boolean setBoardType(BoardType board)
    {
        return putString(KEY_FORMAT, board.toString());
    }

    public boolean setDeviceType(DeviceType device)
    {
        return putInt(KEY_DEVICE, device.getIndexId());
    }

    public boolean setStreamHgt(double h)
    {
        return putDouble(KEY_DEMO_HEIGHT, h);
    }

    public boolean setStreamLat(double lat)
    {
        return putDouble(KEY_DEMO_LAT, lat);
    }

    public boolean setStreamLng(double lng)
    {
        return putDouble(KEY_DEMO_LNG, lng);
    }

    public boolean setStreamType(StreamType streamType)
    {
        return putInt(KEY_TYPE, streamType.getIndexId());
    }

    public boolean getAutoConnect() {
        return getBoolean(KEY_AUTO_CONNECT, DEFAULT_AUTO_CONNECT);
    }

    public boolean setAutoConnect(boolean autoConnect) {
        return putBoolean(KEY_AUTO_CONNECT, autoConnect);
    }
}
