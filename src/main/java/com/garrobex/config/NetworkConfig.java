/*
 * Keeps NTRIP client settings (protocol type, enable flag, name, host, port, user, password, mount
 * point, GGA interval and a manual location) in a preference store supplied by
 * AbstractPreferenceConfig, each under a fixed key. createDefaultFile writes an XML document to
 * mXmlFile whose element names are those same keys and whose text is each default value.
 * GetNtripValue reads every key into one NtripClientValue, falling back to the defaults here when
 * a key is absent, and SetNtripClient writes such a value back key by key. Smaller methods read or
 * write the protocol type and the GGA interval alone, and creatInist hands out one lazily created
 * shared instance.
 */
package com.garrobex.config;

import com.garrobex.constants.NtripClientValue;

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

public class NetworkConfig extends AbstractPreferenceConfig{

    public static final String SHARED_PREFS_NAME = "NetworkConfig";

    /**
     * Each key string is used both as a get/put key and as an XML element name in
     * createDefaultFile, so changing one changes both what is written and what is read.
     */
    public static String Ntrip_Key_ProtocolType = "protocol_type";
    public static String Ntrip_Key_Host = "stream_ntrip_client_host";
    public static String Ntrip_Key_Port = "stream_ntrip_client_port";
    public static String Ntrip_Key_PSW = "stream_ntrip_client_password";
    public static String Ntrip_Key_User = "stream_ntrip_client_user";
    public static String Ntrip_Key_MP = "mplist_preference";
    public static String Ntrip_Key_Enable = "stream_ntrip_client_enable";
    public static String Ntrip_key_Name = "stream_ntrip_client_name";
    public static String Ntrip_Key_GGAInterval = "ntrip_GGAInterval";
    public static String Ntrip_Key_NtripLocation = "ntriplocation";
    public static String Ntrip_Key_LocationLat = "ntrip_LocationLat";
    public static String Ntrip_Key_LocationLon = "ntrip_LocationLon";

    /**
     * Protocol type 0 is what IsNtripProtocol treats as NTRIP; any other stored value makes it
     * return false.
     */
    public static int Default_Protocol_Type = 0;
    public static String Default_Ntrip_Name = "";
    public static String Default_Ntrip_Host = "192.168.1.203";
    public static int Default_Ntrip_Port = 2101;
    public static String Default_Ntrip_User = "";
    public static String Default_Ntrip_PWD = "";
    public static String Default_Ntrip_MP = "";
    public static int Default_Ntrip_Enable = 0;    //不启用Ntrip
    public static int Default_GGAInterval = 5;
    public static int Default_Ntrip_UseManual = 0;    //不启用Ntrip位置自传输
    /**
     * Written and read as text through string concatenation and Double.toString, so 31 becomes
     * "31.0" and 121 becomes "121.0".
     */
    public static double Default_Ntrip_LocalLat = 31;
    public static  double Defualt_Ntrip_LocalLon = 121;

    /**
     * Shared instance built on the first creatInist call and returned by every later call.
     */
    private static NetworkConfig mInist = null;

    public NetworkConfig(String preferenceFileName) {
        super(preferenceFileName);
    }

    public NetworkConfig() {
        super(SHARED_PREFS_NAME);
    }

    /**
     * Uses the default preference name; the public constructors can still create further
     * instances, including ones with other file names.
     */
    public static NetworkConfig creatInist()
    {
        if(mInist==null)
        {
            mInist = new NetworkConfig();
        }

        return mInist;
    }

