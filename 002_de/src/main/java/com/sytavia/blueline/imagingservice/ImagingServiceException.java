/*
 * BlueLineException subclass that declares no constructors, so only the implicit no-argument one
 * exists.
 */
package com.sytavia.blueline.imagingservice;

import com.sytavia.blueline.BlueLineException;

public class ImagingServiceException extends BlueLineException {
}
