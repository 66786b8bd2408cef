package com.sytavia.blueline.bpm;

/**
 * Error codes of the validation of a process model; the constant's name is the message key.
 */
public enum ProcessModelValidationErrorCode {
}
