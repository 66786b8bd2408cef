/*
 * Class with no fields or methods beyond its implicit public constructor.
 */
package com.sytavia.blueline;

public class VersionIdentifier {
}
