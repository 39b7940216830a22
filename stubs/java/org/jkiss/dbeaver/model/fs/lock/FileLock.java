// Stand-in for the host platform's FileLock: only the members this plug-in calls.
package org.jkiss.dbeaver.model.fs.lock;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Path;

import org.jkiss.dbeaver.Log;

/**
 * A held lock on a lock file; closing it releases the lock (the file stays for the next holder).
 */
public class FileLock implements AutoCloseable {

    private static final Log log = Log.getLog(FileLock.class);

    private final Path lockFile;
    private final FileChannel channel;
    private final java.nio.channels.FileLock channelLock;
    private final Runnable onRelease;

    FileLock(Path lockFile, FileChannel channel, java.nio.channels.FileLock channelLock, Runnable onRelease) {
        this.lockFile = lockFile;
        this.channel = channel;
        this.channelLock = channelLock;
        this.onRelease = onRelease;
    }

    @Override
    public void close() {
        try {
            channelLock.release();
            channel.close();
        } catch (IOException e) {
            log.warn("Error releasing lock file " + lockFile, e);
        } finally {
            onRelease.run();
        }
    }
}
