package de.ralvilor.shared.archiv;

import com.sytavia.blueline.BlueLineException;

public class SystemDB extends ArchivDescriptor
{
  public static final String DB_DESC = "D0120";

  /**
   * Kontruiert den Deskriptor fuer den uebergebenen DB-Namen.
   *
   * @param db
   *          der DB-Name
   */
  public SystemDB(String db)
  {
    super(DB_DESC, db);
  }

  public void setDBName(String db)
  {
    // Any BlueLineException is swallowed, so the caller is not told whether the name was set.
    try{
      this.setValues(new String[]{db});
    } catch (BlueLineException e){
      /*
       * Fehler beim Setzen werden ignoriert
       */
    }
  }

  public String getDBName()
  {
    // Only the first value is returned.
    return this.getStringValues()[0];
  }

}
