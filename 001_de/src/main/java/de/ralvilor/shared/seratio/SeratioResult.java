/*
 * Serves an in-memory table through the JDBC ResultSet and ResultSetMetaData interfaces;
 * getMetaData returns this same object, so both views share one column array. Rows come either as
 * ready-made arrays or are built from a TableHeader and TableRow array by matching cells to
 * columns by name. A cursor in currentRow starts before the first row, and next or first must put
 * it on a row before any getter runs. getString turns the cell bytes of a 1-based column into text
 * through the optional transformator; the numeric, boolean and object getters build on that
 * string, while getBytes returns the raw value.
 */
package de.ralvilor.shared.seratio;

import com.sytavia.blueline.FormatException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.seratio.util.CellValue;
import de.ralvilor.shared.seratio.util.ColumnHeader;
import de.ralvilor.shared.seratio.util.TableCell;
import de.ralvilor.shared.seratio.util.TableHeader;
import de.ralvilor.shared.seratio.util.TableRow;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * This class provides the interface to receive the data
 * from the search via JDBC on Seratio. 
 * 
 */
public class SeratioResult implements ResultSet, ResultSetMetaData {
	
	/**
	 * Column descriptors in result order; position i here is JDBC column i+1, both for findColumn
	 * and for the metadata getters, and getColumns hands out this very array.
	 */
	private SeratioColumn[] columns = null;
	/**
	 * One entry per result row; each row's cell array is indexed like columns, and a null slot in
	 * it marks a missing value.
	 */
	private SeratioRow[] data = null;
	
	/**
	 * Set by every getString(int) call, including those made inside the typed getters, and read
	 * back by wasNull; getBytes and a failed name lookup leave it unchanged.
	 */
	private boolean isLastValueNull = false;
	/**
	 * 0-based index into data; -1 means before the first row and data.length means past the last.
	 * Getters index data with it directly, so it must lie between 0 and data.length-1 when they
	 * run.
	 */
	private int currentRow = -1;
	/**
	 * Optional; when null, getString decodes the raw bytes with the platform default charset
	 * instead.
	 */
	private IDescriptorValueTransformator transformator;
	
	/**
	 * Takes the arrays as given, with no copy and no check that each row's cell array covers every
	 * column; getString reads row[col-1], so a row must be at least as long as columns for every
	 * column that is read.
	 */
	public SeratioResult(SeratioColumn[] columns, SeratioRow[] data, IDescriptorValueTransformator transformator) {
		this.columns = columns;
		this.data = data;
		// Starts the cursor before the first row, so that the first next() lands on index 0.
		currentRow = -1;
		this.transformator = transformator;
	}
	
	/**
	 * Builds fresh column and row arrays from a table header and rows, so every row's cell
	 * positions follow the header's column order.
	 */
	public SeratioResult(final TableHeader header, final TableRow[] rows,
	    final IDescriptorValueTransformator transformator) {
		
		ColumnHeader[] headers = header.getColumnHeaders();
		columns = new SeratioColumn[headers.length];
		this.transformator = transformator;
		
		// Each header contributes its type, label and id, in that order, to a SeratioColumn; the
		// header order becomes the 1-based column numbering.
		for (int i = 0; i < headers.length; i++) {
			columns[i] = new SeratioColumn(headers[i].getType(), headers[i].getLabel(), headers[i].getId());
		}
		
		// Rows keep their input order, and each gets a cell array exactly as long as columns,
		// which meets the length rule that getString relies on.
		data = new SeratioRow[rows.length];
		for (int i=0; i<rows.length; i++) {
			TableRow row = rows[i];
			CellValue[] rowData = new CellValue[columns.length];
			for (int j=0; j<rowData.length; j++) {
				// Cells are found by the column's name as SeratioColumn reports it, not by
				// position, so a row may hold its cells in any order; two columns with the same
				// name would both receive the same cell's value.
				TableCell cell = row.getCell(columns[j].getColumnName());
				// A row without a cell for this column leaves a null slot, which getString reports
				// as null and wasNull as true.
				if (cell != null) {
					// Wraps the cell's value in a new CellValue, so the row holds a CellValue
					// rather than the TableCell itself.
					rowData[j] = new CellValue();
					rowData[j].setValue(cell.getValue());
				}
			}
			data[i] = new SeratioRow(rowData);
		}
		// Puts the cursor before the first row, as the other constructor does.
		currentRow = -1;
	}
	
