/*
 * Interface with no methods; implementing it places no obligations on a class.
 */
package com.sytavia.blueline;

public interface IOrgaElement {
}
