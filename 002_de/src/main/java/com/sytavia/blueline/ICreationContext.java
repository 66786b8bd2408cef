/*
 * Empty interface; it declares nothing that implementors must provide.
 */
package com.sytavia.blueline;

public interface ICreationContext {
}
