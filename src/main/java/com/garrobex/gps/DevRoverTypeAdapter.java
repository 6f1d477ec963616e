/*
 * Converts a DevRover to and from a flat JSON object whose keys are the DRT_ constants. write
 * emits the work-mode name, cutoff, enum indexes, baud rate, network type, NTRIP host, port, user,
 * password, mount point and the two network flags. read walks the object's names and applies each
 * value through the rover's setters. It gathers the NTRIP fields into one new site object and
 * attaches it to the rover after the loop.
 */
package com.garrobex.gps;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.garrobex.constants.DiffFormat;
import com.garrobex.constants.LinkType;
import com.garrobex.net.NtripSite;

import java.io.IOException;

public class DevRoverTypeAdapter extends TypeAdapter<DevRover> {

	private static final String DRT_LINKTYPE = "DRT_LINKTYPE";
	private static final String DRT_BAUDRATE = "DRT_BAUDRATE";
	private static final String DRT_NETWORKTYPE = "DRT_NETWORK_TYPE";
	private static final String DRT_IP = "DRT_IP";
	private static final String DRT_PORT = "DRT_PORT";
	private static final String DRT_USER = "DRT_USER";
	private static final String DRT_PSW = "DRT_PSW";
	private static final String DRT_MP = "DRT_MP";
	private static final String DRT_DIFFTYPE = "DRT_DIFFTYPE";
	private static final String DRT_CUTOFF = "DRT_CUTOFF";
	private static final String DRT_NAME = "DRT_NAME";
    private static final String DRT_VRS = "DRT_VRS";
    private static final String DRT_NETWORK_ISVRS = "DRT_NETWORK_VRS";
    private static final String DRT_NETWORK_VALIDRTCM1021 = "DRT_NETWORK_RTCM1021";

	@Override
	public DevRover read(JsonReader in) throws IOException {
		// A fresh rover supplies the defaults for any key missing from the input, such as a cutoff
		// of 10 and the Auto format.
		DevRover rover = new DevRover();
		// NTRIP fields may arrive in any order, so they are collected in this local site and set
		// on the rover once all names are read, replacing the rover's initial site.
		NtripSite.STNtripSite ntripSite = new NtripSite.STNtripSite();
		in.beginObject();
		while (in.hasNext()) {
			switch (in.nextName()) {
			case DRT_NAME:
				rover.SetWorkModeName(in.nextString());
				break;
			case DRT_CUTOFF:
				rover.SetCutOff(in.nextInt());
				break;
			case DRT_DIFFTYPE:
				// Enums are stored as their index ids by write and turned back here through each
				// enum's int lookup.
				rover.SetDiffFormat(DiffFormat.valueOf(in.nextInt()));
				break;
			case DRT_LINKTYPE:
				rover.SetLinkType(LinkType.valueOf(in.nextInt()));
				break;
			case DRT_NETWORKTYPE:
				rover.SetNetWorkType(in.nextInt());
				break;
			case DRT_IP:
				ntripSite.setSiteHost(in.nextString());
				break;
			case DRT_PORT:
				ntripSite.setSitePort(in.nextInt());
				break;
			case DRT_USER:
				ntripSite.setSiteUser(in.nextString());
				break;
			case DRT_PSW:
				ntripSite.setSitePassword(in.nextString());
				break;
			case DRT_MP:
				rover.SetMP(in.nextString());
				break;
			case DRT_VRS:
                // Going through the setter on a fresh rover means a true value also raises
                // bFirstChangeVRS.
                rover.SetNetWorkIsVRS(in.nextBoolean());
                break;
            case DRT_NETWORK_VALIDRTCM1021:
                rover.SetNetWorkValidRTCM1021(in.nextBoolean());
                break;
			}
		}
		rover.SetNtripClient(ntripSite);
		in.endObject();
		return rover;
	}

	@Override
	public void write(JsonWriter out, DevRover value) throws IOException {
		// GetNtripClient, GetDiffFormat and GetLinkType must not return null, because a method is
		// called on each result.
		out.beginObject();
		out.name(DRT_NAME).value(value.GetWorkModeName());
		out.name(DRT_CUTOFF).value(value.GetCutOff());
		out.name(DRT_DIFFTYPE).value(value.GetDiffFormat().getIndexId());
		out.name(DRT_LINKTYPE).value(value.GetLinkType().getIndexId());
		out.name(DRT_BAUDRATE).value(value.GetRadioBaudRate());

		out.name(DRT_NETWORKTYPE).value(value.GetNetWorkType());
		out.name(DRT_IP).value(value.GetNtripClient().getSiteHost());
		out.name(DRT_PORT).value(value.GetNtripClient().getSitePort());
		out.name(DRT_USER).value(value.GetNtripClient().getSiteUser());
		out.name(DRT_PSW).value(value.GetNtripClient().getSitePassword());
		out.name(DRT_MP).value(value.GetMP());
		
		out.name(DRT_VRS).value(value.GetNetWorkIsVRS());
		out.name(DRT_NETWORK_VALIDRTCM1021).value(value.GetNetWorkValidRTCM1021());
		out.endObject();
	}

}
