package de.ralvilor.shared.seratio.util;

import java.io.IOException;

/**
 * An IOException subtype that adds no fields, constructors or methods of its own.
 */
public class LastBlockException extends IOException {}
