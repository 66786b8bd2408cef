package de.ralvilor.shared.archiv;

import com.sytavia.blueline.FormatException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvilor.shared.archiv.util.Tools;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Container fuer das Ergebnis einer 
 * Archivsuche.
 */
public class HitList {
    /**
     * Collection fuer Ergebnis der Suche
     */
    protected Collection hits;
    
    /**
     * Anzahl gefundener Treffer
     */
    protected int countDocuments;
    
    public HitList() {
        init();
    }

    /**
     * Komstruktor, fuer Hitlist aus Datastream
     * @param data Datastream mit Daten
     * @throws FormatException
     * @throws ServerException
     */
    public HitList(BufferedInputStream data, IDescriptorValueTransformator trans) throws FormatException, ServerException {
        init();
        readBlock(data, trans, true, false);
    }

    /**
     * Konstruktor fuer Hitlist aus Datastream
     * @param data Datastream mit Daten
     * @throws FormatException
     * @throws ServerException
     */
    public HitList(BufferedInputStream data, IDescriptorValueTransformator trans, boolean acceptMissingKeys, boolean fromRMDB) throws FormatException, ServerException {
        init();
        readBlock(data, trans, acceptMissingKeys, fromRMDB);
    }

    /**
     * Liest Daten aus Datastream ein  
     * @param data Datastream mit Daten
     * @throws FormatException
     * @throws ServerException
     */
    private void readBlock(BufferedInputStream data, IDescriptorValueTransformator trans, boolean acceptMissingKeys, boolean fromRMDB) throws FormatException, ServerException {
        try {
            // Konstanten fuer Zustandsvariable
            final int KOPF              = 0;
            final int MULTIBLOCK_LINE   = 1;
            final int SINGLEBLOCK_LINE  = 2;
            final int SINGLEBLOCK_END   = 3;
            
            DocumentDescription hit = null;
            int lenBlock;
            byte[] block;
            
            // The search-start answer comes before any hit block. acceptMissingKeys is set on it
            // before throwExceptionIfNotOK is called.
            ServerAnswerSearchStart serverStart = new ServerAnswerSearchStart(data);
            serverStart.setAcceptMissingKeys(acceptMissingKeys);
            serverStart.throwExceptionIfNotOK();
            
            countDocuments = serverStart.getCountDocuments();
            // With a total of zero the stream is not read any further and hits stays empty.
            if(countDocuments == 0) return;
            
            int state = KOPF;
            
            // The loop ends only when the stream ends exactly at a block boundary. A stream that
            // ends inside a header or a block raises ServerException.
            while((lenBlock = getBlockLen(data)) != -1) {
                block = readBlock(data, lenBlock);
                if(block.length != lenBlock) throw new ServerException("No read for Block");
                
                // Every block must be at least 10 bytes long, because each branch reads byte 9 to
                // choose the next state.
                switch(state) {
                    case KOPF:
                        //--- Dokument ---
                        if(hit != null) {
                            // pagecnt_for_ID zuruecksetzen
                            hit.getDocumentID().resetPageCnt4PKey();
                            // A hit is complete only when the next header arrives. The previous
                            // hit is stored here, and the last one is stored after the loop.
                            addHit(hit);
                        }
                        hit = new DocumentDescription(block, trans, fromRMDB);
                        // 'B' announces multi-block lines and '=' or '>' announce single-block
                        // lines. Any other byte means the next block is again a header.
                        switch(block[9]) {
                            case 'B':
                                state = MULTIBLOCK_LINE;
                                break;
                            case '=':
                            case '>':
                                state = SINGLEBLOCK_LINE;
                                break;
                            default:
                                state = KOPF;
                        }
                        break;
                    case MULTIBLOCK_LINE:
                        hit.appendBlock(block, trans);
                        // Every multi-block line is appended, including the one marked 'a' or 'b'
                        // that ends the hit.
                        switch(block[9]) {
                            case 'a':
                            case 'b':
                                state = KOPF;
                                break;
                            default:
                                state = MULTIBLOCK_LINE;
                        }
                        break;
                    case SINGLEBLOCK_LINE:
                        // Here 'a' or 'b' ends the hit through modifyData instead of appendBlock,
                        // and 'B' switches to skipping.
                        switch(block[9]) {
                            case 'B':
                                state = SINGLEBLOCK_END;
                                break;
                            case 'a':
                            case 'b':
                                hit.modifyData(block, trans);
                                state = KOPF;
                                break;
                            default:
                                hit.appendBlock(block, trans);
                                state = SINGLEBLOCK_LINE;
                        }
                        break;
                    case SINGLEBLOCK_END:
                        // Blocks other than 'a' or 'b' are dropped without reaching the hit.
                        switch(block[9]) {
                            case 'a':
                            case 'b':
                                hit.modifyData(block, trans);
                                state = KOPF;
                                break;
                            default:
                                state = SINGLEBLOCK_END;
                        }
                        break;
                }
                
            }
            // Stores the final hit, which no later header closes.
            if(hit != null) {
                // pagecnt_for_ID zuruecksetzen
                hit.getDocumentID().resetPageCnt4PKey();
                addHit(hit);
            }
        } catch (IOException e) {
            // Callers see I/O errors only as ServerException.
            throw new ServerException(e);
        }
    }

