/*
 * Extends the public query dialog interface as an internal type without adding any members.
 */
package de.ralvilor.bluelineimpl.interfaces.metaDataComponents;

import com.sytavia.blueline.metaDataComponents.IQueryDlg;

public interface IInternalQueryDlg extends IQueryDlg {
}
