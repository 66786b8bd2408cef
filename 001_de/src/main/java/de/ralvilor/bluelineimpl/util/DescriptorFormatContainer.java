/*
 * Caches descriptor formats read from the SWADESCFORM table under systemID_descID keys, skipping
 * rows without a system ID, and hands out a default format for any pair not cached. If the query
 * fails init only logs a warning and the cache stays empty, so every later lookup yields a
 * default.
 */
package de.ralvilor.bluelineimpl.util;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDescriptorFormat;

import de.ralvilor.shared.seratio.ISeratioConnection;
import de.ralvilor.shared.seratio.elements.DBSWADescForm;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DescriptorFormatContainer extends ReloadCacheContainer {

	private transient Logger logger = Logger.getLogger("blueline.seratio");

	public DescriptorFormatContainer(ISeratioConnection seratioCon)
	{
		super(seratioCon);
	}

	public void init() throws BlueLineException
	{
		try
		{
			String sqlCmd = "SELECT " + DBSWADescForm.getAttributeList() + " FROM " + "SWADESCFORM";
			ResultSet rs = seratioCon.executeQuery(sqlCmd);

			DBSWADescForm dbDescForm;
			while (rs.next())
			{
				dbDescForm = new DBSWADescForm();
				dbDescForm.setAttributeValues(rs);
				String sysID = dbDescForm.getSystemID();
				if ((sysID != null) && (sysID.length() > 0))
				{
					addData(sysID + "_" + dbDescForm.getDescID(), dbDescForm);
				}
			}
			rs.close();
		}
		catch (SQLException e)
		{
			logger.warn("Can't read SWADescForm.");
		}
	}

	public IDescriptorFormat get(String systemID, String descID) throws BlueLineException
	{
		IDescriptorFormat d = (IDescriptorFormat) super.getData(systemID + "_" + descID);
		// The default DBSWADescForm is built anew on each miss and isn't cached.
		if (d == null)
			return new DBSWADescForm(systemID, descID);
		return d;
	}
}
