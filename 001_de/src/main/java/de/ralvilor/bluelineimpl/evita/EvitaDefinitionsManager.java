/*
 * Builds an EvitaSecurityManager, a SystemContainer and an OrgaManager over one
 * ISeratioConnection, in a fixed order. The constructor only stores the connection, so on a fresh
 * instance both getters return null until init has run.
 */
package de.ralvilor.bluelineimpl.evita;

import com.sytavia.blueline.BlueLineException;

import de.ralvilor.bluelineimpl.evita.orga.impl.OrgaManager;
import de.ralvilor.bluelineimpl.evita.orga.impl.SystemContainer;
import de.ralvilor.bluelineimpl.evita.security.impl.EvitaSecurityManager;
import de.ralvilor.shared.seratio.ISeratioConnection;

public class EvitaDefinitionsManager
{
	private ISeratioConnection seratio;
	private EvitaSecurityManager evitaSecurityManager;
	private OrgaManager orgaManager;
	private SystemContainer systemContainer;
	
	public EvitaDefinitionsManager(ISeratioConnection seratio)
	{
		super();
		this.seratio=seratio;
		orgaManager=null;
		evitaSecurityManager=null;
	}

	/**
	 * The order matters: the SystemContainer is built with the ready EvitaSecurityManager, and the
	 * OrgaManager needs both that manager and the loaded SystemContainer. A BlueLineException from
	 * any step ends init before the later objects are built.
	 */
	public void init() throws BlueLineException
  {
    evitaSecurityManager=new EvitaSecurityManager(seratio);
    evitaSecurityManager.init();
    systemContainer=new SystemContainer(seratio,evitaSecurityManager,null);
	  systemContainer.load();
    orgaManager=new OrgaManager(seratio,evitaSecurityManager,systemContainer);
    orgaManager.init();
  }
  
  public EvitaSecurityManager getSecurityManager()
  {
    return evitaSecurityManager;
  }

  public OrgaManager getOrgaManager()
  {
    return orgaManager;
  }
}
