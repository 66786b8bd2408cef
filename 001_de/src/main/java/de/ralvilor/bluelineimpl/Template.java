/*
 * Abstract base that keeps a template's title, creation date and deletion date, fixed at
 * construction since there are no setters, plus a serverKey that subclasses can read.
 */
package de.ralvilor.bluelineimpl;

import java.util.Date;

abstract public class Template
  {
  private String titel = null;
  private Date creationDate = null;
  private Date deletedDate = null;
  protected String serverKey;

  public Template(String serverKey, String titel, Date creationDate, Date deletedDate)
    {
    this.serverKey = serverKey;
    this.titel = titel;
    this.creationDate = creationDate;
    this.deletedDate = deletedDate;
    }

  public String getTitle()
    {
    return this.titel;
    }

  public Date getCreationDate()
    {
    return this.creationDate;
    }

  public Date getDeletedDate()
    {
    return this.deletedDate;
    }

  }
