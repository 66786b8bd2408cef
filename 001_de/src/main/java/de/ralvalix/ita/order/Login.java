package de.ralvalix.ita.order;

import de.ralvalix.ita.DmsException;
import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.lowlevel.DocumentHead;
import de.ralvalix.ita.lowlevel.Header;
import de.ralvalix.ita.lowlevel.OrderHeader;
import de.ralvalix.ita.lowlevel.ServerAnswer;
import de.ralvalix.ita.util.ByteTool;
import de.ralvalix.ita.util.CipherException;
import de.ralvalix.ita.util.HashConverter;
import de.ralvalix.ita.util.PasswordEncrypter;

import org.apache.log4j.Logger;

/**
 * The login order will handle the client mimic authentication with the EVITA
 * server.
 */
public class Login
{
    /** mimic the client version 2 login*/
    public static final int CLIENT_MIMIC_EVITA_V2 = 1;
    /** mimic the client version 3 login*/
    public static final int CLIENT_MIMIC_EVITA_V3 = 2;
    /** login with the credentials sent as an encrypted block, version 2 */
    public static final int CLIENT_MIMIC_ENCRYPTED_V2 = 3;
    /** login with the credentials sent as an encrypted block, version 3 */
    public static final int CLIENT_MIMIC_ENCRYPTED_V3 = 4;

    /** we use the normal simple hash for the password*/
    public static final int ENCRYPT_HASH = 0;

    /** we use the SHA1 hash for the password */
    public static final int ENCRYPT_SHA1 = 1;
    
    /**
     * Indexed by the ENCRYPT_* value, so ENCRYPT_HASH (0) sends "HASH" and ENCRYPT_SHA1 (1) sends
     * "SHA1". A new ENCRYPT_* constant needs an entry at the same index, or hashes[method] throws.
     */
    private static final String[] hashes = new String[] { "HASH", "SHA1" };
    
    private Logger log = Logger.getLogger("blueline.ita");
    
    /**
     * uname, pword and manda stay null after the logout-only constructor, and every login or
     * password order then throws DmsException.
     */
    private String uname = null;
    private String pword = null;
    private String manda = null;
    
    /** login server/protocol type */
    private int clientMimic = -1;

    /**
     * Create a Login instance using the EVITA login info.
     * 
     * @param username the user name
     * @param password the user password
     * @param mandant mandant
     * @param clientMimic client version to mimic (one of the CLIENT_MIMIC_* constants)
     * @throws DmsException in case something goes wrong with the encryption.
     */
    public Login(String username, String password, String mandant, int clientMimic) 
        throws DmsException
    {
        // Credentials are stored unchanged and hashed per request in loginStep, so one instance
        // can retry with either hash method.
        this.pword    = password ;
        this.uname    = username ;
        this.manda    = mandant ;
        this.clientMimic = clientMimic;
    }
    
    /**
     * Create a Login instance to do a logout with using the EVITA login info.
     * uname, pword and manda are not needed for that.
     * 
     * @param clientMimic client version to mimic (one of the CLIENT_MIMIC_* constants)
     */
    public Login(int clientMimic)
    {
        // Only clientMimic is set. This instance can call logout, but login, simpleLogin,
        // complexLogin and changePassword throw.
        this.clientMimic = clientMimic;
    }

    /**
     * execute a logout order
     * 
     * @param loc UI server URL
     * @param sessionid EVITA server session id
     * @return boolean true (success) or false (problem)
     */
    public boolean logout(ServerLocation loc, String sessionid)
    {
        // Logout uses opcode 23 with zop 4 and sends the session id as the client code.
        ServerDialog diag = new ServerDialog(loc);
        
        diag.setOperationCode(23);
        diag.setAdditionalOperationCode(4);
        
        int id = -1;        
        try
        {
            // The session id must be a decimal integer because it becomes the client code. A parse
            // failure, including a null id, is logged and returns false instead of throwing.
            id = Integer.parseInt(sessionid);
        }
        catch (Throwable t)
        {
            log.error("Could not parse sessionid " + sessionid);
            return false;
        }
        diag.setClientCode(id);
        diag.setClientSequenceNumber(1);
        
        OrderHeader order = new OrderHeader();
        order.addKey("D0002INTUITIV001");
        
        // A null answer means the server sent no reply.
        ServerAnswer sa = diag.requestExpectNothing(order);
        if (sa == null)
        {
            log.error("Server didn't answer for logout order");
            return false;
        }
        Header head = sa.getHeader();
        // Only opcode 60 with zop 98 counts as logged out. Any other pair is logged with the
        // supplement return code, or -2 when the reply is absent.
        if ((head.getOpCode() == 60) && (head.getZopCode() == 98))
        {
            log.info("Session id " + sessionid + " has been logged out successfully.");
            return true;
        }
        
        log.error("Could not log out session id " + sessionid
                + ", Server answer: " 
                + head.getOpCode() + ":" + head.getZopCode() + ":"
                + (((sa != null) && (sa.getReply() != null)) ? 
                		sa.getReply().getSupplementReturnCode() : -2));
        
        return false;
    }
    
