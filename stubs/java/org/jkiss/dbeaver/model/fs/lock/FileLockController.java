// Stand-in for the host platform's FileLockController: only the members this plug-in calls.
package org.jkiss.dbeaver.model.fs.lock;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.jkiss.dbeaver.DBException;

/**
 * Locks a file of a folder through a lock file beside it ("name.lock"), which names the owner and
 * the operation of the current holder. Threads of this process wait on each other first; other processes through the
 * operating system's lock on the lock file.
 */
public class FileLockController {

    private static final long LOCK_TIMEOUT_MS = 60_000;
    private static final long RETRY_DELAY_MS = 50;
    private static final ConcurrentHashMap<Path, ReentrantLock> PROCESS_LOCKS = new ConcurrentHashMap<>();

    private final String ownerId;
    private final Path folder;

    public FileLockController(String ownerId, Path folder) {
        this.ownerId = ownerId;
        this.folder = folder;
    }

    public FileLock lock(String fileName, String operationName) throws DBException {
        Path lockFile = folder.resolve(fileName + ".lock").toAbsolutePath().normalize();
        ReentrantLock processLock = PROCESS_LOCKS.computeIfAbsent(lockFile, path -> new ReentrantLock());
        long deadline = System.currentTimeMillis() + LOCK_TIMEOUT_MS;
        try {
            if (!processLock.tryLock(LOCK_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                throw new DBException("Timeout waiting for lock of '" + fileName + "' (" + operationName + ")");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new DBException("Interrupted waiting for lock of '" + fileName + "'", e);
        }
        try {
            Files.createDirectories(lockFile.getParent());
            while (true) {
                FileChannel channel = FileChannel.open(lockFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                java.nio.channels.FileLock channelLock = channel.tryLock();
                if (channelLock != null) {
                    channel.truncate(0);
                    channel.write(ByteBuffer.wrap((ownerId + "\n" + operationName + "\n").getBytes(StandardCharsets.UTF_8)));
                    return new FileLock(lockFile, channel, channelLock, processLock::unlock);
                }
                // Held by another process: try again.
                channel.close();
                if (System.currentTimeMillis() > deadline) {
                    throw new DBException("Timeout waiting for lock file " + lockFile + " (" + operationName + ")");
                }
                Thread.sleep(RETRY_DELAY_MS);
            }
        } catch (IOException e) {
            processLock.unlock();
            throw new DBException("Error locking '" + fileName + "': " + e.getMessage(), e);
        } catch (InterruptedException e) {
            processLock.unlock();
            Thread.currentThread().interrupt();
            throw new DBException("Interrupted waiting for lock file " + lockFile, e);
        } catch (DBException e) {
            processLock.unlock();
            throw e;
        }
    }
}
