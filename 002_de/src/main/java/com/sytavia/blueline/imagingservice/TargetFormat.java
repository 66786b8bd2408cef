package com.sytavia.blueline.imagingservice;

/**
 * Class with no fields or methods beyond its implicit public constructor.
 */
public class TargetFormat {
}