    /** 
     * Performs the complete login, deciding what steps to do
     * depending on the client mimic version.
     * 
     * @param  c     server URL
     * @return       the session id of the logged in user, or <code>null</code> 
     *               if login fails or credentials are invalid
     * @throws DmsException if encrypting the password was impossible or parameters 
     *                      were not set correctly
     */
    public String login(ServerLocation c) 
        throws DmsException
    {
        String session_id = null;
        
        // Each mimic tries its orders in a fixed sequence and stops at the first one that yields a
        // session id. An unknown clientMimic sends nothing and returns null.
        if (clientMimic == CLIENT_MIMIC_EVITA_V2)
        {
            /* Version 2 login, simple hash */
            session_id = simpleLogin(c, 3, ENCRYPT_HASH);
        }
        else if (clientMimic == CLIENT_MIMIC_EVITA_V3)
        {
            /* Version 3 login, first with the simple hash, then with SHA1 */
            session_id = simpleLogin(c, 4, ENCRYPT_HASH);
            
            if (session_id == null)
            {
                // The retry runs after any failure of the first attempt, not only after a hash
                // mismatch.
                session_id = simpleLogin(c, 4, ENCRYPT_SHA1);
            }
        }
        else if (clientMimic == CLIENT_MIMIC_ENCRYPTED_V2)
        {
            // This fallback is a zop 4 order without the D0166 hash key, because loginStep adds
            // that key only for the V3 mimics.
            session_id = simpleLogin(c, 9, ENCRYPT_HASH);
            
            if (session_id == null)
            {
                /* Fall back to the normal login */
                session_id = simpleLogin(c, 4, ENCRYPT_HASH);
            }
        }
        else if (clientMimic == CLIENT_MIMIC_ENCRYPTED_V3)
        {
            // The V3 encrypted mimic may send up to four requests in this order: 8/HASH, 8/SHA1,
            // 4/HASH, 4/SHA1.
            session_id = simpleLogin(c, 8, ENCRYPT_HASH);
            
            if (session_id == null)
            {
                session_id = simpleLogin(c, 8, ENCRYPT_SHA1);
            }
            
            if (session_id == null)
            {
                session_id = simpleLogin(c, 4, ENCRYPT_HASH);
                if (session_id == null)
                {
                    session_id = simpleLogin(c, 4, ENCRYPT_SHA1);
                }
            }
        }
        
        return session_id;
    }
    
    /** 
     * Performs a single login step.  
     * 
     * @param  c     server URL
     * @param  zop   the zop code to use
     * @param  hash  the password hash method (ENCRYPT_HASH or ENCRYPT_SHA1)
     * @return       the session id of the logged in user, or <code>null</code> 
     *               if login fails or credentials are invalid
     * @throws DmsException if encrypting the password was impossible or parameters 
     *                      were not set correctly
     */
    public String simpleLogin(ServerLocation c, int zop, int hash) 
        throws DmsException
    {
        // Checked here as well, so the missing-credentials error is thrown before any request is
        // built.
        if (uname == null || pword == null)
        {
            throw new DmsException("You need to use the Login(String,String,String) constructor for login orders!", -1,-1,-1);
        }
        
        String session_id = null;
        
        ServerAnswer sa = loginStep(c, zop, null, null, hash);
        session_id = (sa == null) ? null : sessionIdStep(sa);
        if (session_id != null)
        {
            // The logged version is clientMimic + 1; for example CLIENT_MIMIC_EVITA_V3 (2) logs
            // "v3". The bracket shows the hash constant, 0 or 1.
            log.debug("User " + uname + " successfully authenticated " +
            		"via client mimic version v" + (clientMimic + 1) + " ["+hash+"]");
        }
        
        return session_id;
    }
    
