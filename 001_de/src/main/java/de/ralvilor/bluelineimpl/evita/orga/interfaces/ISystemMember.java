package de.ralvilor.bluelineimpl.evita.orga.interfaces;

import com.sytavia.blueline.ISystem;

public interface ISystemMember {
    /**
     * @return Returns the systemID.
     */
    public String getSystemID();
    /**
     * @param system The system to set.
     */
    public void setSystem(ISystem system);
    /**
     * @return Returns the linked system.
     */
    public ISystem getSystem();
}
