/*
 * Holds metadata for one result column: a type code, a label and a name, all set once in the
 * constructor without validation and only read through getters.
 */
package de.ralvilor.shared.seratio;

public class SeratioColumn {

    private int columnType = 0;

    private String columnLabel = null;

    private String columnName = null;

    public SeratioColumn(int columnType, String columnLabel, String columnName) {
        this.columnType = columnType;
        this.columnLabel = columnLabel;
        this.columnName = columnName;
    }

    public int getColumnType() {
        return columnType;
    }

    public String getColumnLabel() {
        return columnLabel;
    }

    public String getColumnName() {
        return columnName;
    }

}
