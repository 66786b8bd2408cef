/*
 * Enumerates five search units: day, month, year and two fixed variants.
 */
package de.ralvalix.tools;

public enum SearchUnit
{
    DAY,MONTH,YEAR,FIXED_START,FIXED_RANGE;
}
