/*
 * Interface without declared methods, so it serves purely as a type.
 */
package com.sytavia.blueline.metaDataComponents;

public interface IWFWorkBasketDefinition {
}