    @Override
    protected boolean createDefaultFile() {
        try {
            // With no target file there is nowhere to write, so it reports failure without
            // building anything.
            if(mXmlFile == null)   return  false;
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setIgnoringElementContentWhitespace(false);
            DocumentBuilder builder = dbFactory.newDocumentBuilder();
            Document doc = builder.newDocument();
            Element rootEle = doc.createElement("Config");
            doc.appendChild(rootEle);
            // Each setting becomes one child of the Config root; numbers are turned into text by
            // "" + value, so the default port is written as "2101".
            Element ntrip_Key_ProtocolTypeElement = doc.createElement(Ntrip_Key_ProtocolType);
            ntrip_Key_ProtocolTypeElement.setTextContent("" + Default_Protocol_Type);
            rootEle.appendChild(ntrip_Key_ProtocolTypeElement);
            Element ntrip_Key_EnableElement = doc.createElement(Ntrip_Key_Enable);
            ntrip_Key_EnableElement.setTextContent("" + Default_Ntrip_Enable);
            rootEle.appendChild(ntrip_Key_EnableElement);
            Element ntrip_Key_NameElement = doc.createElement(Ntrip_key_Name);
            ntrip_Key_NameElement.setTextContent(Default_Ntrip_Name);
            rootEle.appendChild(ntrip_Key_NameElement);
            Element ntrip_Key_HostElement = doc.createElement(Ntrip_Key_Host);
            ntrip_Key_HostElement.setTextContent(Default_Ntrip_Host);
            rootEle.appendChild(ntrip_Key_HostElement);
            Element ntrip_Key_PortElement = doc.createElement(Ntrip_Key_Port);
            ntrip_Key_PortElement.setTextContent("" + Default_Ntrip_Port);
            rootEle.appendChild(ntrip_Key_PortElement);
            Element ntrip_Key_UserElement = doc.createElement(Ntrip_Key_User);
            ntrip_Key_UserElement.setTextContent(Default_Ntrip_User);
            rootEle.appendChild(ntrip_Key_UserElement);
            Element ntrip_Key_PWDElement = doc.createElement(Ntrip_Key_PSW);
            ntrip_Key_PWDElement.setTextContent(Default_Ntrip_PWD);
            rootEle.appendChild(ntrip_Key_PWDElement);
            Element ntrip_Key_MPElement = doc.createElement(Ntrip_Key_MP);
            ntrip_Key_MPElement.setTextContent(Default_Ntrip_MP);
            rootEle.appendChild(ntrip_Key_MPElement);
            Element ntrip_Key_GGAIntervalElement = doc.createElement(Ntrip_Key_GGAInterval);
            ntrip_Key_GGAIntervalElement.setTextContent("" + Default_GGAInterval);
            rootEle.appendChild(ntrip_Key_GGAIntervalElement);
            Element ntrip_Key_LocationElement = doc.createElement(Ntrip_Key_NtripLocation);
            // This element stores the manual-location flag as 0 or 1, which GetNtripValue reads
            // back as an int.
            ntrip_Key_LocationElement.setTextContent("" + Default_Ntrip_UseManual);
            rootEle.appendChild(ntrip_Key_LocationElement);
            Element ntrip_Key_LatElement = doc.createElement(Ntrip_Key_LocationLat);
            ntrip_Key_LatElement.setTextContent("" + Default_Ntrip_LocalLat);
            rootEle.appendChild(ntrip_Key_LatElement);
            Element ntrip_Key_LonElement = doc.createElement(Ntrip_Key_LocationLon);
            ntrip_Key_LonElement.setTextContent("" + Defualt_Ntrip_LocalLon);
            rootEle.appendChild(ntrip_Key_LonElement);

            // 下面的就是把构造的xml文档输出到指定文件
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            DOMSource source = new DOMSource(doc);
            // UTF-8 output with indentation, so each setting sits on its own line in the file.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // FileOutputStream replaces any existing content of mXmlFile with the new document.
            PrintWriter pw = new PrintWriter(
                    new FileOutputStream(mXmlFile));
            StreamResult result = new StreamResult(pw);
            transformer.transform(source, result);
            pw.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Each field is read with a default, so a missing key yields the matching Default_ value; the
     * protocol type uses the literal 0, which equals Default_Protocol_Type.
     */
    public NtripClientValue GetNtripValue(){
        NtripClientValue mNtripValue = new NtripClientValue();

        mNtripValue.setProtocolType(getInt(Ntrip_Key_ProtocolType,0));
        mNtripValue.setEnableNtrip(getBoolean(Ntrip_Key_Enable,false));
        mNtripValue.setName(getString(Ntrip_key_Name,Default_Ntrip_Name));
        mNtripValue.setHost(getString(Ntrip_Key_Host,Default_Ntrip_Host));
        mNtripValue.setPort(getInt(Ntrip_Key_Port,Default_Ntrip_Port));
        mNtripValue.setUser(getString(Ntrip_Key_User,Default_Ntrip_User));
        mNtripValue.setPassword(getString(Ntrip_Key_PSW,Default_Ntrip_PWD));
        mNtripValue.setMountpoint(getString(Ntrip_Key_MP,Default_Ntrip_MP));
        mNtripValue.setSendGGAInterval(getInt(Ntrip_Key_GGAInterval,Default_GGAInterval));

        // Any nonzero value counts as enabled: 1 and 2 both give true, and only 0 gives false.
        int UseManual = getInt(Ntrip_Key_NtripLocation,Default_Ntrip_UseManual);
        if(UseManual == 0){
            mNtripValue.setNtripRepLocation(false);
        }else{
            mNtripValue.setNtripRepLocation(true);
        }

        // Latitude and longitude stay strings; with nothing stored they come back as "31.0" and
        // "121.0".
        mNtripValue.setNtripRepLat(getString(Ntrip_Key_LocationLat,Double.toString(Default_Ntrip_LocalLat)));
        mNtripValue.setNtripRepLon(getString(Ntrip_Key_LocationLon,Double.toString(Defualt_Ntrip_LocalLon)));
        return mNtripValue;
    }

    /**
     * A missing key falls back to Default_Protocol_Type, which is 0, so this returns true until
     * another type is stored.
     */
    public boolean IsNtripProtocol(){
        return getInt(Ntrip_Key_ProtocolType,Default_Protocol_Type) == 0;
    }

    /**
     * The flag is inverted into the stored code: true stores 0 (NTRIP) and false stores 1.
     */
    public boolean SetProtocolType(boolean isTrue){
        return putInt(Ntrip_Key_ProtocolType,isTrue ? 0 : 1);
    }
    /**
     * The &= operator does not short-circuit, so every put runs even after an earlier one fails,
     * and the result is true only if all of them succeeded.
     */
    public boolean SetNtripClient(NtripClientValue value){
        boolean result = true;
        result &= putInt(Ntrip_Key_ProtocolType,value.GetProtocol());
        result &= putBoolean(Ntrip_Key_Enable, value.getEnableNtrip());
        result &= putString(Ntrip_key_Name, value.getName());
        result &= putString(Ntrip_Key_Host, value.getHost());
        result &= putInt(Ntrip_Key_Port, value.getPort());
        result &= putString(Ntrip_Key_User, value.getUser());
        result &= putString(Ntrip_Key_PSW,  value.getPassword());
        result &= putString(Ntrip_Key_MP, value.getMountpoint());
        result &= putInt(Ntrip_Key_GGAInterval,  value.GetGGAInterval());
        // The flag is stored as 1 or 0, which matches GetNtripValue treating any nonzero value as
        // true.
        result &= (value.getIsUseManual() ? putInt(Ntrip_Key_NtripLocation,1) : putInt(Ntrip_Key_NtripLocation,0));
        result &=  putString(Ntrip_Key_LocationLat,value.getNtripRepLat());
        result &= putString(Ntrip_Key_LocationLon,value.getNtripRepLon());
        return result;

    }

    /**
     * Returns 5 when no interval has been stored.
     */
    public int GetGGAInterval(){
        return getInt(Ntrip_Key_GGAInterval,Default_GGAInterval);
    }

    /**
     * The interval is stored exactly as given, with no range check, so zero or negative values are
     * kept.
     */
    public boolean SetGGAInterval(int Interval){
        return putInt(Ntrip_Key_GGAInterval,Interval);
    }

}
