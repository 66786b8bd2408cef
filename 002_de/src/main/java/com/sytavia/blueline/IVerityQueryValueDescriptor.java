/*
 * Empty interface: implementing classes need not provide any method bodies.
 */
package com.sytavia.blueline;

public interface IVerityQueryValueDescriptor {
}
