/*
 * Interface without methods; it only marks implementing types.
 */
package com.sytavia.blueline;

public interface IRetentionRule {
}
