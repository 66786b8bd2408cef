/*
 * Declares a class carrying no state and no methods of its own.
 */
package com.sytavia.blueline.reporting;

public class ReportingQueryExecutionType {
}
