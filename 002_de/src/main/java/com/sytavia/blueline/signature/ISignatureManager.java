package com.sytavia.blueline.signature;

import com.sytavia.blueline.BlueLineException;

/**
 * Gives access to the signature tools and modules.
 */
public interface ISignatureManager {

	public void init(String p_ConfigFile);

	public ISignatureModule getSignatureModule() throws BlueLineException;

	public IVerifyModule getVerifyModule() throws BlueLineException;

	public ISignatureTools getSignatureTool();
}
