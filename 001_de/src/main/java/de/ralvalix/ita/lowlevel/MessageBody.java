/*
 * Contract for message bodies that each render themselves as bytes.
 */
package de.ralvalix.ita.lowlevel;

public interface MessageBody {

  public byte [] toByteArray();
  
} // MessageBody
