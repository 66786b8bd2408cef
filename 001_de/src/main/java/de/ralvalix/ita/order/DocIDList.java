/*
 * Asks the server for a hit list of the given document ids. getDocList builds a read header with
 * the document-id-list sub-code and adds the session's system, unit, role and user keys. It sets a
 * limit time of 30 and puts each id into the parameter block. ServerDialog then returns the parsed
 * HitList, passing on the transformator.
 */
package de.ralvalix.ita.order;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IRole;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.IUnit;
import com.sytavia.blueline.IUser;

import de.ralvilor.bluelineimpl.Session;
import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.HitList;
import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.lowlevel.OperationCodes;
import de.ralvalix.ita.lowlevel.OrderHeaderAndData;

import java.util.Iterator;
import java.util.List;

public class DocIDList {

	public HitList getDocList(
		ServerLocation loc,
		ISession session,
		String charSet,
		List docIDs,
		IDescriptorValueTransformator transformator) throws BlueLineException
	{
		ServerDialog diag = new ServerDialog( loc );

		// header:
		diag.setOperationCode( OperationCodes.OP_READ );
		diag.setAdditionalOperationCode( OperationCodes.ZOP_DOCIDLIST );

		// The session must be a Session, or the cast throws ClassCastException.
		int sessionid = ((Session)session).getClientID();
		diag.setClientCode( sessionid );
		diag.setClientSequenceNumber( 1 );

		// order:
		OrderHeaderAndData order =new OrderHeaderAndData( 1, 34,
				1, 64,
				99, 99,
				99, 98,
				0 );

		IUser user = session.getUser();
		IRole role = session.getCurrentRole();
		// A null role leaves the unit and role ids null, and each null id skips its pair of keys.
		IUnit unit = ( role != null ? role.getUnit() : null );

		String systemID = session.getSystem().getId();
		String unitID = ( unit != null ? unit.getId() : null );
		String roleID = ( role != null ? role.getId() : null );
		String userID = ( user != null ? user.getId() : null );

		if( systemID != null )
		{
			order.addKey( "D0005" + systemID );
			order.addKey( "M" + systemID );
		}
		if( unitID != null )
		{
			order.addKey( "D0006" + unitID );
			order.addKey( "G" + unitID );
		}
		if( roleID != null )
		{
			order.addKey( "D0007" + roleID );
			order.addKey( "H" + roleID );
		}
		if( userID != null )
		{
			order.addKey( "D0008" + userID );
			order.addKey( "O" + userID );
		}

		order.addKey( "D0002INTUITIV001" );

		if( charSet != null )
			order.addKey( "D0146" + charSet );

		order.setLimitTime( 30 );

		// Each element must be a String, in list order, one parameter block entry per id.
		Iterator it = docIDs.iterator();
		while( it.hasNext() )
		{
			String str = (String)it.next();
			order.addParameterBlockEntry( str );
		}

		HitList htl = diag.requestExpectingDocumentHitList( order, transformator );

		return htl;

	}

}
