/*
 * Reads a server answer from a stream and sorts the layers it contains into overlay layers and
 * signature containers. The constructor checks the answer start, then reads framed blocks:
 * getBlockLen reads and checks each 10-byte header, and readBlock fills the block body. A state
 * machine builds an OverlayLayer from one or more blocks and files it once its closing block
 * arrives.
 */
package de.ralvilor.shared.archiv.annotation;

import com.sytavia.blueline.BlueLineException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.ServerAnswerGetStart;
import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvilor.shared.archiv.signatures.SignatureContainer;
import de.ralvilor.shared.archiv.util.Tools;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Vector;

public class Annotations {

	private Vector layers = new Vector();
	private Vector signatures = new Vector();

	public Annotations(BufferedInputStream in , IDescriptorValueTransformator transformator) throws BlueLineException {
		
		try {
			
			ServerAnswerGetStart serverStart = new ServerAnswerGetStart(in);
			
			serverStart.throwExceptionIfNotOK();
			
			int countLayers = serverStart.getCountDocuments();
			
			if(countLayers == 0) return;
			
			byte[] block = null;
			int lenBlock = 0;
			// 0 expects a new layer, 1 appends blocks to the current layer, and 2 stops reading
			// after the 0x62 tailer.
			int state = 0;
			OverlayLayer layer = null;
			
			// state is tested first, so no further header is consumed once the tailer has been
			// read; -1 means the stream ended before a header.
			while (state !=2  
						&&
						((lenBlock = getBlockLen(in)) != -1)
				   ) {

				block = readBlock(in , lenBlock);
				// readBlock returns an empty array when the stream ends before the first byte,
				// which this check turns into an error.
				if (block.length != lenBlock) throw new ServerException("No read for Block");
				switch (state) {
					case 0 :
						// -- Erzeuge einen Layer
						layer = new OverlayLayer(block , transformator);
						// -- Switch auf block[9]
						switch (block[9]) {

							case 0x62 :
								// ... Tailer -->
								layer.parseData();
								// Signature layers move their signature descriptors and are
								// wrapped in a SignatureContainer, and all other layers go to
								// layers.
								if (layer.isSignatureLayer()) {
									layer.moveSigDescs2Sig();
									signatures.addElement(new SignatureContainer(layer));
								} else {
									layers.addElement(layer);
								}
								state = 2;
								break;
							case 0x61 :
								layer.parseData();
								if (layer.isSignatureLayer()) {
									layer.moveSigDescs2Sig();
									signatures.addElement(new SignatureContainer(layer));
								} else {
									layers.addElement(layer);
								}
								break;
							case 0x00 :
								state = 1;
								break;
						}
						break;
					case 1 :
						// -- erzeugte Layer bekommt daten
						layer.appendData(block);
						// Any other byte here keeps state at 1, so the next block is appended as
						// well.
						switch (block[9]) {

							case 0x62 :
								// ... Tailer -->
								layer.parseData();
								if (layer.isSignatureLayer()) {
									layer.moveSigDescs2Sig();
									signatures.addElement(new SignatureContainer(layer));
								} else {
									layers.addElement(layer);
								}
								state = 2;
								break;
							case 0x61 :
								layer.parseData();
								if (layer.isSignatureLayer()) {
									layer.moveSigDescs2Sig();
									signatures.addElement(new SignatureContainer(layer));
								} else {
									layers.addElement(layer);
								}
								state = 0;
								break;
						}
						break;
				}
			}
			
		} catch (IOException e) {
			throw new ServerException(e);
		}
		
	}
	
	protected int getBlockLen(BufferedInputStream in) throws IOException , ServerException {
		
		byte[] buffer =readBlock(in, 10);
		// Only an end of stream before the first header byte yields -1; a header cut off partway
		// throws in readBlock.
		if(buffer.length == 0) return -1;
		
		if (buffer[0] != 0x55) throw new ServerException("Error signatur:"+ buffer[0]);
		return Tools.byteToInt(buffer[7],buffer[6]);
	}

	public Vector getOverlayLayers() {
		return layers;
	}
	
	public Vector getSignatureContainers() {
		return signatures;
	}

	/**
	 * Loops because read may return fewer bytes than asked for; a zero length returns at once
	 * without reading.
	 */
	protected byte[] readBlock(BufferedInputStream in , int lenBlock) throws IOException, ServerException {
		byte[] buffer = new byte[lenBlock];
		if (buffer.length == 0) return buffer;
		int len = 0;
		int pos = 0;
		int rest = buffer.length;
		while (rest != 0) {
			len = in.read(buffer, pos, rest);
			if(len == -1) {
				if (pos != 0) {
					throw new ServerException("No read for Block");
				} else {
					return new byte[0];
				}
			}
			pos += len;
			rest -= len;
		}
		return buffer;
	}
}
