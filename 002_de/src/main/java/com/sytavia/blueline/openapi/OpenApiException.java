/*
 * BlueLineException subclass that declares no constructors, so only the implicit no-argument one
 * exists.
 */
package com.sytavia.blueline.openapi;

import com.sytavia.blueline.BlueLineException;

public class OpenApiException extends BlueLineException {
}