	/**
	 * Returns the internal array itself; SeratioTableModel.init reads it this way, so both objects
	 * see the same column elements.
	 */
	public SeratioColumn[] getColumns() {
		return columns;
	}
	
	/**
	 * Returns the internal row array; like getColumns, it lets SeratioTableModel show the same
	 * rows without moving the cursor.
	 */
	public SeratioRow[] getRows() {
		return data;
	}
	
	/**
	 * Scans columns in order with a case-sensitive equals and returns the first match as a 1-based
	 * index, or -1 when no name matches; with columns named id and name, findColumn("name")
	 * returns 2. A null colName throws NullPointerException.
	 */
	public int findColumn(String colName) {
		for (int i=0; i<columns.length; i++) {
			if(colName.equals(columns[i].getColumnName())) {
				return i+1;
			}
		}
		return -1;
	}
	
	/**
	 * col is 1-based. When data is null the result is null and currentRow is not read; otherwise
	 * the cursor must be on a valid row, and a null cell yields null.
	 */
	public String getString(int col) {
		String ret = null;
		if (data != null) {
			CellValue[] row = data[currentRow].getRowData();
			// A null cell array or a null slot skips decoding and leaves ret null.
			if (row != null && row[col-1] != null) {
				// With a transformator, the raw bytes go through getSeratioStringRepresentation;
				// if that throws FormatException, the bytes are decoded as plain text with the
				// platform default charset, so a value that cannot be formatted still reads as
				// text.
				if (transformator!=null) {
					try {
						ret = transformator.getSeratioStringRepresentation(row[col-1].getValue());
					} catch (FormatException e) {
						ret = new String(row[col-1].getValue());
					}
				}else{
					// Without a transformator, the bytes are decoded with the platform default
					// charset.
					ret = new String(row[col-1].getValue());					
				}
			}
		}
		// Recorded on every call, so wasNull describes only the most recent getString, whether it
		// was called directly or through a typed getter.
		isLastValueNull = ret == null;
		return ret;
	}
	
	/**
	 * An unknown name returns null at once, without calling getString(int), so wasNull keeps the
	 * value from the previous read.
	 */
	public String getString(String colName) {
		int idx = findColumn(colName);
		if(idx == -1) {
			return null;
		}else{
			return getString(idx);
		}
	}
	
	/**
	 * Always returns the String from getString, never a number or the raw bytes, so callers must
	 * parse typed values themselves.
	 */
	public Object getObject(int col) {
		return getString(col);
	}

	public Object getObject(String col) {
		return getString(col);
	}

	/**
	 * True only when the text equals true ignoring case, so TRUE gives true while yes or 1 give
	 * false; a null value throws NullPointerException from equalsIgnoreCase.
	 */
	public boolean getBoolean(int col) {
		return getString(col).equalsIgnoreCase("true");
	}

	/**
	 * An unknown column name also yields null here, and so the same NullPointerException.
	 */
	public boolean getBoolean(String col) {
		return getString(col).equalsIgnoreCase("true");
	}

	/**
	 * Parses the text as a signed decimal byte: 42 gives 42, while 200 lies outside -128..127 and
	 * throws NumberFormatException, as does a null value.
	 */
	public byte getByte(int col) {
		return Byte.parseByte(getString(col));
	}

	public byte getByte(String col) {
		return Byte.parseByte(getString(col));
	}

	/**
	 * Returns what the cell's getValue yields, skipping both the transformator and charset
	 * decoding; it is null for missing data or a missing cell, and it does not update wasNull.
	 */
	public byte[] getBytes(int col) {
		byte[] ret = null;
		if (data != null) {
			CellValue[] row = data[currentRow].getRowData();
			if (row != null && row[col-1] != null) {
				ret = row[col-1].getValue();
			}
		}
		return ret;
	}

