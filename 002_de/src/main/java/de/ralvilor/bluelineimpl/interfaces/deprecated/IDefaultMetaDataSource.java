/*
 * Adds an init step to the deprecated metadata source that takes a managed type, a transformator
 * and a source classifier.
 */
package de.ralvilor.bluelineimpl.interfaces.deprecated;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;

@Deprecated
public interface IDefaultMetaDataSource extends IMetaDataSource {

	void init(String managedType, IDescriptorValueTransformator tansformator, String sourceClassifier);

}
