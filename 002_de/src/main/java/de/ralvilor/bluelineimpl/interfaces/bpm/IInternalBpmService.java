/*
 * Extends the public BPM service interface as an internal type without adding any members.
 */
package de.ralvilor.bluelineimpl.interfaces.bpm;

import com.sytavia.blueline.bpm.IBpmService;

public interface IInternalBpmService extends IBpmService {

}
