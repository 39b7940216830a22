// Stand-in for the detached database process: a local server that accepts client connections.
package com.renritor.dpi.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Runs in its own JVM: listens on a free port of 127.0.0.1, prints the port as its first output
 * line and keeps each client connection open until the client closes it. It ends when its input
 * is closed (by the controller, or when the parent process ends) or after an hour.
 */
public final class DPIServerProcess {

    static final String HOST = "127.0.0.1";
    private static final long MAX_LIFETIME_MS = 60 * 60 * 1000L;

    private DPIServerProcess() {
    }

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName(HOST));
        startDaemon(() -> {
            try {
                Thread.sleep(MAX_LIFETIME_MS);
            } catch (InterruptedException ignored) {
            }
            System.exit(1);
        });
        startDaemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    startDaemon(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        System.out.println(server.getLocalPort());
        System.out.flush();
        while (System.in.read() != -1) {
            // Runs until the input is closed.
        }
        server.close();
        System.exit(0);
    }

    private static void serve(Socket client) {
        try (client; InputStream in = client.getInputStream()) {
            in.transferTo(OutputStream.nullOutputStream());
        } catch (IOException ignored) {
        }
    }

    private static void startDaemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }
}
