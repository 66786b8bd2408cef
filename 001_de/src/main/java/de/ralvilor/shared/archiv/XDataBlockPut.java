/*
 * Splits a document part and its descriptors into the byte blocks sent to store it. The
 * constructor builds the first header with fixed keys, queues every other descriptor buffer, packs
 * as many as fit into that header and fills the rest of the first block with raw data. getBlock
 * then hands out the first block, full continuation blocks and a final remainder block in turn,
 * while getKeyBlock emits header-only blocks carrying the queued descriptors that did not fit.
 * Both share lastDesc, orderID and the DocumentID's page key, which each header rewrites.
 */
package de.ralvilor.shared.archiv;

import com.sytavia.blueline.FormatException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.exception.InputException;
import de.ralvilor.shared.archiv.fde.FDE;
import de.ralvilor.shared.archiv.util.Tools;

import java.util.Vector;

/**
 *  Helper to build the blocks for storing a document
 *
 */
public class XDataBlockPut {
    /**
     * Payload room per block, 1916 bytes; every block also carries a two-byte length prefix in
     * front of it.
     */
    private final static int    MAX_BLOCKSIZE = 2 * 958;
    private String              docType;
    private DocumentID          id;
    /**
     * Encoded user descriptors, the intuitivID and a D0146 descriptor, repeated in the first
     * header and in every key block.
     */
    private byte                fixList[][];
    /**
     * Queue of encoded descriptor buffers that still need a header; lastDesc is the index of the
     * next one and only ever moves forward.
     */
    private Vector              localDescs;
    private RawData4Put         rawData;
    private int                 lastDesc;
    private int                 clientID;

    private int                 orderID;
    private byte[]              firstBlock;
    private int                 countBlocks;
    /**
     * Number of getBlock calls so far, compared against countBlocks, which includes the first
     * block.
     */
    private long                actBlock;
    /**
     * Makes getKeyBlock take a fresh order ID on its first call only, so key blocks share one ID
     * that differs from the one in the first data block.
     */
    private boolean             firstKeyBlock = true;
    private UserDescription     user;
    private IDescriptorValueTransformator transformator;