	/**
	 * Uses the same lookup as getString(String): -1 from findColumn gives null.
	 */
	public byte[] getBytes(String colName) {
		int idx = findColumn(colName);
		if(idx == -1) {
			return null;
		}else{
			return getBytes(idx);
		}
	}

	/**
	 * Integer.parseInt accepts only an optional sign and decimal digits, so -12 gives -12, while
	 * 1.5, a value above 2147483647 or null throws NumberFormatException.
	 */
	public int getInt(int col) {
		return Integer.parseInt(getString(col));
	}

	/**
	 * Resolves the name through getString(String), so an unknown name reaches parseInt as null and
	 * throws NumberFormatException.
	 */
	public int getInt(String col) {
		return Integer.parseInt(getString(col));
	}

	/**
	 * Parses the same way as getInt, but over the long range; 3000000000 fits here although it
	 * overflows int.
	 */
	public long getLong(int col) {
		return Long.parseLong(getString(col));
	}

	public long getLong(String col) {
		return Long.parseLong(getString(col));
	}

	/**
	 * The short range is -32768..32767, so 40000 throws NumberFormatException.
	 */
	public short getShort(int col) {
		return Short.parseShort(getString(col));
	}

	public short getShort(String col) {
		return Short.parseShort(getString(col));
	}

