/*
 * Holds one retention rule as a plain mutable bean behind IRetentionRule: an id, a name and a
 * description, a validity window, a minimum and a maximum duration each given as a unit, count and
 * rounding integer, and a flag for using the document date. Setters store values as given with no
 * checks or derived values, and toString puts every field on one line for logging.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.IRetentionRule;

import java.util.Date;

public class RetentionRule implements IRetentionRule
  {
  private String id;
  private String name;
  private String description;
  private Date validFrom;
  private Date validTo;
  /**
   * Both durations start as unit 0, count 100 and rounding 0 until a setter replaces them; nothing
   * in this class gives meaning to the unit or rounding codes.
   */
  private int minDurationUnit = 0;
  private int minDurationCount = 100;
  private int minDurationRounding = 0;
  private int maxDurationUnit = 0;
  private int maxDurationCount = 100;
  private int maxDurationRounding = 0;
  /**
   * Off by default, so a rule only uses the document date once setUseDocumentDate(true) is called.
   */
  private boolean useDocumentDate = false;

  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }
  public String getId() { return id; }
  public void setId(String id) { this.id = id; }
  public int getMaxDurationCount() { return maxDurationCount; }
  public void setMaxDurationCount(int maxDurationCount) { this.maxDurationCount = maxDurationCount; }
  public int getMaxDurationRounding() { return maxDurationRounding; }
  public void setMaxDurationRounding(int maxDurationRounding) { this.maxDurationRounding = maxDurationRounding; }
  public int getMaxDurationUnit() { return maxDurationUnit; }
  public void setMaxDurationUnit(int maxDurationUnit) { this.maxDurationUnit = maxDurationUnit; }
  public int getMinDurationCount() { return minDurationCount; }
  public void setMinDurationCount(int minDurationCount) { this.minDurationCount = minDurationCount; }
  public int getMinDurationRounding() { return minDurationRounding; }
  public void setMinDurationRounding(int minDurationRounding) { this.minDurationRounding = minDurationRounding; }
  public int getMinDurationUnit() { return minDurationUnit; }
  public void setMinDurationUnit(int minDurationUnit) { this.minDurationUnit = minDurationUnit; }
  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public boolean isUseDocumentDate() { return useDocumentDate; }
  public void setUseDocumentDate(boolean useDocumentDate) { this.useDocumentDate = useDocumentDate; }
  /**
   * Getters and setters hand the same Date object through without copying, so changing a returned
   * Date changes the rule.
   */
  public Date getValidFrom() { return validFrom; }
  public void setValidFrom(Date validFrom) { this.validFrom = validFrom; }
  public Date getValidTo() { return validTo; }
  public void setValidTo(Date validTo) { this.validTo = validTo; }
  /**
   * Fields join in declaration order as key=value pairs split by ';', with no trailing separator;
   * unset strings and dates print as "null", for example
   * "ID=null;Name=null;...;UseDocumentDate=false".
   */
  public String toString()
    {
    return "ID=" + id + ";" +
           "Name=" + name + ";" +
           "Description=" + description + ";" +
           "ValidFrom=" + validFrom + ";" +
           "ValidTo=" + validTo + ";" +
           "minDurationUnit=" + minDurationUnit + ";" +
           "minDurationCount=" + minDurationCount + ";" +
           "minDurationRounding=" + minDurationRounding + ";" +
           "maxDurationUnit=" + maxDurationUnit + ";" +
           "maxDurationCount=" + maxDurationCount + ";" +
           "maxDurationRounding=" + maxDurationRounding + ";" +
           "UseDocumentDate=" + useDocumentDate;
    }

  }