    public XDataBlockPut(DocumentDescription desc, RepresentationDescription repDesc,
                         RepresentationPart part, UserDescription user,
                         SystemDB systemDB, IntuitivID intuitivID,
                         boolean isFirstPage, IDescriptorValueTransformator transformator) throws
            InputException, FormatException {
        super();
        this.user = user;
        lastDesc = 0;
        countBlocks = 0;
        actBlock = 0;
        localDescs = new Vector();
        this.id = desc.getDocumentID();
        this.transformator = transformator;
        orderID = user.getNextOrderID();
        clientID = user.getClientID();

        DefaultHeader firstHeader = new DefaultHeader(clientID, orderID);
        firstHeader.setDocDate(id.getDocumentDate());

        if (part != null) {
            if(part.getInputFile() != null) {
                this.rawData = new RawData4Put(part.getInputFile());
            } else {
                this.rawData = new RawData4Put(part.getDocumentData());

            }

            // Maps the FDE type to a six-character document type; -1 and 3 both give "FILE  ", and
            // any type not listed aborts construction with a FormatException.
            switch (part.getFDE().getFDEType()) {
                case 2:
                    this.docType = "ASCII";
                    break;
                case 1:
                    this.docType = "FAKSIM";
                    break;
                case -1:
                    this.docType = "FILE  ";
                    break;
                case 3:
                    this.docType = "FILE  ";
                    break;
                case 5:
                    this.docType = "EMPTY ";
                    break;
                case 6:
                    this.docType = "FMTTXT";
                    break;
                default:
                    throw new FormatException(
                            "Unknown FDE-Type:" + part.getFDE().getFDEType());
            }
        } else {
            // Without a part there is no payload, the type is six blanks and no FDE is set on the
            // header.
            this.rawData = new RawData4Put(new byte[0]);
            this.docType = "      ";
        }

        firstHeader.setDocDesc(docType);

        if(part != null) {
            firstHeader.setFDE(((FDE)part.getFDE()).getRawFDE(transformator));
        }

        firstHeader.setPKey(id.getPrimaryKey());

        firstHeader.addArchivDescriptor(
                id.getDatabaseKey().getItaClassicBufferForOrder(0, transformator));
        // The page key differs for the first page (1) and later pages (9); getKeyBlock overwrites
        // it with 2 on the same DocumentID.
        if (isFirstPage) {
            id.setPageKey(1,
                          id.getPartCounterPos(),
                          id.getPartCounterLen());
        } else {
            id.setPageKey(9,
                          id.getPartCounterPos(),
                          id.getPartCounterLen());

        }
        firstHeader.addArchivDescriptor(
                id.getPageKey().getItaClassicBufferForOrder(0, transformator));

        if (id.getDocumentTypeDescriptor() != null) {
            firstHeader.addArchivDescriptor(id.getDocumentTypeDescriptor().getItaClassicBufferForOrder(0, transformator));

        }

        ArchivDescriptor tmp[] = user.getDescriptorList();
        fixList = new byte[tmp.length + 2][];
        for (int i = 0; i < tmp.length; i++) {
            fixList[i] = tmp[i].getItaClassicBufferForOrder(0, transformator);
            firstHeader.addArchivDescriptor(
                    tmp[i].getItaClassicBufferForOrder(0, transformator));
        }

        fixList[fixList.length - 2] = intuitivID.getItaClassicBufferForOrder(0, transformator);
        firstHeader.addArchivDescriptor(
                intuitivID.getItaClassicBufferForOrder(0, transformator));
        // D0146 is added here once, which is why it is filtered out of the OtherSystemDescriptions
        // pools further down.
        fixList[fixList.length - 1] = new ArchivDescriptor("D0146", transformator.getCharSet()).getItaClassicBufferForOrder(0, transformator);
        firstHeader.addArchivDescriptor(
                new ArchivDescriptor("D0146", transformator.getCharSet()).getItaClassicBufferForOrder(0, transformator));

        // Space left after the fixed descriptors; fillHeader spends it on queued descriptors and
        // what remains goes to raw data.
        int maxLen = MAX_BLOCKSIZE - firstHeader.getSize();
        int size;

        // Queue order decides which descriptors land in the first header: systemDB, representation
        // values, system pools, then external descriptors.
        addDescriptor(systemDB.getItaClassicBufferForOrder(0, transformator));

        if (repDesc != null) {
            tmp = repDesc.getDescriptorList();
            for (int j = 0; j < tmp.length; j++) {
                // Each descriptor contributes one buffer per value index k; a null entry or one
                // with no values adds nothing.
                size = tmp[j] == null ? 0 : tmp[j].getValueSize();
                for (int k = 0; k < size; k++) {
                    addDescriptor(tmp[j].getItaClassicBufferForOrder(k, transformator));
                }

            }
        }

        IDescriptorPool sysPools[] = desc.getSystemPools();
        for (int i = 0; i < sysPools.length; i++) {
            // From OtherSystemDescriptions pools, D0002, D0120 and D0146 are skipped; other pools
            // are taken whole, except DocumentID, UserDescription and, when repDesc was given,
            // RepresentationDescription, whose values were queued already.
            if (sysPools[i] != null &&
                sysPools[i] instanceof OtherSystemDescriptions) {
                tmp = sysPools[i].getDescriptorList();
                for (int j = 0; j < tmp.length; j++) {
                    size = tmp[j] == null ? 0 : tmp[j].getValueSize();
                    for (int k = 0; k < size; k++) {
                        if (tmp[j].getKey() == null ||
                            (!tmp[j].getKey().equals("D0002") &&
                             !tmp[j].getKey().equals("D0120") &&
                             !tmp[j].getKey().equals("D0146"))) {
                            addDescriptor(tmp[j].getItaClassicBufferForOrder(
                                    k, transformator));
                        }
                    }
                }

            } else if (sysPools[i] != null &&
                       !(sysPools[i] instanceof DocumentID) &&
                       !(sysPools[i] instanceof UserDescription) &&
                       (!(sysPools[i] instanceof RepresentationDescription) ||
                        repDesc == null)) {
                tmp = sysPools[i].getDescriptorList();
                for (int j = 0; j < tmp.length; j++) {
                    size = tmp[j] == null ? 0 : tmp[j].getValueSize();
                    for (int k = 0; k < size; k++) {
                        addDescriptor(tmp[j].getItaClassicBufferForOrder(k, transformator));
                    }
                }

            }

        }

        tmp = desc.getExternalDescriptorList(true);
        for (int j = 0; j < tmp.length; j++) {
            size = tmp[j] == null ? 0 : tmp[j].getValueSize();
            for (int k = 0; k < size; k++) {
                addDescriptor(tmp[j].getItaClassicBufferForOrder(k, transformator));
            }
        }

        maxLen = fillHeader(firstHeader, maxLen);
        firstHeader.setOpCode((byte) 2);

        // If the payload fits into the space left, one exact-size block holds header and data and
        // countBlocks is 1; zOpCode 98 is also what getBlock sets on the last of several blocks.
        if (rawData.getLength() <= maxLen) {
            firstHeader.setZOpCode((byte) 98);
            byte[] rawHeader = firstHeader.getRawData();
            firstBlock = new byte[rawHeader.length + rawData.getLength() + 2];
            // The two-byte prefix is taken from Tools.getBytes4IntIF(header length + 2), which is
            // the offset at which the payload starts in the block.
            System.arraycopy(Tools.getBytes4IntIF(rawHeader.length + 2), 0, firstBlock, 0, 2);
            System.arraycopy(rawHeader, 0, firstBlock, 2, rawHeader.length);
            rawData.fillArray(firstBlock, 2 + rawHeader.length, rawData.getLength());

            countBlocks = 1;
        } else {
            firstHeader.setZOpCode((byte) 0);
            firstBlock = new byte[MAX_BLOCKSIZE + 2];

            byte[] rawHeader = firstHeader.getRawData();
            System.arraycopy(Tools.getBytes4IntIF(rawHeader.length + 2), 0, firstBlock, 0, 2);
            System.arraycopy(rawHeader, 0, firstBlock, 2, rawHeader.length);
            // Only maxLen payload bytes go into the first block, even though it is allocated at
            // full size.
            rawData.fillArray(firstBlock, 2 + rawHeader.length, maxLen);

            // Counts the blocks for the bytes left after the first fill, in chunks of 1910, plus
            // the first block; e.g. 3820 left gives 3820/1910+1 = 3, while 3821 gives 1+2 = 4, the
            // last holding the remainder.
            if ( (rawData.getLength() - rawData.getDataPosition()) %
                (MAX_BLOCKSIZE - 6) == 0) {
                countBlocks = (rawData.getLength() - rawData.getDataPosition()) /
                              (MAX_BLOCKSIZE - 6) + 1;
            } else {
                countBlocks = (rawData.getLength() - rawData.getDataPosition()) /
                              (MAX_BLOCKSIZE - 6) + 2;
            }

        }

    }

