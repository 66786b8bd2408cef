/*
 * Hands out numbers from 2 through 65535 in turn, then wraps back to 2.
 */
package de.ralvalix.ita.util;

public class RequestCounter {
  private static int counter=2;
  
  public static synchronized int inc() { 
    int ret = counter++;
    if(counter>65535) counter=2;
    return ret;
  }
}
