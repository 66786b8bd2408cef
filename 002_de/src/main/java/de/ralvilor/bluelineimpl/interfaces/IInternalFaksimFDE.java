package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.IFaksimFDE;

/**
 * Internal setters for the faksim FDE.
 */
public interface IInternalFaksimFDE extends IFaksimFDE {
	
	/**
	 * Set the size of one image
	 */
	public void setImageSize(int imageSize);
	
	/**
	 * Set the raw data of the FaksimFDE
	 */
	public void setRawData(byte[] rawData);

}
