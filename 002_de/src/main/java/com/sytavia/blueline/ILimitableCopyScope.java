/*
 * Interface without methods, so implementing it needs no code at all.
 */
package com.sytavia.blueline;

public interface ILimitableCopyScope {
}
