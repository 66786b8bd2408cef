/*
 * Deletes registered temporary files in the background. addFile records a path in a shared set and
 * starts the single daemon thread on its first call. The thread's run loop repeatedly snapshots
 * the set, deletes each file that exists, and drops paths that were deleted or already missing.
 * Paths whose deletion fails stay in the set and are retried in the next pass. getInstance must
 * have created the thread before addFile can start it.
 */
package de.ralvalix.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;

public class TmpFileCleanupTask extends Thread
{

    private static final Log LOG = BluelineUtils.getLog(TmpFileCleanupTask.class);

    /**
     * The only instance; it is created lazily under the class lock and is never replaced.
     */
    private static TmpFileCleanupTask thread = null;

    private Set<String> files = new HashSet<String>();

    public static synchronized TmpFileCleanupTask getInstance()
    {
        if (thread == null)
        {
            thread = new TmpFileCleanupTask();
            thread.setName("TmpFileCleanupTask");
            thread.setDaemon(true);
        }
        return thread;
    }

    public synchronized void addFile(String fileName)
    {
        files.add(fileName);
        TmpFileCleanupTask.startThread();
    }

    /**
     * Copies the set under the lock, so the deletion loop can iterate without holding it while
     * addFile keeps adding paths.
     */
    private synchronized List<String> getFiles()
    {
        List<String> fileList = new ArrayList<String>(files.size());
        fileList.addAll(files);
        return fileList;
    }

    private synchronized void removeFiles(List<String> filesToRemove)
    {
        for (String fileName : filesToRemove)
            files.remove(fileName);
    }

    private static synchronized void startThread()
    {
        // Starts the thread once; while it is alive, further addFile calls only enlarge the set.
        if (thread != null && !thread.isAlive())
            thread.start();
    }

    @Override
    public void run()
    {
        try
        {
            while (true)
            {
                LOG.info("Start TmpFileCleanupTask");

                long lastStart = System.currentTimeMillis();
                long deleted = 0;
                long missing = 0;
                long failed = 0;

                List<String> filesToRemove = new ArrayList<String>();

                for (String fileName : getFiles())
                {
                    File file = new File(fileName);

                    if (file.exists())
                    {
                        if (file.delete())
                        {
                            LOG.debug("Deleted: " + fileName);
                            filesToRemove.add(fileName);
                            deleted++;
                        }
                        else
                            failed++;
                    }
                    else
                    {
                        LOG.debug("Missing: " + fileName);
                        filesToRemove.add(fileName);
                        missing++;
                    }
                }

                if (!filesToRemove.isEmpty())
                    removeFiles(filesToRemove);

                LOG.info("Finished TmpFileCleanupTask (Deleted: " + deleted + ", Still open: " + failed + ", Missing: " + missing + ")");

                lastStart = System.currentTimeMillis() - lastStart;

                // Pads each pass to one minute measured from its start; for example, a pass taking
                // 5000 ms sleeps 55000 ms, while one taking 70000 ms begins the next pass at once.
                if (lastStart < 60000)
                    Thread.sleep(60000 - lastStart);

            }
        }
        catch (InterruptedException e)
        {
            // Only the sleep can throw here, so an interrupt ends the loop and the thread for
            // good.
            LOG.info("TmpFileCleanupTask stops");
        }
    }
}
