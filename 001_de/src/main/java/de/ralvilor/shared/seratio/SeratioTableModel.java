/*
 * Adapts the column and row arrays taken from a SeratioResult to a read-only Swing table model
 * whose cells are all Strings; init must run before the table asks for counts or values, since
 * both arrays start out null.
 */
package de.ralvilor.shared.seratio;

import de.ralvilor.shared.seratio.util.CellValue;

import javax.swing.table.AbstractTableModel;

/**
 * Represents a Seratio search results to be used in a JTable.
 * 
 * Holds the columns and data from a query (via SeratioResult).
 */
public class SeratioTableModel extends AbstractTableModel {
	
	private SeratioColumn[] columns = null;
	private SeratioRow[] data = null;
	
	public void init(SeratioResult rs) {
		columns = rs.getColumns();
		data = rs.getRows();
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
	public int getColumnCount() {
		return columns.length;
	}
	
	@Override
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}
	
	@Override
	public String getColumnName(int column) {
		return columns[column].getColumnLabel();
	}
	
	public int getRowCount() {
		return data.length;
	}
	
	/**
	 * Row and column are 0-based here, unlike the 1-based SeratioResult getters; bytes are decoded
	 * with the default charset without the transformator, and a missing cell shows as null.
	 */
	public Object getValueAt(int row, int column) {
		CellValue[] rowData = data[row].getRowData();
		if (rowData != null && rowData[column] != null && rowData[column].getValue() != null) {
			return new String(rowData[column].getValue());
		}else{
			return null;
		}
	}
}
