package de.ralvilor.shared.archiv;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.FormatException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.util.Tools;
import de.ralvalix.ita.order.RetentionManagement;

/**
 * Splits a hit-list-info request into transfer blocks. The first block carries the full header and
 * the start of the select buffer. Follow blocks carry a simple header and the rest. getBlock
 * advances a read position, so blocks must be fetched in order.
 */
public class DataBlockHitListInfo {

	private static final int MAX_BLOCKSIZE = 1916;

	public static final String DESC4EXTRACT = "D0144";

	private DefaultHeader header;

	private byte[] selectBuffer;

	private int countBlocks;

	private int blockCounter;

	private int lastSelectPos; 

	private Query query;

	private int clientID;

	private int orderID;

	private IDescriptorValueTransformator transformator;


	public DataBlockHitListInfo(Query query, 
		                            UserDescription user, 
		                            SystemDB system,
		                            IntuitivID intuKey,
		                            IDescriptorValueTransformator transformator,
		                            DocumentID docID,
		                            boolean fromRMDB)
		                            throws BlueLineException {
		
		this.query=query;
		blockCounter=0;
		lastSelectPos=0;
		this.clientID=query.getClientID();
		this.orderID=query.getOrderID();
		this.transformator=transformator;
		header=new DefaultHeader(clientID,orderID);
		header.setOpCode((byte)0x31); //Operation-Code HITLISTE-INFO
		header.setZOpCode((byte)0x09); //Zusatz-Operation-Code
		header.setDocDate(docID.getDocumentDate());
		header.setPKey(docID.getPrimaryKey());
		//Systemdatenbank
		addArchivDescriptor(system);
		//intuKey
		addArchivDescriptor(intuKey);
		//Setzen des Zeichensatzes f√ºr die Hitliste
		addArchivDescriptor(
			new ArchivDescriptor("D0146",transformator.getCharSet()));
		//Setzen des Zeilenendekennzeichems f√ºr die Hitliste
		addArchivDescriptor(
			new ArchivDescriptor(DESC4EXTRACT,"Y"));
		//Benutzer-Descriptoren
		ArchivDescriptor[] descList=user.getDescriptorList();
		for(int i=0;i<descList.length;i++)
			addArchivDescriptor(descList[i]);
		//Setzen des Datenbankkeys und des Dokumentdatums
		addArchivDescriptor(docID.getDatabaseKey());
		addArchivDescriptor(docID.getDocumentDateDescriptor());	
		if (fromRMDB)		
			addArchivDescriptor(RetentionManagement.DESCRIPTOR);	
		//SelectBuffer erzeugen
		selectBuffer=query.getSelectBuffer(transformator);
		//Berechnen der Anzahl Bloecke
		int blockSize=header.getSize()+selectBuffer.length;
		// Up to MAX_BLOCKSIZE fits in one block. Beyond that, the first block is full, each full
		// follow block carries MAX_BLOCKSIZE less its simple header, and one final follow block
		// carries the remainder.
		if (blockSize<=MAX_BLOCKSIZE) {
			countBlocks=1;
		}	else if (blockSize%MAX_BLOCKSIZE==0) {	
				countBlocks=(blockSize-MAX_BLOCKSIZE)/(MAX_BLOCKSIZE-new SimpleHeader(clientID,orderID).getSize())+2;
				// With more than one block the extra op code becomes 0x00, unless the query is a
				// re-query, which keeps 0x09.
				if (!query.isReQuery())
					header.setZOpCode((byte)0x00);
			} else {
				countBlocks=(blockSize-MAX_BLOCKSIZE)/(MAX_BLOCKSIZE-new SimpleHeader(clientID,orderID).getSize())+2;
				if (!query.isReQuery())
					header.setZOpCode((byte)0x00);					
			}
	}



	private void addArchivDescriptor(ArchivDescriptor desc) {
		int size=desc.getValueSize();
		for(int i=0;i<size;i++)
			header.addArchivDescriptor(desc.getItaClassicBuffer(i,transformator));
	}

	/**
	 * Hole n‰chsten Datenblock, null wenn alle Bloecke geliefert sind.
	 * @return byte[]
	 */
	public byte[] getBlock() throws FormatException {
		byte[] out;
		// Once every counted block has been delivered, each further call returns null.
		if (countBlocks==blockCounter)
			return null; 
		if (blockCounter==0) {
			//Erzuege ersten Block und gib diesen zur¸ck
			if (countBlocks==1) {
				//erzeuge nur einen block
				byte[] tmp=header.getRawData();
				out=new byte[2+tmp.length+selectBuffer.length];
				// The two-byte length prefix counts only the header and itself, not the select
				// data that follows.
				System.arraycopy(Tools.getBytes4IntIF(tmp.length+2),0,out,0,2);
				System.arraycopy(tmp,0,out,2,tmp.length);
				System.arraycopy(selectBuffer,0,out,2+tmp.length,selectBuffer.length);					
			} else {
				//erzeuge ersten Block
				out=new byte[MAX_BLOCKSIZE+2];
				byte[] tmp=header.getRawData();
				System.arraycopy(Tools.getBytes4IntIF(tmp.length+2),0,out,0,2);
				System.arraycopy(tmp,0,out,2,tmp.length);
				// Header plus copied select bytes fill the block to exactly MAX_BLOCKSIZE after
				// the prefix. lastSelectPos marks where the next block resumes.
				System.arraycopy(selectBuffer,0,out,2+tmp.length,MAX_BLOCKSIZE-tmp.length);	
				lastSelectPos=MAX_BLOCKSIZE-tmp.length;				
			}
		} else {
			//es werden folgeBloecke benˆtigt
			int diff=selectBuffer.length-lastSelectPos;
			SimpleHeader sHeader=new SimpleHeader(query.getClientID(),query.getOrderID());
			sHeader.setOpCode((byte)0x63); //Opcode Einfache √úbertragung 0x63
			// 0x62 marks the final follow block, sized to the remaining bytes. 0x61 marks a full
			// follow block with more to come.
			if ((diff+sHeader.getSize())<MAX_BLOCKSIZE) {
				//es geht noch auf einen Block
				sHeader.setZOpCode((byte)0x62);
				out=new byte[sHeader.getSize()+diff+2];
				System.arraycopy(Tools.getBytes4IntIF(sHeader.getSize()+2),0,out,0,2);
				System.arraycopy(sHeader.getRawData(),0,out,2,(byte)sHeader.getSize());
				System.arraycopy(selectBuffer,lastSelectPos,out,2+sHeader.getSize(),diff);
				lastSelectPos=selectBuffer.length;
			} else {
				sHeader.setZOpCode((byte)0x61);
				out=new byte[MAX_BLOCKSIZE+2];
				System.arraycopy(Tools.getBytes4IntIF(sHeader.getSize()+2),0,out,0,2);
				System.arraycopy(sHeader.getRawData(),0,out,2,(byte)sHeader.getSize());
				System.arraycopy(selectBuffer,lastSelectPos,out,2+sHeader.getSize(),MAX_BLOCKSIZE-sHeader.getSize());
				lastSelectPos=MAX_BLOCKSIZE-sHeader.getSize()+lastSelectPos;			
			}
		}
		blockCounter++;
		return out;
	}
	
	
	/**
	 * Returns the clientID.
	 * @return int
	 */
	public int getClientID() {
		return clientID;
	}
	
	/**
	 * Returns the orderID.
	 * @return int
	 */
	public int getOrderID() {
		return orderID;
	}

	


}
