/*
 * Static SQL helpers. load turns every row of a query into an object through reflection, and
 * getNewId reads a numeric counter stored under a given Id, increments it and writes it back as
 * four digits. Both build SQL by string concatenation, close their ResultSet in a finally block
 * and wrap failures in BlueLineException.
 */
package de.ralvilor.bluelineimpl.evita.orga.impl;

import com.sytavia.blueline.BlueLineException;

import de.ralvilor.shared.seratio.ISeratioConnection;
import de.ralvilor.shared.seratio.SeratioException;

import java.lang.reflect.Constructor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;

class DBHandler
{
  private static final String DEF_TABLE           = "[8000]";

  private static final String COL_COL_NAME        = "[90008001]";
  private static final String COL_ID_VALUE        = "[90008002]";
  
  /**
   * Runs SELECT attributeList FROM table and, for each row, calls type's public constructor that
   * takes a ResultSet, so attributeList must list columns in the order that constructor reads
   * them, as Group.getAttributeList does for Group. Objects go into a HashSet, so ones that are
   * equal under the type's equals collapse into one; any exception, including a missing
   * constructor, becomes a BlueLineException.
   */
  @SuppressWarnings("unchecked")
  public static HashSet load(ISeratioConnection seratioCon,String attributeList,String table,Class type) throws BlueLineException
  {
    HashSet result=new HashSet();
    try
    {
      String sqlCmd=new StringBuffer().append("SELECT ").append(attributeList).append(" FROM ").append(table).toString();
      ResultSet rs=seratioCon.executeQuery(sqlCmd);
      try
      {

      // Konstruktoren für die Argumente ermitteln
      Class[] paramTypes={ResultSet.class};
      Constructor ctr=type.getConstructor(paramTypes);

      while(rs.next()) // Sets mit den diversen Objekten füllen
      {
        Object inst=ctr.newInstance(rs);
        result.add(inst);
      }
      }
      finally
      {
        rs.close();
      }
    
      return result;
    }
    catch(Exception e)
    {
      throw new BlueLineException(e);
    }
  }
  
  /**
   * Adds one to the counter stored for Id and writes it back padded to four digits: a stored 41
   * gives 42 and returns "0042", and a stored 9999 fails as too large. With no row it returns
   * "0001" and writes nothing. Only SQLException is wrapped here; a SeratioException from the
   * connection propagates.
   */
  public static String getNewId(ISeratioConnection seratioCon,String Id) throws SeratioException,BlueLineException
  {
    try
    {
      String sql=new StringBuffer().append("SELECT ").append(COL_ID_VALUE).append(" FROM ").append(DEF_TABLE).append(" WHERE ").append(COL_COL_NAME).append(" = ").append(UserContainer.databaseString(Id)).toString();

      ResultSet rs=seratioCon.executeQuery(sql);
      try
      {
      String newString=null;
      if(rs.next())
      {
        String newId=rs.getString(1);
        Integer value=null;
        try
        {
          value=new Integer(newId);
        }
        catch(java.lang.NumberFormatException e)
        {
          // A stored value that is not an integer, such as an empty string, stops the method here
          // before anything is updated.
          throw new BlueLineException(new StringBuffer().append("Current Id ").append(newId).append(" for column ").append(Id).append(" is invalid.").toString());
        }
        int newVal=value.intValue()+1;
        if(newVal>9999) throw new BlueLineException(new StringBuffer().append("Current Id ").append(newId).append(" for column ").append(Id).append(" is too large.").toString());
        if(newVal<10) newString=new StringBuffer().append("000").append(newVal).toString();
        else if(newVal<100) newString=new StringBuffer().append("00").append(newVal).toString();
        else if(newVal<1000) newString=new StringBuffer().append("0").append(newVal).toString();
        else newString=String.valueOf(newVal);

        sql=new StringBuffer().append("UPDATE ").append(DEF_TABLE).append(" SET ").append(COL_ID_VALUE).append(" = '").append(newString).append("' WHERE ").append(COL_COL_NAME).append(" = ").append(UserContainer.databaseString(Id)).toString();
        seratioCon.executeUpdate(sql);
      }
      else newString="0001";
      return newString;  
      }
      finally
      {
        rs.close();
      }
    }
    catch(SQLException e)
    {
      throw new BlueLineException(e);
    }
  }
}
