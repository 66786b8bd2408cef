/*
 * Asks an ITA server for its identity, version, system time, release numbers, character set,
 * license and platform values, once, when the object is built, and keeps them as plain bean
 * properties. The constructor sets up a ServerDialog with the server-info operation codes, builds
 * an order that lists twelve keys, and sends it with requestExpectNothing. Only a reply header
 * with opcode 60 and zop code 98 is accepted. Its limits 0 to 11 are then read in the order the
 * keys were added. In every other case the fields keep their defaults (null or 0), and the setters
 * can overwrite them later.
 */
package de.ralvalix.ita.order;

import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.lowlevel.Header;
import de.ralvalix.ita.lowlevel.OperationCodes;
import de.ralvalix.ita.lowlevel.OrderHeader;
import de.ralvalix.ita.lowlevel.Reply;
import de.ralvalix.ita.lowlevel.ServerAnswer;

import java.util.Date;

public class ServerInfo {
	
	private String UID = null;
	private String version = null;
	private Date sysTime = null;
	private String release = null;
	private int major = 0;
	private int minor = 0;
	private int patch = 0;
	private String charSet = null;
	private String licCustomer = null;
	private String licProduct = null;
	private String plattform = null;
	private String auditingDescription = null;
	
	public ServerInfo(ServerLocation loc) {
		super();
		
		ServerDialog diag = new ServerDialog(loc);
		
		diag.setOperationCode(OperationCodes.OP_SERVERINFO); 
		diag.setAdditionalOperationCode(OperationCodes.ZOP_SERVERINFO); 
		// Every instance sends client code 1 and sequence number 1; nothing here counts them up.
		diag.setClientCode(1); 
		diag.setClientSequenceNumber(1);
		
		OrderHeader order = new OrderHeader();
				
		order.setMandant("      ");
		order.setDrive(1);
		order.setSurface(1);
	    order.setDocumentDate(null);
	    order.setExtensionLength(0);
	    order.setExtension(null);
	    order.setPrimaryKeyLength(0);  
	    order.setPrimaryKey(" ");
	    order.setLimitNumber(5);
	    order.setLimitTime(0);
	    order.setNumberOfDataBlocks(0);
	    order.setDocDescriptor("      ");
	    
	    // Reply limits are read by index further down in the same order as these keys, so adding,
	    // removing or reordering a key means changing the matching getLimit index too.
	    order.addKey("KITA_SERVER_UID");
	    order.addKey("KITA_SERVER_VERSION");
	    order.addKey("KITA_SERVER_SYS_TIME");
	    order.addKey("KITA_SERVER_RELEASE");
	    order.addKey("KITA_SERVER_MAJOR");
	    order.addKey("KITA_SERVER_MINOR");
	    order.addKey("KITA_SERVER_PATCH");
	    order.addKey("K0146");
	    order.addKey("K0154");
	    order.addKey("K0155");
	    order.addKey("K0156");
	    order.addKey("K0172");
		
		ServerAnswer sa = diag.requestExpectNothing(order);
		
		// requestExpectNothing returns null when the connection could not be opened or the send or
		// read failed. The constructor then stops with all fields unset.
		if(sa == null) {
			System.err.println("Server didn't answer.");
			return;
		}
		
		Header head = sa.getHeader();
			 
		// Any other header, including a reply that signals an error, leaves the fields at their
		// defaults without further notice.
		if(head.getOpCode() != 60 || head.getZopCode() != 98) return;
		
		Reply reply = sa.getReply();
		 
		UID = reply.getLimit(0);
		version = reply.getLimit(1);
		sysTime = convertFromHexString(reply.getLimit(2));
		release = reply.getLimit(3);
		major = convertFromString(reply.getLimit(4));
		minor = convertFromString(reply.getLimit(5));
		patch = convertFromString(reply.getLimit(6));
		charSet = reply.getLimit(7);
		licCustomer = reply.getLimit(8);;
		licProduct = reply.getLimit(9);;
		plattform = reply.getLimit(10);;
		auditingDescription = reply.getLimit(11);
	}
	
	/**
	 * Null or empty input gives -1, so a version part of -1 means the server sent no value, while
	 * 0 means no reply was accepted. Non-numeric text throws NumberFormatException out of the
	 * constructor.
	 */
	protected int convertFromString(String i) {
		if(i == null || i.equals("")) return -1;
		int ii = Integer.parseInt(i);
		return ii;
	}
	
	
	/**
	 * Decodes a String containing a date as hex encoded in seconds since 1970.
	 * @param hex A string containing a hex encoded date passed by the ITA server
	 * @return Converted date
	 */
	protected Date convertFromHexString(String hex) {
		if (hex == null) {
			return null;
		}

		int date = 0;
		// Parsed as an int, so hex values above 7FFFFFFF throw NumberFormatException. Example:
		// "3C" gives 60 seconds, and 60 * 1000 = 60000 ms after the epoch.
		date = Integer.parseInt(hex, 16);

		// The cast to long comes before the multiplication, so seconds * 1000 cannot overflow int.
		return new Date(((long) date) * 1000);
	}
	
	public String getUID() {
		return UID;
	}

	public void setUID(String UID) {
		this.UID = UID;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Date getSysTime() {
		return sysTime;
	}

	public void setSysTime(Date sysTime) {
		this.sysTime = sysTime;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public int getPatch() {
		return patch;
	}

	public void setPatch(int patch) {
		this.patch = patch;
	}

	public String getCharSet() {
		return charSet;
	}

	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}

	public String getLicCustomer() {
		return licCustomer;
	}

	public void setLicCustomer(String licCustomer) {
		this.licCustomer = licCustomer;
	}

	public String getLicProduct() {
		return licProduct;
	}

	public void setLicProduct(String licProduct) {
		this.licProduct = licProduct;
	}

	public String getPlattform() {
		return plattform;
	}

	public void setPlattform(String plattform) {
		this.plattform = plattform;
	}

	public String getAuditingDescription() {
		return auditingDescription;
	}

	public void setAuditingDescription(String auditingDescription) {
		this.auditingDescription = auditingDescription;
	}
}
