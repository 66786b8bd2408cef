/*
 * Declares no methods; implementing it adds no obligations to a class.
 */
package com.sytavia.blueline;

public interface ICommentItem {
}
