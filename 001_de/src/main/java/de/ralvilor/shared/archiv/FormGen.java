/*
 * Command-line tool that searches an archive for documents matching given keys and writes each hit
 * as a PDF. The constructor does all the work: parseParam checks the options, a server connection
 * is opened, K and A keys are split into descriptor name and value and added to a query, and each
 * hit's representation parts are fetched and passed with the form file to PDFDocument. Errors of
 * every kind go through fail, which prints the usage and ends the JVM with -1, so no code after a
 * failure runs.
 */
package de.ralvilor.shared.archiv;

import de.ralvilor.bluelineimpl.DocumentServer;
import de.ralvilor.shared.archiv.filter.PDFDocument;
import de.ralvilor.shared.properties.ItaProperties;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class FormGen
{
  /**
   * Length of the descriptor name at the start of each -k and -a argument; -l overrides it.
   */
  private final static int DEFAULT_DESC_LEN = 5;
  private final static int DEFAULT_PORT = 2000;
  private String server;
  private String formIni;
  private String outDir;
  private Vector aKeys;
  private Vector kKeys;
  private int descLen;
  private int port;
  /**
   * -1 means take the page count from each hit's part counter.
   */
  private int maxPages;
  private String searchPeri, periName;

  public FormGen(String[] params)
  {
    try
    {
      this.descLen = DEFAULT_DESC_LEN;
      this.port = DEFAULT_PORT;
      this.server = null;
      this.formIni = null;
      this.outDir = null;
      this.searchPeri = null;
      this.periName = null;
      this.maxPages = -1;
      kKeys = new Vector();
      aKeys = new Vector();
      parseParam(params);
      // The archive connection of a DocumentServer on -s and -t; its Seratio server is taken on the
      // same host at the default port.
      IServerConnection conn = new DocumentServer(this.server + "|" + this.server + "|" + this.port).getServerConnection();

      UserDescription user = UserDescription.getInstance("0002", "0002", "0002", "0002");
      Query query = new Query(periName,searchPeri);
                                                        
      for (int i = 0; i < kKeys.size(); i++)
      {
        String key = (String) kKeys.elementAt(i);
        // With descLen 5, "K0001ABC" becomes key "K0001" and value "ABC"; a key no longer than
        // descLen or without the K prefix aborts.
        if (key.length() > this.descLen && key.startsWith("K"))
        {
          query.addKey(key.substring(0, this.descLen), key.substring(this.descLen));
        }
        else
        {
          fail("Wrong Key:" + key);
        }
      }
      // Same split for A keys, which must start with A; unlike K keys they are optional.
      for (int i = 0; i < aKeys.size(); i++)
      {
        String key = (String) aKeys.elementAt(i);
        if (key.length() > this.descLen && key.startsWith("A"))
        {
          query.addKey(key.substring(0, this.descLen), key.substring(this.descLen));
        }
        else
        {
          fail("Wrong Key:" + key);

        }

      }

      HitList list = conn.doSearch(query, user);
      // No hits ends the program with -1 and writes no files.
      if (list.getCountHits()==0){
      	System.err.println("No Hit.");
      	System.exit(-1);
      }
      Iterator iter = list.getDocumentDescriptions();
      while (iter.hasNext())
      {
        DocumentDescription docDesc = (DocumentDescription) iter.next();

        System.out.println(docDesc.toString());
        int lastPage;
        // A -c value applies to every hit in place of its own part counter.
        if (maxPages==-1)
        {
          lastPage = docDesc.getDocumentID().getPartCounter();
        }
        else
        {
          lastPage = maxPages;

        }
        RepresentationPart[] parts = new RepresentationPart[lastPage];
        // Parts are requested by zero-based index, 0 to lastPage-1.
        for (int i = 0; i < lastPage; i++)
        {
          parts[i] = conn.getRepresentationPart(docDesc.getDocumentID(),
                                                user, i, null, false);
        }
        // Passes the properties read from the -f file and the charset name windows-1252, and
        // writes into the output directory.
        PDFDocument pdfDoc = new PDFDocument(parts, this.outDir,new ItaProperties(formIni),"windows-1252");
        pdfDoc.createPDF();
      }

    }
    catch (Exception e)
    {
    	e.printStackTrace();
      fail(e.toString());
    }
  }

  /**
   * Options match case-insensitively and each takes the next argument; repeated -k and -a
   * accumulate while other options overwrite. The false return is only reached if fail returns,
   * which it does not.
   */
  private boolean parseParam(String[] param)
  {
    try
    {
      int i=0;
      // Default output directory, used when -o is absent.
      this.outDir="./";
      while (i < param.length)
      {
        if (param[i].equalsIgnoreCase("-s"))
        {
          this.server = getParam("-s", param, i + 1);
          i+=2;
        }
        else if (param[i].equalsIgnoreCase("-f"))
        {
          this.formIni = getParam("-f", param, i + 1);
          i+=2;
        }
        else if (param[i].equalsIgnoreCase("-o"))
        {
          this.outDir = getParam("-o", param, i + 1);
          i += 2;
        }
        else if (param[i].equalsIgnoreCase("-p"))
        {
          this.periName = getParam("-p", param, i + 1);
          i += 2;
        }
        else if (param[i].equalsIgnoreCase("-z"))
        {
          this.searchPeri = getParam("-z", param, i + 1);
          i += 2;
        }
        else if (param[i].equalsIgnoreCase("-k"))
        {
          this.kKeys.addElement(getParam("-k", param, i + 1));
          i += 2;
        }
        else if (param[i].equalsIgnoreCase("-a"))
        {
          this.aKeys.addElement(getParam("-a", param, i + 1));
          i += 2;
        }
        else if (param[i].equalsIgnoreCase("-t"))
        {
          // The inner catch gives port, page count and descriptor length their own error messages,
          // also when the value is missing.
          try
          {
            this.port = Integer.parseInt(getParam("-t", param, i + 1));
          }
          catch (Exception e)
          {
            fail("Wrong Port-Parameter");
          }
          i += 2;
        }
        else if (param[i].equalsIgnoreCase("-c"))
        {
          try
          {
            this.maxPages = Integer.parseInt(getParam("-c", param, i + 1));
          }
          catch (Exception e)
          {
            fail("Wrong PageCount-Parameter");
          }
          i += 2;
        }
        else if (param[i].equalsIgnoreCase("-l"))
        {
          try
          {
            this.descLen = Integer.parseInt(getParam("-l", param, i + 1));
          }
          catch (Exception e)
          {
            fail("Wrong DescLen-Parameter");
          }
          i += 2;
        }
        else
        {
          fail("Unknown Parameter:" + param[i]);

        }
      }
      checkNull(server, "Server");
      checkNull(this.outDir, "OutDir");
      checkNull(this.periName, "Periode-Name");
      checkNull(this.searchPeri, "Searchtime");

      // The search period must be exactly 16 characters.
      if (this.searchPeri.length()!=16)
      {
        fail("Wrong SearchPeri-Length");
      }

      File f = new File(this.outDir);
      if (!f.isDirectory())
      {
        fail(this.outDir + " isn't a directory");
      }

      checkNull(this.formIni, "formIni");

      f = new File(this.formIni);
      if (!f.canRead())
      {
        fail("Can't read " + formIni);
      }

      // At least one -k is required; -a keys are optional.
      if (this.kKeys.size() == 0)
      {
        fail("No K-Key set");
      }

      return true;
    }
    catch (Exception e)
    {
      fail(e.toString());
    }

    return false;

  }

  /**
   * Relies on fail exiting, so code after the check may assume the value is set.
   */
  private void checkNull(Object o, String param)
  {
    if (o == null)
    {
      fail("Parameter " + param + " not set");
    }
  }

  /**
   * Never returns: it prints the error and usage, then ends the JVM with status -1.
   */
  private void fail(String errStr)
  {
    System.err.println("Error:" + errStr);
    System.out.println("usage:");
    System.out.print("java de.ralvilor.shared.archiv.FormGen -P PeriName -Z SearchTime -s server");
    System.out.println("-t port -K K-Key -A A-Key -O OutputDir -f FormFile -l DescriptorLen -c countPages");
    System.exit( -1);
  }

  /**
   * A value wrapped in double quotes loses one pair of them, while a lone quote character is kept;
   * a missing value raises an exception that names the option.
   */
  private String getParam(String pStr, String[] param, int pos) throws
      Exception
  {
    if (pos < param.length)
    {
      if (param[pos].startsWith("\"") && param[pos].endsWith("\"") &&
          param[pos].length() > 1)
      {
        return param[pos].substring(1, param[pos].length() - 1);
      }
      else
      {
        return param[pos];
      }
    }
    else
    {
      throw new Exception("Wrong value for:" + pStr);
    }
  }

  /**
   * All work runs in the constructor.
   */
  public static void main(String[] args)
  {
    new FormGen(args);
  }
}
