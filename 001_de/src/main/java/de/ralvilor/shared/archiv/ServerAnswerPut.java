/*
 * Start-block check for put replies: isOK accepts a byte 8 of 0x3c or 0x00 only when byte 9 is
 * 0x62 or 0x63 and byte 25 is 0x00.
 */
package de.ralvilor.shared.archiv;

import de.ralvilor.shared.archiv.exception.ServerException;

import java.io.BufferedInputStream;

public class ServerAnswerPut extends ServerAnswerStart {

	public ServerAnswerPut(BufferedInputStream in) throws ServerException {
		super(in);
	}

	public boolean isOK() {
		// depending on error code -> bin 3c or 00
		if (((data[8] == 0x3c) && 
		     ((data[9] == 0x62) || (data[9] == 0x63)) &&
			  (data[25] == 0x00)) ||
		    ((data[8] == 0x00) && 
			  (data[25] == 0x00) && 
			  ((data[9] == 0x62) || (data[9] == 0x63))))
			return(true);
		else
			return(false);
	}
}