    /** 
     * Performs a login that reports the server's return codes and message.  
     * 
     * @param  c            server URL
     * @param  newPassword  new password, or <code>null</code>
     * @return       the answer with return codes, message and, on success, the session id
     * @throws DmsException if encrypting the password was impossible or parameters 
     *                      were not set correctly
     */
    public ComplexAnswer complexLogin(ServerLocation c, String newPassword) 
        throws DmsException
    {
        ComplexAnswer ca = new ComplexAnswer();
        ServerAnswer sa = null;
        String session_id = null;
        
        // zop is used only for the retry after 64/30; the first attempt always uses zop 4.
        int zop = 3; /* ZOP code 3 is the normal login order for the VERSION 2 mimic */
        
        /* choose the login order for the retry depending on the client mimic */
        if (clientMimic == CLIENT_MIMIC_EVITA_V3)
        {
            zop = 4;
        }
        else if (clientMimic == CLIENT_MIMIC_ENCRYPTED_V2)
        {
            zop = 9;
        }
        else if (clientMimic == CLIENT_MIMIC_ENCRYPTED_V3)
        {
            zop = 8;
        }
        
        /*try to login via ZOP code 4 with SHA1 to see the password state */
        sa = loginStep(c, 4, newPassword, null, ENCRYPT_SHA1);
        
        // This failure is an unchecked RuntimeException, not a DmsException, so callers that catch
        // only DmsException do not handle it.
        if (sa == null)
        {
            // no answer from the server
            throw new RuntimeException("Connect to ITA server not possible");
        }
        else
        {
            // Major code is the header opcode and minor code is the supplement return code. The
            // session id is stored whenever one is found, even if the opcode is not 60.
            session_id = sessionIdStep(sa);
            ca.setMajorCode(sa.getHeader().getOpCode());
            ca.setMinorCode(sa.getReply().getSupplementReturnCode());
            if (session_id != null)
            {
                ca.setSessionId(session_id);
            }
            
            // we got a session id, so we are finished.
            if (sa.getHeader().getOpCode() == 60 &&
            	session_id != null)
            {
                ca.setReturnMessage("OK");
                return ca;
            }
            
            // if the server reports a hash method mismatch (64/30), retry with the
            // login order of the client mimic and the simple hash.
            if (sa.getHeader().getOpCode() == 64
            	&& sa.getReply().getSupplementReturnCode() == 30)
            {
            	// The retry overwrites the major code, minor code and possibly the session id, so
            	// the caller sees only the retry's outcome.
            	sa = loginStep(c, zop, newPassword, null, ENCRYPT_HASH);
                if (sa == null)
                {
                    throw new RuntimeException("Connect to ITA server not possible");
                }
                session_id = sessionIdStep(sa);
                ca.setMajorCode(sa.getHeader().getOpCode());
                ca.setMinorCode(sa.getReply().getSupplementReturnCode());
                if (session_id != null)
                {
                    ca.setSessionId(session_id);
                }
            }
            
            String msg = null;
            
            // The message describes the final answer, which is the retry's answer if a retry
            // happened.
            if (sa.getHeader().getOpCode() == 60)
            {
                msg = "OK";
            }
            else
            {
                // unknown error
                msg = "[" + sa.getHeader().getOpCode() + "/" 
                        + sa.getReply().getSupplementReturnCode() + "] unknown code.";
                
                // here we know more details for the 64 error for a login order
                if (sa.getHeader().getOpCode() == 64)
                {
                    // Unlisted supplement codes under 64 keep the generic text. For example, 64/25
                    // gives "[64/25] User name or password wrong", while 61/0 gives "[61/0]
                    // unknown code."
                    switch (sa.getReply().getSupplementReturnCode())
                    {
                        case  2: msg = "[64/2] User unknown"; break; 
                        case  9: msg = "[64/9] Logon rejected as the maximum number of users has been reached"; break;
                        case 22: msg = "[64/22] Password outdated, user must change"; break;
                        case 25: msg = "[64/25] User name or password wrong"; break;
                        case 26: msg = "[64/26] User is locked"; break;
                        case 28: msg = "[64/28] Encryptiondescriptor is missing"; break;
                        case 29: msg = "[64/29] Encryptionmethod not supported by server"; break;
                        case 30: msg = "[64/30] Encryptionmethod does not match table 1500 entry"; break;
                        case 31: msg = "[64/31] User must change password during first login"; break;
                        case 32: msg = "[64/32] No password set (1000 and 1500 empty)"; break;
                        case 42: msg = "[64/42] User account has been expired"; break;
                    }
                }
            }
            
            ca.setReturnMessage(msg);
        }
        
        return ca;
        
    }

