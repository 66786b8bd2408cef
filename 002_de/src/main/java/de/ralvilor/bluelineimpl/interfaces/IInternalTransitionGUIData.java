/*
 * Marker interface adding no members to the public transition GUI data type.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.bpm.ITransitionGUIData;

public interface IInternalTransitionGUIData extends ITransitionGUIData {
}
