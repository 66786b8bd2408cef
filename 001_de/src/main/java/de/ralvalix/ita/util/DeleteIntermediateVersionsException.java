/*
 * Carries this tool's errors as a BlueLineException, built from a message text or by wrapping
 * another BlueLineException.
 */
package de.ralvalix.ita.util;

import com.sytavia.blueline.BlueLineException;

public class DeleteIntermediateVersionsException extends BlueLineException {
   public DeleteIntermediateVersionsException(String aDescription) {
      super(aDescription);
   }
   
   public DeleteIntermediateVersionsException(BlueLineException aBlueLineException) {
      super(aBlueLineException);
   }
}
