/*
 * Extends the filter rule service so that a rule type can be created from an ID, a name,
 * descriptor and database arrays, and so that the filter rule cache can be reinitialised.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDatabase;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.security.IFilterRuleService;
import com.sytavia.blueline.security.IFilterRuleType;

public interface IInternalFilterRuleService extends IFilterRuleService {

	public IFilterRuleType createFilterRuleType(String id, String name, IDescriptor[] descs, IDatabase[] dbs) throws BlueLineException;

	public void reinitFilterRuleCache() throws BlueLineException;
}
