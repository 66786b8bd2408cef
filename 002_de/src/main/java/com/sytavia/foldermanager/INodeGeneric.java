/*
 * Empty interface: implementing classes need not provide any method bodies.
 */
package com.sytavia.foldermanager;

public interface INodeGeneric {
}
