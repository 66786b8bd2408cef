/*
 * Adds nothing to DefaultDescriptorPool; its constructor only calls the superclass one.
 */
package de.ralvilor.shared.archiv;

public class ExternalDescriptorPool extends DefaultDescriptorPool
{
  public ExternalDescriptorPool()
  {
    super();
  }



}
