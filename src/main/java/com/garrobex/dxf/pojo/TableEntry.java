/*
 * Table entry element whose group-0 start tag is the given title; the title constructor also fills
 * dataAcceptanceList with its group codes.
 */
package com.garrobex.dxf.pojo;

public class TableEntry extends Element {

	public TableEntry() {

	}

	public TableEntry(String title) {
		int daArray[] = { 0, 2, 5, 105, 102, 330, 360, 100 };
		for (int i = 0; i < daArray.length; i++) {
			dataAcceptanceList.add(daArray[i]);
		}

		startTag = new Data(0, title);
	}
}
