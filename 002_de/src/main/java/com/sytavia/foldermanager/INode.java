/*
 * Declares an interface with no methods; implementers take on no obligations.
 */
package com.sytavia.foldermanager;

public interface INode {
}
