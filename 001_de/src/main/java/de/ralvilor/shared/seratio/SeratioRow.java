package de.ralvilor.shared.seratio;

import de.ralvilor.shared.seratio.util.CellValue;

/**
 * Represents row of data from a Seratio Query results. 
 *
 */
public class SeratioRow {
	
	private CellValue[] rowData = null;
	
	/**
	 * An entry may be null where the row had no cell for that column.
	 */
	public SeratioRow(CellValue[] rowData) {
		this.rowData = rowData;
	}
	
	public CellValue[] getRowData() {
		return rowData;
	}
}
