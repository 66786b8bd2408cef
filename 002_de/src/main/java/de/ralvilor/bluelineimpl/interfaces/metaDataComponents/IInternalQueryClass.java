/*
 * Extends the public query class interface as an internal type without adding any members.
 */
package de.ralvilor.bluelineimpl.interfaces.metaDataComponents;

import com.sytavia.blueline.metaDataComponents.IQueryClass;

public interface IInternalQueryClass extends IQueryClass {

}
