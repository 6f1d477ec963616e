/*
 * Holds the settings of one NTRIP client connection: an enable flag, host and port, mountpoint,
 * user and password, a reference latitude and longitude kept as strings, a manual-location flag, a
 * GGA send interval and a protocol number. There is no constructor, so fields stay null, false or
 * zero until SetDefaultValue or the setters fill them. Setters return this, so calls can be
 * chained. String setters reject null with NullPointerException, and setPort replaces out-of-range
 * ports. clone gives a field-by-field copy through Object.clone.
 */
package com.garrobex.constants;

public class NtripClientValue implements Cloneable {
	
	private boolean enableNtrip;
	private boolean bNtripUseManual;
	private int SendGGAInterval;
	private int iNtripProtocol;
	private String host;
	private String mountpoint;
	private String Name;
	private String ntripRepLat;
	private String ntripRepLon;
	private String password;
	private String user;
	private int port;

	public int GetGGAInterval()
	{
		return SendGGAInterval;
	}
	
	public int GetProtocol()
	{
		return iNtripProtocol;
	}
	
	/**
	 * Resets all twelve fields, taking the strings and the port from the DEFAULT_ constants below;
	 * call it on a new instance before reading any string getter, or those getters return null.
	 */
	public void SetDefaultValue()
	{
		enableNtrip=false;
		Name=DEFAULT_SITE_NAME;
		host=DEFAULT_HOST;
		port = DEFAULT_PORT;
		mountpoint=DEFAULT_MOUNTPOUNT;
		user=DEFAULT_USER;
		password=DEFAULT_PASSWORD;
		ntripRepLat=DEFAULT_NTRIPREP_LAT;
		ntripRepLon=DEFAULT_NTRIPREP_LON;
		bNtripUseManual=false;
		// The 5 is a literal here, not one of the DEFAULT_ constants, so changing the default
		// interval means editing this line.
		SendGGAInterval = 5;
		iNtripProtocol = 0;
	}
	
	public static final String DEFAULT_SITE_NAME = "";
	public static final String DEFAULT_HOST = "203.0.113.5";
	public static final int DEFAULT_PORT = 2102;
	public static final String DEFAULT_PASSWORD = "YOUR_PASSWORD";
	public static final String DEFAULT_USER = "b";
	public static final String DEFAULT_MOUNTPOUNT = "RTCM3";
	public static final String DEFAULT_NTRIPREP_LAT = "31.0";
	public static final String DEFAULT_NTRIPREP_LON = "121.0";
	public static final String DEFAULT_NTRIP_LOCATION = "auto";

	public boolean getEnableNtrip() {
		return enableNtrip;
	}

	public String getHost() {
		return host;
	}

	public boolean getIsUseManual() {
		return bNtripUseManual;
	}
	
	public String getMountpoint() {
		return mountpoint;
	}

	public String getName() {
		return Name;
	}

	public String getNtripRepLat() {
		return ntripRepLat;
	}
	
	public String getNtripRepLon() {
		return ntripRepLon;
	}

	public String getPassword() {
		return password;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public NtripClientValue setEnableNtrip(boolean value) {
		enableNtrip = value;
		return this;
	}

	public NtripClientValue setHost(String value) {
		if (value == null)
			throw new NullPointerException();
		host = value;
		return this;
	}

	public NtripClientValue setMountpoint(String value) {
		if (value == null)
			throw new NullPointerException();
		mountpoint = value;
		return this;
	}

	public NtripClientValue setName(String value) {
		if (value == null)
			throw new NullPointerException();
		Name = value;
		return this;
	}

	public NtripClientValue setNtripRepLat(String d) {
		if (d == null)
			throw new NullPointerException();
		ntripRepLat = d;
		return this;
	}

	/**
	 * Sets the same flag that getIsUseManual reads, although the two names differ.
	 */
	public NtripClientValue setNtripRepLocation(boolean value) {
		bNtripUseManual = value;
		return this;
	}
	
	public NtripClientValue setNtripRepLon(String d) {
		if (d == null)
			throw new NullPointerException();
		ntripRepLon = d;
		return this;
	}

	public NtripClientValue setPassword(String value) {
		if (value == null)
			throw new NullPointerException();
		password = value;
		return this;
	}

	/**
	 * Falls back to the default port when the value is out of range.
	 */
	public NtripClientValue setPort(int value) {
		// Accepts only 1..65535. For example 0 or 70000 become DEFAULT_PORT (2102), while 8080 is
		// stored as given.
		port = (value <= 0)||(value> 65535) ? DEFAULT_PORT : value;
		return this;
	}

	/**
	 * No range check, unlike setPort; any int is stored and returned by GetProtocol.
	 */
	public NtripClientValue setProtocolType(int value) {
		iNtripProtocol = value;
		return this;
	}

	public NtripClientValue setSendGGAInterval(int value) {
		SendGGAInterval = value;
		return this;
	}

	public NtripClientValue setUser(String value) {
		if (value == null)
			throw new NullPointerException();
		user = value;
		return this;
	}

	@Override
	protected NtripClientValue clone() {
		try {
			// Copies every field value; the strings are immutable, so the copy can be changed
			// independently of the source.
			return (NtripClientValue) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
