package de.ralvalix.ita.lowlevel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Unter einem Telegramm versteht man die Einheit, welche in einem Rutsch verschickt beziehungsweise abgefangen werden kann.
 * Ein Telegramm besteht also typischerweise aus Header, ggfs. Auftragsnachricht und/oder Datenblock. Je nach Blockgroesze
 * muessen diese auf mehrere Telegramme verteilt werden. Uebertrifft die Summe von Header, Auftragsnachricht und Datenblock die
 * Blockgroesze, so teilt dieses Objekt die Einheit entsprechend auf.
 */
public class Telegram {

	private byte[] content = null;

	/**
	 * Konstruktor fuer das Objekt, welches die Einzelteile transportfaehig macht
	 *
	 */
	public Telegram(Header head, MessageBody body) {

		// The header passed in is changed while the telegram is built: its lengths and, for orders
		// with a parameter block, its op codes are set here. The bytes are fixed once and resent
		// unchanged by every send.
		content = buildTelegram(head, body);
	}

	/**
	 * sendet den erzeugten Inhalt ueber den uebergebenen Ausgabestream.
	 * @return sendet die Anzahl der geschriebenen Bytes zurueck. Ist kein Ausgabestream angegeben,
	 * wird -1 zurueckgegeben und kein Schreibvorgang durchgefuehrt.
	 *
	 * @param os Ausgabestream, in den geschrieben werden soll
	 * @throws IOException wenn beim Schreiben etwas schief geht
	 *
	 */
	public int send(OutputStream os) throws IOException {

		// A null stream writes nothing and returns -1, so callers can tell this apart from an
		// empty write.
		if (os == null) return -1;

		os.write(content);
		os.flush();

		return content.length;

	}

	private byte[] buildTelegramWithData(Header head, OrderHeaderAndData body) {

		// je nach groesze der Daten benoetigt man einen oder mehrere Bloecke

		byte[] theBody = body.toByteArray();
		int len = theBody.length;

		byte[] parameterBlock = body.getParameterBlockByteArray();
		int lengthParameterBlock = 0;
		if (parameterBlock != null) lengthParameterBlock = parameterBlock.length;

		// This limit covers header plus data of one block; the signature is not counted in it.
		int maxBlockLength = 1920;

		// Header lengths must be set before toByteArray so that headBytes has the length used to
		// size the blocks.
		head.setBlockLength( len + head.getLength() );
		head.setHeaderLength(head.getBlockLength() - 2);


		byte[] headBytes = head.toByteArray();
		byte[] sign = head.getSignature();

		int prefixLength = headBytes.length + sign.length;

		// full data block
		int maxDataLength = maxBlockLength - headBytes.length ;

		int totalLength = theBody.length + lengthParameterBlock;

		// Ceiling division, e.g. a 100-byte header leaves 1820 data bytes per block, so 4000 bytes
		// need 2 full blocks plus one for the rest, giving 3.
		int nrblocks = totalLength / maxDataLength;

		if ( (totalLength % maxDataLength) != 0) nrblocks++;

		// Each block repeats signature and header; the payload bytes appear exactly once.
		byte[] all = new byte[ nrblocks * prefixLength + totalLength ];

		int dataBlockPos;
		int startingPosition;
		int position;

		// A single block uses the "only" op codes. Its header length excludes the parameter block,
		// but its block length includes it.
		if (nrblocks == 1) {

			head.setOpCode(body.onlyOpCode);
			head.setZopCode(body.onlyZopCode);

			head.setBlockLength( len + head.getLength() );
			head.setHeaderLength(head.getBlockLength() - 2);

			head.setBlockLength( head.getBlockLength() + lengthParameterBlock );


			headBytes = head.toByteArray();
			sign = head.getSignature();

			System.arraycopy(sign, 0, all, 0, sign.length);
			System.arraycopy(headBytes, 0, all, sign.length, headBytes.length);
			System.arraycopy(theBody, 0, all, sign.length + headBytes.length, theBody.length);
			if (parameterBlock != null)
			System.arraycopy(parameterBlock, 0, all, sign.length + headBytes.length + theBody.length, lengthParameterBlock);


			return all;
		}

		int i;
		position = 0;
		dataBlockPos = 0;
		for (i = 0; i < nrblocks; i++) {

			startingPosition = position;


			// With exactly two blocks no middle op codes are used.
			if (i == 0) {
				head.setOpCode(body.firstOpCode);
				head.setZopCode(body.firstZopCode);
			} else if (i == nrblocks - 1) {
				head.setOpCode(body.lastOpCode);
				head.setZopCode(body.lastZopCode);
			} else {
				head.setOpCode(body.middleOpCode);
				head.setZopCode(body.middleZopCode);
			}

			head.setBlockLength( len + head.getLength() );
			head.setHeaderLength(head.getBlockLength() - 2);

			// Full blocks are capped at maxBlockLength; the final block gets only the remaining
			// length.
			if ((head.getBlockLength() + lengthParameterBlock - dataBlockPos) > maxBlockLength) {

				head.setBlockLength( maxBlockLength );

			} else {

				head.setBlockLength( head.getBlockLength() + lengthParameterBlock - dataBlockPos);	// the last block carries a shorter length
			}

			headBytes = head.toByteArray();
			sign = head.getSignature();

			System.arraycopy(sign, 0, all, position, sign.length);
			position += sign.length;
			System.arraycopy(headBytes, 0, all, position, headBytes.length);
			position += headBytes.length;
			if (i == 0) {
				// start of data block
				System.arraycopy(theBody, 0, all, position, theBody.length);
				position += theBody.length;


				// The body goes only into the first block, so later headers count the header
				// alone.
				len = 0;
			}
			if (parameterBlock != null) {
					int bytesToWrite = lengthParameterBlock - dataBlockPos;
					// Space left in this block. The signature is added back because position
					// includes it but the block limit does not.
					int availableBytes = startingPosition + maxBlockLength - position + sign.length;

					if (bytesToWrite < availableBytes) {
						System.arraycopy(parameterBlock, dataBlockPos, all, position, bytesToWrite);
						dataBlockPos += bytesToWrite;
						position += bytesToWrite;
					} else {
						System.arraycopy(parameterBlock, dataBlockPos, all, position, availableBytes);
						dataBlockPos += availableBytes;
						position += availableBytes;
					}
			}

		}


		return all;
	}

	/**
	 * Orders with a parameter block may be split into several blocks; everything else is sent as
	 * one block.
	 */
	private byte[] buildTelegram( Header header, MessageBody body) {

		// Auftraege mit Parameterblock werden gegebenenfalls auf mehrere Bloecke verteilt.
		if (body instanceof OrderHeaderAndData)
			return buildTelegramWithData(header, (OrderHeaderAndData) body);

		// else:

		byte[] theBody = body.toByteArray();
		int len = theBody.length;

		header.setBlockLength( len + header.getLength() );
		header.setHeaderLength(header.getBlockLength() - 2);

		byte[] head = header.toByteArray();
		byte[] sign = header.getSignature();
		// Total size is the signature, then the header, then the body, in that order.
		len += head.length + sign.length;


		byte[] all = new byte[ len ];

		// signature at the beginning:
		System.arraycopy(sign, 0, all, 0, sign.length);

		System.arraycopy(head, 0, all, sign.length , head.length);
		System.arraycopy(theBody, 0, all, sign.length + head.length, theBody.length);


		return all;

	}


}