    /** 
     * Changes the password for the current user.
     * 
     * @param  c            server URL
     * @param  newPassword  new password
     * @param  sessionId    EVITA Server session id
     * @return              complex answer with return code and message
     * @throws DmsException if encrypting the password was impossible, parameters 
     *                      were not set correctly or the server rejected the change
     */
    public ComplexAnswer changePassword(ServerLocation c, String newPassword, String sessionId) 
        throws DmsException
    {
        ComplexAnswer ca = new ComplexAnswer();
        ServerAnswer sa = null;
        
        /*
         * ZOP code 5 changes the password; first with the simple hash,
         * then with SHA1 if the server reports a hash method mismatch (30).
         */
        sa = loginStep(c, 5, newPassword, sessionId, ENCRYPT_HASH); 
        
        if (sa == null)
        {
            throw new DmsException("Connect to ITA server not possible", -1, -1, -1);
        }
        // These codes come from the first attempt and are replaced if the SHA1 retry runs.
        ca.setMajorCode(sa.getHeader().getOpCode());
        ca.setMinorCode(sa.getReply().getSupplementReturnCode());
        
        if (sa.getHeader().getOpCode() != 60)
        {
            // Any non-60 answer other than supplement code 30 throws with the opcode and
            // supplement code. Only code 30 leads to the SHA1 retry, and a failed retry returns a
            // message instead of throwing.
            if (sa.getReply().getSupplementReturnCode() != 30)
            {
                throw new DmsException("[" + sa.getHeader().getOpCode() + "/" + sa.getReply().getSupplementReturnCode() + "] Password change error.", 
                        1, sa.getHeader().getOpCode(), sa.getReply().getSupplementReturnCode()); 
            }
            sa = loginStep(c, 5, newPassword, sessionId, ENCRYPT_SHA1); 
            if (sa == null)
            {
                throw new DmsException("Connect to ITA server not possible", -1, -1, -1);
            }
            ca.setMajorCode(sa.getHeader().getOpCode());
            ca.setMinorCode(sa.getReply().getSupplementReturnCode());
        }
        
        String msg = null;
        
        if (sa.getHeader().getOpCode() == 60)
        {
            msg = "OK";
        }
        else
        {
            // unknown error
            msg = "[" + sa.getHeader().getOpCode() + "/" 
                    + sa.getReply().getSupplementReturnCode() + "] unknown code.";
                
            // here we know more details for the 64 error for a password change order
            if (sa.getHeader().getOpCode() == 64)
            {
                // These texts apply to password change codes and differ from the login codes in
                // complexLogin.
                switch (sa.getReply().getSupplementReturnCode())
                {
                    case 23: msg = "[64/23] Password exists in history"; break;
                    case 24: msg = "[64/24] Password does not match required format"; break;
                    case 27: msg = "[64/27] User has insufficient access rights"; break;
                    case 29: msg = "[64/29] Encryptionmethod not supported"; break;
                }
            }
        }
            
        ca.setReturnMessage(msg);
        
        return ca;
    }
    