    /**
     * Null buffers are dropped here, so the queue never holds null entries.
     */
    private void addDescriptor(byte[] bytes) {
        if (bytes != null) {
            localDescs.addElement(bytes);
        }

    }

    /**
     * Returns blocks in order on successive calls and null once countBlocks have been returned;
     * the call that returns null also closes the raw data.
     */
    public byte[] getBlock() throws InputException {
        actBlock++;

        // The first block was fully built by the constructor, so it is only handed out here.
        if (actBlock == 1) {
            return firstBlock;
        } else if (actBlock < countBlocks) {
            // Middle blocks carry a simple header and as much payload as fits next to it.
            SimpleHeader header = new SimpleHeader(clientID, orderID);
            header.setOpCode((byte) 99);
            header.setZOpCode((byte) 99);
            byte[] block = new byte[MAX_BLOCKSIZE + 2];
            byte[] rawHeader = header.getRawData();
            System.arraycopy(Tools.getBytes4IntIF(rawHeader.length + 2), 0, block, 0, 2);
            System.arraycopy(rawHeader, 0, block, 2, rawHeader.length);
            rawData.fillArray(block, 2 + rawHeader.length, MAX_BLOCKSIZE - rawHeader.length);
            return block;
        } else if (actBlock == countBlocks) {
            SimpleHeader header = new SimpleHeader(clientID, orderID);
            header.setOpCode((byte) 99);
            header.setZOpCode((byte) 98);
            byte[] rawHeader = header.getRawData();

            // The last block is sized to the bytes still unread, so it carries no padding.
            byte[] block = new byte[2 + rawHeader.length + (rawData.getLength() - rawData.getDataPosition())];
            System.arraycopy(Tools.getBytes4IntIF(rawHeader.length + 2), 0, block, 0, 2);
            System.arraycopy(rawHeader, 0, block, 2, rawHeader.length);
            rawData.fillArray(block, 2 + rawHeader.length,
                              rawData.getLength() - rawData.getDataPosition());
            return block;
        } else {
            // With a single block the second call already reaches this branch.
            rawData.close();
            rawData = null;
            return null;
        }

    }

