/*
 * Marker interface adding no members to the public task definition GUI data type.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.bpm.ITaskDefinitionGUIData;

public interface IInternalTaskDefinitionGUIData extends ITaskDefinitionGUIData {
}
