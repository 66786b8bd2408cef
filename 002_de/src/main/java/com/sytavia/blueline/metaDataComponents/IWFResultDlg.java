/*
 * Declares an interface with no methods; implementers take on no obligations.
 */
package com.sytavia.blueline.metaDataComponents;

public interface IWFResultDlg {
}
