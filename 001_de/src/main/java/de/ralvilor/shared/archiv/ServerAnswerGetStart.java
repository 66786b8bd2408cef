/*
 * Reads the start block of a get reply. isOK accepts byte 8 = 0x3c with byte 9 of 0x00, 0x63 or
 * 0x62. The count is 0 when bytes 8, 9 and 25 are 0x3c, 0x62 and 0x00; otherwise byte2Int combines
 * bytes 27 and 26.
 */
package de.ralvilor.shared.archiv;

import de.ralvilor.shared.archiv.exception.ServerException;

import java.io.BufferedInputStream;

public class ServerAnswerGetStart extends ServerAnswerStart {

	public ServerAnswerGetStart(BufferedInputStream in) throws ServerException {
		super(in);
	}

	public ServerAnswerGetStart(byte[] pData) throws ServerException {
		super(pData);
	}

	public boolean isOK() {
		if ((data[8] == 0x3c) && 
		    ((data[9] == 0x00) || (data[9] == 0x63) || (data[9] == 0x62)))
			return(true);
		else
			return(false);
	}

	public int getCountDocuments() {
		if ((data[8] == 0x3c) && (data[9] == 0x62) && (data[25] == 0x00))
			return(0);
		return(byte2Int(data[27], data[26]));
	}
}
