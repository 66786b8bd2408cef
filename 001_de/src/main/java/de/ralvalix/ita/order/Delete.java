package de.ralvalix.ita.order;

import com.sytavia.blueline.BlueLineException;

import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.lowlevel.OperationCodes;
import de.ralvalix.ita.lowlevel.OrderHeader;
import de.ralvalix.ita.lowlevel.ServerAnswer;
import de.ralvalix.ita.util.RequestCounter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class Delete {

	private Logger log = Logger.getLogger("blueline.ita");

	private ServerLocation loc = null;

	public Delete(ServerLocation loc) {
        this.loc = loc;
	}

	public void executeDeleteOrder(int sessionId, String documentId, Date docDate, String part, String system) throws BlueLineException {

		ServerDialog diag = new ServerDialog(loc);


		// header:
		diag.setOperationCode( OperationCodes.OP_DELETE );
		diag.setAdditionalOperationCode( OperationCodes.ZOP_NOP );

		diag.setClientCode( sessionId );
		// The sequence number comes from the shared counter, unlike the other orders, which always
		// send 1.
		diag.setClientSequenceNumber(RequestCounter.inc());

		// order:
		OrderHeader order = new OrderHeader();

		order.setDocumentDate( docDate );
		// This time, we have a concrete primary key:
		order.setPrimaryKey( documentId );
		order.setPrimaryKeyLength( documentId.length() );

		// now some keys:
		// System key, padded to 30 characters:

		String psys = "P" + system + "                              ".substring(system.length()) + "000";

		// The system name is padded with spaces to 30 characters and followed by "000". A name
		// longer than 30 characters makes substring throw.
		order.addKey(psys);

		// The date key holds the document date twice, each as yyyyMMdd.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// date key
		order.addKey("Z" + sdf.format(docDate) + sdf.format(docDate));

		// to signal "intuitiv userkey"
		order.addKey("D0002INTUITIV001");


		// add the part key, if given
		if (part != null)
		{
			order.addKey("!" + part);
		}

		// finally, send the order to the server; no data is expected back:
		ServerAnswer sa = diag.requestExpectNothing( order );
		ServerAnswer.checkAnswer( sa, "Error deleting document");

		log.info("Deleted document " + documentId);
	}
}
