/*
 * Extends the public workflow process interface as an internal type without adding any members.
 */
package de.ralvilor.bluelineimpl.interfaces.metaDataComponents;

import com.sytavia.blueline.metaDataComponents.IWFProcess;

public interface IInternalWFProcess extends IWFProcess{
}
