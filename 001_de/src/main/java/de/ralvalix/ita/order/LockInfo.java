package de.ralvalix.ita.order;

import com.sytavia.blueline.lock.ILockInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * <p>
 * Represents all details of a lock on an iTA document.
 * </p>
 *
 */
public class LockInfo implements ILockInfo, Serializable {

    private Date checkoutTimeStamp = null;
    private Date versionCreationDate = null;
    private String versionKey = null;
    private String teilBestand = null;
    private String systemID = null;
    private String userID = null;
    private String roleID = null;
    private String unitID = null;
    private String localCheckoutPath = null;
    private String primaryKey = null;
    /**
     * Set to true by LockedDocuments when the D0133 value starts with "EVW".
     */
    private boolean lockedByBlueline = false;

    public Date getCheckoutTimeStamp() {
        return checkoutTimeStamp;
    }

    public void setCheckoutTimeStamp(Date checkoutTimeStamp) {
        this.checkoutTimeStamp = checkoutTimeStamp;
    }

    public String getLocalCheckoutPath() {
        return localCheckoutPath;
    }

    public void setLocalCheckoutPath(String localCheckoutPath) {
        this.localCheckoutPath = localCheckoutPath;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getSystemID() {
        return systemID;
    }

    public void setSystemID(String systemID) {
        this.systemID = systemID;
    }

    public String getTeilBestand() {
        return teilBestand;
    }

    public void setTeilBestand(String teilBestand) {
        this.teilBestand = teilBestand;
    }

    public String getUnitID() {
        return unitID;
    }

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public Date getVersionCreationDate() {
        return versionCreationDate;
    }

    public void setVersionCreationDate(Date versionCreationDate) {
        this.versionCreationDate = versionCreationDate;
    }

    public String getVersionKey() {
        return versionKey;
    }

    public void setVersionKey(String versionKey) {
        this.versionKey = versionKey;
    }

    @Override
    public String toString() {
        return "PK: " + primaryKey + ", vID: " + versionKey + ", checked out:" + checkoutTimeStamp + ", by:" + userID + ", tb:"
                + teilBestand + ", sys:" + systemID + ", stored locally: " + localCheckoutPath;
    }

    /**
     * Returns whether the document is locked by the BlueLine client.
     *
     * @return {@code true} if the document is locked by BlueLine, otherwise {@code false}
     */
    public boolean isLockedByBlueline() {
        return lockedByBlueline;
    }

    public void setLockedByBlueline(boolean locked) {
        this.lockedByBlueline = locked;
    }

    // Prefixes the string with its length, zero-padded to three digits.
    private String createPart4DocID(String s) {

        // A null part adds nothing, not "000", so the other parts shift left in the id.
        if (s == null) {
            return "";
        }

        StringBuffer buf = new StringBuffer();
        String s4Len = Integer.toString(s.length());

        // Pads the decimal length to three digits, so "ABC" becomes "003ABC" and a 12-character
        // string gets the prefix "012". A length of 1000 or more gets no padding and a prefix of
        // four or more digits.
        while ((buf.length() + s4Len.length()) < 3) {
            buf.append("0");
        }

        buf.append(s4Len);
        buf.append(s);

        return buf.toString();
    }

    /**
     * <p>
     * Get the infos which are used to create the "document id".<br>
     * The information are: tbestand, versionID and date of version
     * </p>
     *
     * @return the length-prefixed parts; the current date is used if no version date is set
     */
    public String getLockInfoString() {

        // The date part is always eight characters, so it is prefixed "008". Teil-Bestand "AB",
        // version key "X1" and the date give "002AB002X1008" followed by the yyyyMMdd date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = getVersionCreationDate();

        // With no version date the id depends on the current day, so calls on different days give
        // different strings.
        if (date == null) {
            date = new Date();
        }

        return (createPart4DocID(getTeilBestand()) + createPart4DocID(getVersionKey())
        + createPart4DocID(sdf.format(date)));
    }

    /**
     * Always returns the empty string.
     */
    @Override
    public String getDescription() {
        return "";
    }
}
