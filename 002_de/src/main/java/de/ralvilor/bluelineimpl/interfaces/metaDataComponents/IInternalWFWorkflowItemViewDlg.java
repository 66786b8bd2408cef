/*
 * Extends the public workflow item view dialog interface as an internal type without adding any
 * members.
 */
package de.ralvilor.bluelineimpl.interfaces.metaDataComponents;

import com.sytavia.blueline.metaDataComponents.IWFWorkflowItemViewDlg;

public interface IInternalWFWorkflowItemViewDlg extends IWFWorkflowItemViewDlg {

}
