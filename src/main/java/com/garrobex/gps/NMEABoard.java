/*
 * Board type for receivers that output plain NMEA: InitGNSSBoard sends nothing to the stream, and
 * GetBoardType reports NMEA.
 */
package com.garrobex.gps;

import com.garrobex.constants.BoardType;
import com.garrobex.io.IGpsStream;

public class NMEABoard extends GpsBoard {

	public NMEABoard(GpsObservationStatus pStatus) {
		super(pStatus);
	}

	@Override
	public void InitGNSSBoard(IGpsStream pStream) {

	}

	@Override
	public BoardType GetBoardType() {
		return BoardType.NMEA;
	}

}
