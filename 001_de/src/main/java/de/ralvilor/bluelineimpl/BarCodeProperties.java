/*
 * Holds barcode settings: one error-check character and eight integers. They are either defaulted
 * to a blank and zeros or parsed from a fixed-width property string, and are then read and changed
 * through plain getters and setters. The parsing constructor is the only place that sets rules on
 * its input.
 */
package de.ralvilor.bluelineimpl;

import java.text.ParseException;

public class BarCodeProperties {
    // attributes
    private char errorCheck;
    private int minHeight;
    private int maxOnPage;
    private int maxOnLine;
    private int maxSymbols;
    private int minSymbols;
    private int type;
    private int imageQuality;
    private int direction;

    // constructor
    public BarCodeProperties() {
        this.errorCheck = ' ';
        this.minHeight = 0;
        this.maxOnPage = 0;
        this.maxOnLine = 0;
        this.maxSymbols = 0;
        this.minSymbols = 0;
        this.type = 0;
        this.imageQuality = 0;
        this.direction = 0;
    }

    /**
     * Parses a string of the form "ibcx__" + error check character + eight
     * decimal fields of eight digits each.
     */
    public BarCodeProperties(String prop) throws ParseException {
        // Null input and a wrong prefix raise ParseException at offset 0. A string shorter than 71
        // characters fails in substring instead, and a non-decimal field fails in
        // Integer.parseInt, so neither of those arrives as a ParseException.
        if (prop == null) throw new ParseException("invalid property-string!", 0);
        String lower = prop.toLowerCase();
        if (!lower.startsWith("ibcx__")) throw new ParseException("not a barcode-property-string!", 0);

        // Read from prop rather than lower so the error-check character keeps its case, while the
        // prefix check above ignores case.
        this.errorCheck = prop.charAt(6);

        // Fields start after the six prefix characters and the error-check character, each eight
        // characters wide: "ibcx__N0000001200000003..." gives minHeight 12 from positions 7 to 14
        // and maxOnPage 3 from 15 to 22.
        int offset = 7;
        this.minHeight = Integer.parseInt(lower.substring(offset, offset + 8), 10);
        offset += 8;
        this.maxOnPage = Integer.parseInt(lower.substring(offset, offset + 8), 10);
        offset += 8;
        this.maxOnLine = Integer.parseInt(lower.substring(offset, offset + 8), 10);
        offset += 8;
        this.maxSymbols = Integer.parseInt(lower.substring(offset, offset + 8), 10);
        offset += 8;
        this.minSymbols = Integer.parseInt(lower.substring(offset, offset + 8), 10);
        offset += 8;
        this.type = Integer.parseInt(lower.substring(offset, offset + 8), 10);
        offset += 8;
        this.imageQuality = Integer.parseInt(lower.substring(offset, offset + 8), 10);
        offset += 8;
        // The last field ends at position 71; any characters after it are ignored.
        this.direction = Integer.parseInt(lower.substring(offset, offset + 8), 10);
    }

    // accessor-methods
    public char getErrorCheck() { return this.errorCheck; }
    public int getMinHeight() { return this.minHeight; }
    public int getMaxOnPage() { return this.maxOnPage; }
    public int getMaxOnLine() { return this.maxOnLine; }
    public int getMaxSymbols() { return this.maxSymbols; }
    public int getMinSymbols() { return this.minSymbols; }
    public int getType() { return this.type; }
    public int getImageQuality() { return this.imageQuality; }
    public int getDirection() { return this.direction; }
    public void setErrorCheck(char errorCheck) { this.errorCheck = errorCheck; }
    public void setMinHeight(int minHeight) { this.minHeight = minHeight; }
    public void setMaxOnPage(int maxOnPage) { this.maxOnPage = maxOnPage; }
    public void setMaxOnLine(int maxOnLine) { this.maxOnLine = maxOnLine; }
    public void setMaxSymbols(int maxSymbols) { this.maxSymbols = maxSymbols; }
    public void setMinSymbols(int minSymbols) { this.minSymbols = minSymbols; }
    public void setType(int type) { this.type = type; }
    public void setImageQuality(int imageQuality) { this.imageQuality = imageQuality; }
    public void setDirection(int direction) { this.direction = direction; }
}
