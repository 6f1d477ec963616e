/*
 * Builds a named DXF section element with SECTION and ENDSEC tags and a group-code 2 entry holding
 * the name.
 */
package com.garrobex.dxf.pojo;

import java.util.ArrayList;

public class Section extends Element {

	public Section(String name) {
		data = new ArrayList<Data>();
		elements = new ArrayList<Element>();
		startTag = new Data(0, "SECTION");
		endTag = new Data(0, "ENDSEC");
		data.add(new Data(2, name));
	}

}
