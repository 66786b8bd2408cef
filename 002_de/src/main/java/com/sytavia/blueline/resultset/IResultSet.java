/*
 * Interface without declared methods, so it serves purely as a type.
 */
package com.sytavia.blueline.resultset;

public interface IResultSet {
}
