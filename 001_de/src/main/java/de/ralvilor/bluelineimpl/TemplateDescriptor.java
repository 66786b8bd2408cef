/*
 * Empty abstract base type with only a no-argument constructor.
 */
package de.ralvilor.bluelineimpl;

abstract public class TemplateDescriptor
  {
  public TemplateDescriptor()
    {
    super();
    }
  }
