/*
 * Serves as the signature manager entry point by holding one SignatureTools object, built with the
 * fullDate flag that decides whether certificate dates keep their time of day. Signature and
 * verification modules are not provided: both getters throw BlueLineException.
 */
package de.ralvalix.signature;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.signature.ISignatureManager;
import com.sytavia.blueline.signature.ISignatureModule;
import com.sytavia.blueline.signature.ISignatureTools;
import com.sytavia.blueline.signature.IVerifyModule;

/*
 * Defaultimplementation of ISignatureManager.
 * BouncyCastle is used to process signatures.
 */
public class SignatureManager implements ISignatureManager {

  private SignatureTools signatureTool;
  private boolean fullDate = false;
  
  public SignatureManager() {
    super();
    signatureTool = new SignatureTools();
  }

  public SignatureManager(boolean fullDate) {
    super();
    this.fullDate = fullDate;
    signatureTool = new SignatureTools(fullDate);
  }

  @Override
  public void init(String p_ConfigFile) {
    // Ignores the config file and replaces the tools object with a fresh one using the same
    // fullDate flag.
    signatureTool = new SignatureTools(fullDate);
  }

  @Override
  public ISignatureModule getSignatureModule() {
    throw new BlueLineException("getSignatureModule not implemented.");
  }

  @Override
  public IVerifyModule getVerifyModule() {
    throw new BlueLineException("getVerifyModule not implemented.");
  }

  @Override
  public ISignatureTools getSignatureTool() {
    return signatureTool;
  }

}
