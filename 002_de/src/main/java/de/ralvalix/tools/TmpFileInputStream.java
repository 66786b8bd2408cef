/*
 * A file input stream that deletes its underlying file when closed, so a temporary file is removed
 * once its reader is done.
 */
package de.ralvalix.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.logging.Log;

public class TmpFileInputStream extends FileInputStream
{

    private static final Log LOG = BluelineUtils.getLog(TmpFileInputStream.class);

    private File file;

    public TmpFileInputStream(File file) throws FileNotFoundException
    {
        super(file);
        this.file = file;
    }

    @Override
    public void close() throws IOException
    {
        super.close();
        // The stream is closed before deletion is tried; a failed delete is only logged at debug
        // level, never thrown.
        if (file.exists() && !file.delete())
            LOG.debug("Could not delete temporary file \"" + file.getAbsolutePath() + "\"");
    }
}