    /**
     * Returns one header-only block per call, holding as many still-queued descriptors as fit, and
     * null once the queue is used up.
     */
    public byte[] getKeyBlock() throws FormatException {
        if (firstKeyBlock) {
            // orderID is shared with getBlock, so data blocks fetched after this point carry the
            // new ID as well.
            orderID = user.getNextOrderID();
            firstKeyBlock = false;

        }

        if (lastDesc < localDescs.size()) {
            DefaultHeader header = new DefaultHeader(clientID, orderID);
            header.setDocDate(id.getDocumentDate());
            header.setPKey(id.getPrimaryKey());
            header.addArchivDescriptor(id.getDatabaseKey().
                                       getItaClassicBufferForOrder(0, transformator));
            header.setDocDesc(docType);

            // Key blocks set page key 2 on the shared DocumentID, replacing the value set in the
            // constructor.
            id.setPageKey(2, id.getPartCounterPos(),
                          id.getPartCounterLen());
            header.addArchivDescriptor(id.getPageKey().
                                       getItaClassicBufferForOrder(0, transformator));

            for (int i = 0; i < fixList.length; i++) {
                header.addArchivDescriptor(fixList[i]);
            }

            int maxLen = MAX_BLOCKSIZE - header.getSize();
            maxLen = fillHeader(header, maxLen);
            header.setOpCode((byte) 2);
            header.setZOpCode((byte) 66);
            byte[] rawHeader = header.getRawData();
            // Key blocks carry no payload; the array is just prefix plus header.
            byte[] block = new byte[rawHeader.length + 2];
            System.arraycopy(Tools.getBytes4IntIF(rawHeader.length + 2), 0, block, 0, 2);
            System.arraycopy(rawHeader, 0, block, 2, rawHeader.length);
            return block;
        }

        return null;
    }

    public long getCountBlocks() {
        return countBlocks;
    }

    /**
     * Adds queued descriptors in order while each is strictly smaller than the space left and the
     * header holds fewer than 255, then returns the remaining space. Example: 100 left with
     * buffers of 40, 50, 30 adds the first two, stops at 30 with 10 left, and leaves lastDesc on
     * the 30 for the next header.
     */
    private int fillHeader(DefaultHeader header, int maxLen) {
        byte[] tmp;
        boolean exit = false;
        int size = localDescs.size();

        while (lastDesc < size && !exit) {
            tmp = (byte[]) localDescs.elementAt(lastDesc);
            if (tmp != null) {
                // A buffer exactly as long as the space left is not added, because the test is
                // strictly greater than zero.
                if ( (maxLen - tmp.length > 0) &&
                    (header.getDescriptorCount() < 255)) {
                    header.addArchivDescriptor(tmp);
                    maxLen -= tmp.length;
                    lastDesc++;
                } else {
                    exit = true;
                }
            } else {
                lastDesc++;
            }

        }

        return maxLen;
    }

    /**
     * Exceptions from closing are swallowed; the null check covers the case where getBlock has
     * already closed and cleared the raw data.
     */
    public void close() {
        if (rawData != null) {
            try {
                rawData.close();
            } catch (Exception ex) {}
        }
    }

    public int getClientID() {
        return clientID;
    }

    public int getOrderID() {
        return orderID;
    }
}
