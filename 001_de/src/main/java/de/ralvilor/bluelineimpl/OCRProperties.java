/*
 * Holds OCR settings as five single-character flags and three integers. The no-argument
 * constructor keeps the field defaults. The string constructor reads all eight fields from fixed
 * positions after a six-character prefix. Setters can change any field afterwards.
 */
package de.ralvilor.bluelineimpl;

import java.text.ParseException;

public class OCRProperties
    {
    // attributes
    private char keepLeadingSpaces = ' ';
    private char suppressSpaces = ' ';
    private char singleLine = ' ';
    private char rejectChar = '?';
    private char missingChar = '?';
    private int language = 0;
    private int charset = 0;
    private int ocrMethod = 0;

    public OCRProperties()
        {
        }

    public OCRProperties( String prop ) throws ParseException
        {
        if( prop == null )
            throw new ParseException( "invalid property-string!", 0 );
        // the prefix is matched case-insensitively, the values are read from the original string
        String lower = prop.toLowerCase();
        // The prefix match ignores case, so "IOCRZ2…" is accepted as well. A string shorter than
        // 35 characters throws StringIndexOutOfBoundsException rather than ParseException.
        if( lower.startsWith( "iocrz2" ) )
            {
            // Each substring call reads the old index as its start before index+=8 advances it.
            // The three fields are therefore characters 11-18, 19-26 and 27-34.
            int index = 11;
            keepLeadingSpaces = prop.charAt( 6 );
            suppressSpaces = prop.charAt( 7 );
            singleLine = prop.charAt( 8 );
            rejectChar = prop.charAt( 9 );
            missingChar = prop.charAt( 10 );

            // Each field is parsed as decimal, e.g. "00000049" gives 49. Integer.parseInt allows a
            // leading sign, and any other non-digit throws NumberFormatException.
            language = Integer.parseInt( prop.substring( index, index+=8 ), 10 );
            charset = Integer.parseInt( prop.substring( index, index+=8 ), 10 );
            ocrMethod = Integer.parseInt( prop.substring( index, index+=8 ), 10 );
            }
        else throw new ParseException( "not a ocr-property-string!", 0 );
        }

    // getter
    public char getKeepLeadingSpaces()
        { return( this.keepLeadingSpaces ); }

    public char getSuppressSpaces()
        { return( this.suppressSpaces ); }

    public char getSingleLine()
        { return( this.singleLine ); }

    public char getRejectChar()
        { return( this.rejectChar ); }

    public char getMissingChar()
        { return( this.missingChar ); }

    public int getLanguage()
        { return( this.language ); }

    public int getCharset()
        { return( this.charset ); }

    public int getOCRMethod()
        { return( this.ocrMethod ); }

    // setter
    public void setKeepLeadingSpaces( char keepLeadingSpaces )
        { this.keepLeadingSpaces = keepLeadingSpaces; }

    public void setSuppressSpaces( char suppressSpaces )
        { this.suppressSpaces = suppressSpaces; }

    public void setSingleLine( char singleLine )
        { this.singleLine = singleLine; }

    public void setRejectChar( char rejectChar )
        { this.rejectChar = rejectChar; }

    public void setMissingChar( char missingChar )
        { this.missingChar = missingChar; }

    public void setLanguage( int language )
        { this.language = language; }

    public void setCharset( int charset )
        { this.charset = charset; }

    public void setOCRMethod( int ocrMethod )
        { this.ocrMethod = ocrMethod; }



    }
