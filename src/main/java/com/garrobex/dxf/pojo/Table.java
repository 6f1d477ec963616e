/*
 * Builds a DXF table element bounded by TABLE and ENDTAB tags. It fills dataAcceptanceList with
 * its group codes, sets the group-2 title through AddReplace, and adds entries through AddElement.
 */
package com.garrobex.dxf.pojo;

public class Table extends Element {

	public Table(String title) throws UnexpectedElement {
		int daArray[] = { 0, 2, 5, 102, 360, 102, 330, 100, 70 };

		for (int i = 0; i < daArray.length; i++) {
			dataAcceptanceList.add(daArray[i]);
		}
		AddReplace(2, title);

		startTag = new Data(0, "TABLE");
		endTag = new Data(0, "ENDTAB");
	}

	public void AddTableEntry(TableEntry tE) throws UnexpectedElement {
		AddElement(tE);
	}
}
