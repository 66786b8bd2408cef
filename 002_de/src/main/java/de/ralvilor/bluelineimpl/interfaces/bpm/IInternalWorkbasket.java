/*
 * Combines the workbasket interface with IDeletable into one internal type with no members of its
 * own.
 */
package de.ralvilor.bluelineimpl.interfaces.bpm;

import com.sytavia.blueline.bpm.IDeletable;
import com.sytavia.blueline.bpm.IWorkbasket;

public interface IInternalWorkbasket extends IWorkbasket, IDeletable {

}
