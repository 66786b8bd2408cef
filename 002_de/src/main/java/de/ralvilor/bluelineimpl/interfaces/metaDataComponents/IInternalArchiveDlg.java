/*
 * Extends the public archive dialog interface as an internal type without adding any members.
 */
package de.ralvilor.bluelineimpl.interfaces.metaDataComponents;

import com.sytavia.blueline.metaDataComponents.IArchiveDlg;

public interface IInternalArchiveDlg extends IArchiveDlg {

}