	public double getDouble(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public double getDouble(String col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public float getFloat(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public float getFloat(String col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public InputStream getAsciiStream(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public InputStream getAsciiStream(String col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public BigDecimal getBigDecimal(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public BigDecimal getBigDecimal(String col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public BigDecimal getBigDecimal(int col, int scale) {
		throw new NoSuchMethodError("method not implemented");
	}

	public BigDecimal getBigDecimal(String col, int scale) {
		throw new NoSuchMethodError("method not implemented");
	}

	public InputStream getBinaryStream(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public InputStream getBinaryStream(String col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public InputStream getUnicodeStream(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public InputStream getUnicodeStream(String col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Date getDate(int col, Calendar cal) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Date getDate(String col, Calendar cal) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Time getTime(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Time getTime(String col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Time getTime(int col, Calendar cal) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Time getTime(String col, Calendar cal) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Timestamp getTimestamp(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Timestamp getTimestamp(String col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Timestamp getTimestamp(int col, Calendar cal) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Timestamp getTimestamp(String col, Calendar cal) {
		throw new NoSuchMethodError("method not implemented");
	}

	public java.sql.Date getDate(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public java.sql.Date getDate(String col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Ref getRef(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Ref getRef(String col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Object getObject(int col, Map map) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Object getObject(String col, Map map) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Clob getClob(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Clob getClob(String col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Reader getCharacterStream(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Reader getCharacterStream(String col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Blob getBlob(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Blob getBlob(String col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Array getArray(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public Array getArray(String col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateTimestamp(int col, Timestamp timestamp) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateTimestamp(String col, Timestamp timestamp) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateTime(int col, Time time) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateTime(String col, Time time) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateString(int col, String str) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateString(String col, String str) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateAsciiStream(int col, InputStream in, int len) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateAsciiStream(String col, InputStream in, int len) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateBigDecimal(int col, BigDecimal bd) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateBigDecimal(String col, BigDecimal bd) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateBinaryStream(int col, InputStream in, int len) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateBinaryStream(String col, InputStream in, int len) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateBoolean(int col, boolean b) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateBoolean(String col, boolean b) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateByte(int col, byte b) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateByte(String col, byte b) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateBytes(int col, byte[] buf) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateBytes(String col, byte[] buf) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateCharacterStream(int col, Reader in, int len) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateCharacterStream(String col, Reader in, int len) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateDate(int col, Date d) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateDate(String col, Date d) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateDouble(int col, double d) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateDouble(String col, double d) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateFloat(int col, float f) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateFloat(String col, float f) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateInt(int col, int i) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateInt(String col, int i) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateLong(int col, long l) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateLong(String col, long l) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateNull(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateNull(String col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateShort(int col, short val) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateShort(String col, short val) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateObject(int col, Object val) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateObject(String col, Object val) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateObject(int col, Object val, int i) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateObject(String col, Object val, int i) {
		throw new NoSuchMethodError("method not implemented");
	}

	public String getCursorName() {
		throw new NoSuchMethodError("method not implemented");
	}

	public java.sql.Statement getStatement() {
		throw new NoSuchMethodError("method not implemented");
	}

	public SQLWarning getWarnings() {
		throw new NoSuchMethodError("method not implemented");
	}

	public int getRow() {
		throw new NoSuchMethodError("method not implemented");
	}

	/**
	 * Does nothing; no warnings are stored on this object.
	 */
	public void clearWarnings() {
	}

	/**
	 * Does nothing, so the data and the cursor stay usable after close.
	 */
	public void close() {
	}

	/**
	 * Puts the cursor back before the first row, so the next call to next() reads row 0 again;
	 * this allows repeated passes over the same data.
	 */
	public void beforeFirst() {
		currentRow = -1;
	}

	/**
	 * Sets the cursor one past the last row, so with 3 rows it becomes 3; data must be non-null
	 * here.
	 */
	public void afterLast() {
		currentRow = data.length;
	}

	/**
	 * Moves to row 0 even when no rows exist; the return value tells whether that row is real, and
	 * getters must not run after false.
	 */
	public boolean first() {
		currentRow = 0;
		return data != null && data.length > 0;
	}

	/**
	 * Returns this object, so the metadata reflects the same columns array and is never a separate
	 * snapshot.
	 */
	public ResultSetMetaData getMetaData() {
		return this;
	}

	/**
	 * Reports the null state of the last getString call only; getBytes calls do not change it.
	 */
	public boolean wasNull() {
		return this.isLastValueNull;
	}

	/**
	 * Advances first and checks afterwards, so with 2 rows the calls return true at 0, true at 1
	 * and false at 2, leaving the cursor at data.length; with null data it returns false, yet the
	 * counter still moves.
	 */
	public boolean next() {
		currentRow++;
		if(data == null) {
			return false;
		}
		return currentRow < data.length;
	}

	/**
	 * Compares against the last index, so with 3 rows it is true only at index 2; data must be
	 * non-null.
	 */
	public boolean isLast() {
		return (currentRow == (data.length-1));
	}

	/**
	 * True exactly at index 0, which first() sets.
	 */
	public boolean isFirst() {
		return (currentRow == 0);
	}

	public boolean isBeforeFirst() {
		return false;
	}

	public boolean isAfterLast() {
		return false;
	}
	
	/**
	 * Counts the columns array; that count bounds the valid col values 1..n for every getter.
	 */
	public int getColumnCount() {
		return columns.length;
	}
	
	/**
	 * col is 1-based, as in getString.
	 */
	public String getColumnLabel(int col) {
		// The label comes from SeratioColumn.getColumnLabel and can differ from the name that
		// findColumn and the String getters match against.
		return columns[col-1].getColumnLabel();
	}
	
	public String getColumnName(int col) {
		// Returns the name that findColumn compares with, so getString(getColumnName(i)) reads
		// column i when column names are unique.
		return columns[col-1].getColumnName();
	}
	
	public int isNullable(int col) {
		// Cells can be missing per row as null slots, so no column-level nullability is claimed.
		return ResultSetMetaData.columnNullableUnknown;
	}

	public String getCatalogName(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public int getColumnDisplaySize(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public int getColumnType(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public String getColumnTypeName(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public int getPrecision(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public int getScale(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public String getSchemaName(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public String getTableName(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public boolean isAutoIncrement(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public boolean isCaseSensitive(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public boolean isCurrency(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public boolean isDefinitelyWritable(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public boolean isReadOnly(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public boolean isSearchable(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public boolean isSigned(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public boolean isWritable(int col) {
		throw new NoSuchMethodError("method not implemented");
	}

	public boolean rowUpdated() {
		throw new NoSuchMethodError("method not implemented");
	}

	public boolean rowInserted() {
		throw new NoSuchMethodError("method not implemented");
	}

	public boolean rowDeleted() {
		throw new NoSuchMethodError("method not implemented");
	}

	public boolean relative(int rel) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void updateRow() {
		throw new NoSuchMethodError("method not implemented");
	}

	public void insertRow() {
		throw new NoSuchMethodError("method not implemented");
	}

	public void deleteRow() {
		throw new NoSuchMethodError("method not implemented");
	}

	public void refreshRow() {
		throw new NoSuchMethodError("method not implemented");
	}

	public boolean previous() {
		throw new NoSuchMethodError("method not implemented");
	}

	public boolean last() {
		throw new NoSuchMethodError("method not implemented");
	}

	public boolean absolute() {
		throw new NoSuchMethodError("method not implemented");
	}

	public boolean absolute(int i) {
		throw new NoSuchMethodError("method not implemented");
	}

	public void moveToCurrentRow() {
		throw new NoSuchMethodError("method not implemented");
	}

	public void moveToInsertRow() {
		throw new NoSuchMethodError("method not implemented");
	}

	public int getFetchSize() {
		throw new NoSuchMethodError("method not implemented");
	}

	public void setFetchSize(int len) {
		throw new NoSuchMethodError("method not implemented");
	}

	public int getFetchDirection() {
		throw new NoSuchMethodError("method not implemented");
	}

	public void setFetchDirection(int len) {
		throw new NoSuchMethodError("method not implemented");
	}

	public int getType() {
		throw new NoSuchMethodError("method not implemented");
	}

	public int getConcurrency() {
		throw new NoSuchMethodError("method not implemented");
	}

	public void cancelRowUpdates() {
		throw new NoSuchMethodError("method not implemented");
	}

	public String getColumnClassName() {
		throw new NoSuchMethodError("method not implemented");
	}

	public String getColumnClassName(int i) {
		throw new NoSuchMethodError("method not implemented");
	}

	public URL getURL(int val) {
		throw new NoSuchMethodError("method not implemented");
	}

	public URL getURL(String val) {
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateRef(int columnIndex, Ref x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateRef(String columnName, Ref x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateBlob(int columnIndex, Blob x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateBlob(String columnName, Blob x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateClob(int columnIndex, Clob x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateClob(String columnName, Clob x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateArray(int columnIndex, Array x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateArray(String columnName, Array x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}

	// JDBC 4 and later (java.sql.Wrapper included)
	public int getHoldability() throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public Reader getNCharacterStream(int columnIndex) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public Reader getNCharacterStream(String columnLabel) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public NClob getNClob(int columnIndex) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public NClob getNClob(String columnLabel) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public String getNString(int columnIndex) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public String getNString(String columnLabel) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public RowId getRowId(int columnIndex) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public RowId getRowId(String columnLabel) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public SQLXML getSQLXML(int columnIndex) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public SQLXML getSQLXML(String columnLabel) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public boolean isClosed() throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateBlob(int columnIndex, InputStream x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateBlob(String columnLabel, InputStream x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateClob(int columnIndex, Reader x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateClob(String columnLabel, Reader x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateClob(int columnIndex, Reader x, long length) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateClob(String columnLabel, Reader x, long length) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateNClob(int columnIndex, NClob x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateNClob(int columnIndex, Reader x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateNClob(String columnLabel, NClob x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateNClob(String columnLabel, Reader x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateNString(int columnIndex, String x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateNString(String columnLabel, String x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateRowId(int columnIndex, RowId x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateRowId(String columnLabel, RowId x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public boolean isWrapperFor(Class<?> iface) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
	public <T> T unwrap(Class<T> iface) throws SQLException 
	{
		throw new NoSuchMethodError("method not implemented");
	}
}
