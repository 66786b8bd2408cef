/*
 * Parses and rebuilds a user's serialized attribute column: comma-separated key=value tokens,
 * optionally preceded by a DELETED: marker. The known keys CT, CA, UT, LC, MT, MA and OS are held
 * in typed fields, and every other key goes into a map of supplemental pairs.
 * addSupplementalAttribute and getSupplementalAttribute offer one string interface over both, and
 * toString writes all fields back in the format that parse reads.
 */
package de.ralvilor.bluelineimpl.evita.orga.impl;

import de.ralvilor.shared.archiv.util.Tools;
import de.ralvalix.ita.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class UserAttributesHandler
{
    /**
     * These defaults apply to a handler built without attributes. parse resets only isValid and
     * the map, so the other fields keep these initial values when their key is absent.
     */
    private boolean isValid = true;
    private boolean pwdChangeAllowed = true;
    private int pwdmode = 0;
    private int counter = 0;
    
    private int loginCounter = 0;
    private int timetype = 0; 
    private String mt="";
    private String mailAddress="";
    private boolean useOSLogin = false;
    private Logger log = Logger.getLogger("blueline.metadata.seratio");
    /**
     * Both constructors create it, so it is never null.
     */
    private HashMap supplementalAttributes = null;

    public UserAttributesHandler(){
        supplementalAttributes = new HashMap();
    }
  
    public UserAttributesHandler(String attrs)
    {
        parse(attrs);
    }
    
    private void clearAttributeFields()
    {
        isValid = true;
        supplementalAttributes = new HashMap();
    }
    
    /**
     * A token without '=' is skipped. The value is everything after the first '=', so it may
     * itself contain '='. Keys are not trimmed.
     */
    private void parse(String attributes)
    {
        clearAttributeFields();
        
        if (attributes == null) return;
        
        String checkString = attributes;
        if (checkString.startsWith("DELETED:"))
        {
            // Marks the handler invalid and strips the eight-character prefix before tokenizing.
            setAttributeField("DELETED", null);
            checkString = checkString.substring(8);
        }
        StringTokenizer tk = new StringTokenizer(checkString, ",");
        while (tk.hasMoreTokens())
        {
            String token = tk.nextToken();
            int idx = token.indexOf("=");
            if (idx != -1)
            {
                String key = token.substring(0, idx);
                String value = token.substring(idx + 1);

                if ("MA".equals(key))
                {
                    // MA is stored as Base64 of UTF-8 bytes. The literal null markers become an
                    // empty string before decoding, and a value that fails to decode is logged and
                    // replaced by an empty string.
                    if ("(null)".equals(value) || "null".equals(value))
                        value = "";
                    else if (!Base64.isBase64Encoded(value))
                        log.warn("Value not correctly base64 encoded: " + value);

                    try {
                        byte[] maBytes = Base64.base64Decode(value);
                        try {
                            value = new String(maBytes, "UTF-8");
                        }
                        catch(UnsupportedEncodingException e) {
                            value = new String(maBytes);
                        }
                    }
                    catch(Exception e) {
                        log.error("Error decoding Base64 string <" + value + ">", e);
                        value = "";
                    }
                }

                setAttributeField(key,value);
            }
        }
    }
    /**
     * Keys match case-insensitively. Returns true only when a typed field took the value; DELETED
     * and supplemental keys return false. A numeric key whose value does not parse, null included,
     * leaves its field unchanged.
     */
    private boolean setAttributeField(String key,String value)
    {
        boolean used = false;
        
        if (key.equalsIgnoreCase("DELETED")){
            isValid = false;
        }
        else if(key.equalsIgnoreCase("MT")){
            mt = value==null?"":value;
            used = true;
        }
        else if(key.equalsIgnoreCase("MA")){
            mailAddress = value==null?"":value;
            used = true;
        }
        else if(key.equalsIgnoreCase("CT")){
            try
            {
                pwdmode = Integer.parseInt(value);
                // Mode 1 turns password changes off and any other mode turns them on, overriding
                // an earlier setPwdChangeAllowed.
                pwdChangeAllowed = pwdmode != 1;
                used = true;
            }
            catch(Exception e){}
        }
        else if(key.equalsIgnoreCase("CA")){
            try
            {
                counter = Integer.parseInt(value);
                used = true;
            }
            catch(Exception e){}
        }
        else if(key.equalsIgnoreCase("UT")){
            try
            {
                timetype = Integer.parseInt(value);
                used = true;
            }
            catch(Exception e){}
        }
        else if(key.equalsIgnoreCase("LC")){
            try
            {
                loginCounter = Integer.parseInt(value);
                used = true;
            }
            catch(Exception e){}
        }
        else if(key.equalsIgnoreCase("OS")){
            try
            {
                // Only the exact text 1 enables OS login; a null value throws inside the try and
                // leaves the flag unchanged.
                useOSLogin = value.equals("1");
                used = true;
            }
            catch(Exception e){}
        }
        else{
          if (value == null) value = "";
            
                // Null values are stored as empty strings, and a repeated key keeps its last
                // value.
                supplementalAttributes.put(key,value);
            
            return false;
        }
        
        return used;
    }
    
    public boolean isValid()
    {
        return isValid;
    }
    
    public void setIsValid(boolean b)
    {
        this.isValid = b;
    }
    
    /**
     * Reserved keys, matched case-sensitively here, go through setAttributeField and return the
     * previous value in getSupplementalAttribute's format. Other keys go straight into the map,
     * return the replaced value or null, and may store null.
     */
    public String addSupplementalAttribute(String key,String value)
    {
    	if(    "CT".equals(key) 
    		|| "CA".equals(key) 
    		|| "UT".equals(key) 
    		|| "LC".equals(key) 
    		|| "MT".equals(key) 
    		|| "MA".equals(key) 
    		|| "OS".equals(key))
    	{
    		String oldValue = getSupplementalAttribute(key);
    		setAttributeField(key,value);
            return oldValue;
            
    	}
    	return (String)supplementalAttributes.put(key,value);
    }
  
  
    /**
     * Numeric fields come back through Tools.leftfillString with '0' and width 3, the same form
     * toString writes. Unknown keys give null.
     */
    public String getSupplementalAttribute(String key)
    {
      if ("CT".equals(key))
        return Tools.leftfillString(Integer.toString(pwdmode), '0', 3);
      if ("CA".equals(key))
        return Tools.leftfillString(Integer.toString(counter), '0', 3);
      if ("UT".equals(key))
        return Tools.leftfillString(Integer.toString(timetype), '0', 3);
      if ("LC".equals(key))
        return Tools.leftfillString(Integer.toString(loginCounter), '0', 3);
      if ("MT".equals(key))
        return mt;
      if ("MA".equals(key))
        return mailAddress;
      if ("OS".equals(key))
          return useOSLogin ? "1" : "0";
        
      return (String)supplementalAttributes.get(key);
    }
  
    public int getCounter()
    {
        return counter;
    }
    
    public void setCounter(int counter)
    {
        this.counter = counter;
    }
    public int getLoginCounter()
    {
        return loginCounter;
    }
    
    public void setLoginCounter(int counter)
    {
        this.loginCounter = counter;
    }
    public String getMt()
    {
        return mt;
    }
        
    public void setMt(String mt)
    {
        this.mt = mt;
    }
    
    public String getMailAddress()
    {
        return mailAddress;
    }
        
    public void setMailAddress(String mailadr)
    {
        this.mailAddress = mailadr;
    }   

    public boolean isPwdChangeAllowed()
    {
        return pwdChangeAllowed;
    }

    public void setPwdChangeAllowed(boolean allowPasswordChange)
    {
        this.pwdChangeAllowed = allowPasswordChange;
    }

    public int getPwdmode()
    {
        return pwdmode;
    }

    /**
     * Unlike parsing a CT token, this leaves pwdChangeAllowed unchanged.
     */
    public void setPwdmode(int pwdmode)
    {
        this.pwdmode = pwdmode;
    }

    public int getTimetype()
    {
        return timetype;
    }

    public void setTimetype(int timetype)
    {
        this.timetype = timetype;
    }
       
    public boolean isUseOSLogin()
    {
    	return useOSLogin;
    }
    
    public void setUseOSLogin(boolean useOSLogin)
    {
        this.useOSLogin = useOSLogin;
    }
    
    /**
     * The written order is fixed: the optional DELETED: prefix, then CT, CA, UT, LC, MT, OS and
     * MA, then supplemental pairs in HashMap iteration order. MA is written as Base64 of its UTF-8
     * bytes, so commas in the address do not split tokens when parsed; all other values are
     * written raw.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        
        if (!isValid) {
            buffer.append("DELETED:");
        }
        
        buffer.append("CT=" + Tools.leftfillString(Integer.toString(pwdmode), '0', 3));
        buffer.append(",");
        buffer.append("CA=" + Tools.leftfillString(Integer.toString(counter), '0', 3));
        buffer.append(",");
        buffer.append("UT=" + Tools.leftfillString(Integer.toString(timetype), '0', 3));
        buffer.append(",");
        buffer.append("LC=" + Tools.leftfillString(Integer.toString(loginCounter), '0', 3));
        buffer.append(",");
        buffer.append("MT=" + mt);
        buffer.append(",");
        buffer.append("OS=" + (useOSLogin ? "1" : "0"));
        buffer.append(",");

        byte[] maBytes;
        try {
            maBytes = mailAddress.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException e) {
            maBytes = mailAddress.getBytes();
        }
        
        buffer.append("MA=" + Base64.base64Encode(maBytes));

        Iterator it = supplementalAttributes.keySet().iterator();
        while (it.hasNext()){
            buffer.append(",");
            String key = (String)it.next();
            buffer.append(key);
            buffer.append("=");
            buffer.append(supplementalAttributes.get(key));
        }
        
        return buffer.toString();
    }
    
    
}