    /**
     * Dem Vector <code>hits</code> einen Hit hinzufuegen,
     * Markierung des Docs als "UpToDate".
     * @param hit hinzzufuegender Hitlisteyntrag
     */
    private void addHit(DocumentDescription hit) {
        // countDocuments holds the server total, so it is left unchanged here.
        hit.setUpToDate(true);
        hits.add(hit);
    }
    
    /**
     * Ruft this.hits.add(hit) auf und erhoeht
     * countdocuments
     * @param hit
     */
    public void addHitAndModifyTotalCnt(DocumentDescription hit) {
        // Unlike addHit, this also raises the total, so getCountHits grows with each added entry.
        hit.setUpToDate(true);
        hits.add(hit);
        countDocuments++;
    }

    /**
     *
     * String-Darstellung der HitList
     * @return String
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CountDocuments:"+this.countDocuments);
        buffer.append("\n\n");
        Iterator iter = hits.iterator();
        DocumentDescription hit;
        while(iter.hasNext()) {
            hit = (DocumentDescription)iter.next();
            buffer.append(hit.toString());
            buffer.append("\n");
        }
        return buffer.toString();
    }

    /**
     * Initialisiert HitListe
     *
     */
    protected void init() {
        hits = new Vector();
    }

    /**
     * Iterator ueber die Eintraege der Hitliste
     * @return Iterator
     */
    public Iterator getDocumentDescriptions() {
        return hits.iterator();
    }

    /**
     * Anzahl gefundener Suchtreffer.
     * Nicht identisch mit Anzahl Eintraege in Liste!
     * @return int
     */
    public int getCountHits() {
        return countDocuments;
    }

    /**
     * Anzahl der Eintraege in dieser HitListe
     * @return int
     */
    public int getSize() {
        return hits.size();
    }

    /**
     * Liest den Blockkopf und liefert die Laenge
     * des Rueckgabeblocks. Ist das erste Byte nicht
     * die Signatur 'U', handelt es sich um einen Fehler.
     * Am Ende des Streams wird -1 geliefert.
     * 
     * @param data Datastream
     * @return int
     * @throws IOException
     * @throws ServerException
     */
    protected int getBlockLen(BufferedInputStream data) throws IOException, ServerException {
        byte[] buffer;
        // A block header is always 10 bytes. An empty result means the stream ended before the
        // header's first byte.
        buffer = readBlock(data, 10);
        if(buffer.length == 0) return -1;
        if(buffer[0] != 'U') throw new ServerException("Error signatur:"+buffer[0]);
        // The block length comes from header bytes 7 and 6, handed to Tools.byteToInt in that
        // order.
        return Tools.byteToInt(buffer[7], buffer[6]);
    }

    /**
     * Lese aus DatenStream eine Datenmenge der
     * Laenge lenBlock.
     * Falls der Stream nicht mehr lesbar ist, wird ein
     * leeres Array mit der Laenge 0 zurueckgegeben.
     * @param data Datastream
     * @param lenBlock Blocklaenge
     * @return byte[]
     * @throws IOException
     * @throws ServerException
     */
    protected byte[] readBlock(BufferedInputStream data, int lenBlock) throws IOException, ServerException {
        byte[] buffer = new byte[lenBlock];
        if(buffer.length == 0) return buffer;

        int lenRead = 0;
        int offset  = 0;
        int lenToRead;
        lenToRead = buffer.length;
        // read can return fewer bytes than asked for, so reading repeats until the buffer is full.
        do {
            lenRead = data.read(buffer, offset, lenToRead);
            if(lenRead == -1) {
                // End of stream before the first byte is a regular end and gives an empty array.
                // End of stream after a partial read is an error.
                if(offset!=0) throw new ServerException("No read for Block");
                return new byte[0];
            }
            lenToRead -= lenRead;
            offset += lenRead;
        } while (lenToRead != 0);

        return buffer;
    }
}