    /** sends a login or password change order and returns the server answer */ 
    private ServerAnswer loginStep(ServerLocation c, int zop, String newPassword, 
            String sessionId, int method) throws DmsException
    {
        if (uname == null || pword == null)
        {
            throw new DmsException("You need to use the Login(String,String,String) constructor for login orders!", -1,-1,-1);
        }
        
        ServerDialog diag = new ServerDialog(c);
        
        diag.setOperationCode(20); /* Operation code 20 = logon/password related*/

        diag.setAdditionalOperationCode(zop);
        diag.setClientCode(1);       /* client code is always 1 for this operation  */
        diag.setClientSequenceNumber(1); /* sequence number 1, this is the first call */

        
        OrderHeader order = new OrderHeader();
        
        String encryptedPwd = null;
        // method must be ENCRYPT_HASH or ENCRYPT_SHA1, because it also indexes hashes. The simple
        // hash uses user name and password, while the SHA1 path uses the password only.
        if (method == ENCRYPT_HASH)
        {
            encryptedPwd = PasswordEncrypter.encryptPassword(uname, pword);
        }
        else if (method == ENCRYPT_SHA1)
        {
            encryptedPwd = HashConverter.b(pword, "SHA1");
        }
        
        // Zop 8 and 9 pack user, password and hash name into a single D0173 block instead of
        // sending them as separate keys.
        if (zop == 8 || zop == 9)
        {
            String block = createEncryptedBlock(uname, encryptedPwd, method);
            order.addKey("D0173" + block);
        }
        else if (zop == 4 || zop == 3)
        {
            order.addKey("D0129" + uname);
            order.addKey("D0130" + encryptedPwd);
            
            // The D0166 hash-name key is sent only for the V3 mimics, including when the encrypted
            // V3 mimic falls back to zop 4.
            if (CLIENT_MIMIC_EVITA_V3 == clientMimic || CLIENT_MIMIC_ENCRYPTED_V3 == clientMimic)
            {
                order.addKey("D0166 0130 " + hashes[method] );
            }
        }
        else if (zop == 5)
        {
            // The password change order names the user with D0167 instead of D0129.
            order.addKey("D0167" + uname);
            order.addKey("D0130" + encryptedPwd);
            
            if (CLIENT_MIMIC_EVITA_V3 == clientMimic || CLIENT_MIMIC_ENCRYPTED_V3 == clientMimic)
            {
                order.addKey("D0166 0130 " + hashes[method] );
            }
        }
        else
        {
            // Only zop 3, 4, 5, 8 and 9 are accepted; any other value throws before a request is
            // made.
            throw new DmsException("Unsupported login type!", -1, -1,-1);
        }
        
        // The new password is always paired with a D0166 descriptor that names BLOWFISH for key
        // 0165.
        if (newPassword != null)
        {
            order.addKey("D0165" + HashConverter.a(newPassword));
            order.addKey("D0166 0165 " + "BLOWFISH" );      
        }
        
        if (sessionId != null)
        {
            // Only changePassword passes a session id; login orders send none.
            order.addKey("D0132" + sessionId);
        }
        
        if (zop == 4)
        {
            // only the normal login order sends the D0120 key
            order.addKey("D0120SYSTEM");
        }
        
        // These common keys always follow the order-specific ones.
        order.addKey("D0131" + manda);
        order.addKey("D0002INTUITIV001");
        order.addKey("D0142Blueline");
        
        // The answer may be null when the server does not reply; complexLogin checks for that
        // case.
        ServerAnswer sa = diag.requestExpectingDocumentHeaders(order);
        
        return sa;
    }
    
    /**
     * Each of the three fields is preceded by one length slot, so the buffer is 3 plus the field
     * lengths. For user "bob", s1 is "D0129bob" (8 chars), so b[0] holds 8 and b[1..8] hold s1.
     */
    private String createEncryptedBlock(String user, String encPwd, int method) throws CipherException
    {
        String s1 = "D0129" + user;
        String s2 = "D0130" + encPwd;
        String s3 = "D0166 0130 " + hashes[method];
        
        byte[] b = new byte[3+s1.length()+s2.length()+s3.length()];
        
        // p moves past each length slot and then past the field, so it ends equal to b.length.
        int p = 0; 
        ByteTool.write((char)s1.length(), b, p++);
        ByteTool.write(s1, b, p, s1.length());
        p += s1.length();
        ByteTool.write((char)s2.length(), b, p++);
        ByteTool.write(s2, b, p, s2.length());
        p += s2.length();
        ByteTool.write((char)s3.length(), b, p++);
        ByteTool.write(s3, b, p, s3.length());
        p += s3.length();
        
        return HashConverter.j(b);
    }
    
    /**
     * Scans every document head. If several D0132 keys appear, the last one wins, and "D01324711"
     * yields "4711". Returns null when no key is found.
     */
    private String sessionIdStep(ServerAnswer sa)
    {
        /* The session id is returned as key D0132 in a document head */
        String session_id = null;
        for (int i = 0; i < sa.getNumberOfDataBlocks(); i++)
        {
            Object o = sa.getDataBlock(i);
            if (o instanceof DocumentHead)
            {
                DocumentHead header = (DocumentHead) o;
                for (int j = 0; j < header.getNumberOfKeys(); j++)
                {
                    // Keys are assumed to be Strings; any other type fails the cast.
                    String key = (String) header.getKey(j);
                    if (key != null && key.startsWith("D0132"))
                    {
                        session_id = key.substring(5);
                    }
                }
            }
        }
        if (session_id != null)
        {
            log.debug("Client has session id " + session_id);
        }
        return session_id;
    }
}
