/*
 * Launches a stub preservation server as a separate java process and blocks until its port accepts
 * connections.
 */
package at.tuwien.ifs.hoppla;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

/**
 * Starts the stand-in for the preservation web service (stubs/PreservationServer.java) on a free
 * loopback port.
 */
public class StubServer implements Closeable {

    private final Process process;
    private final String url;

    public StubServer(File data) throws IOException, InterruptedException {
        int port;
        // Binding port 0 lets the system choose a free port, which is released again so the
        // process can use it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // The java launcher runs the source file directly, and all of its output is appended to
        // target/stub.log.
        process = new ProcessBuilder(java, "stubs/PreservationServer.java", Integer.toString(port), data.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub.log")))
                .start();
        url = "http://127.0.0.1:" + port + "/hoppla-server";
        // Polls up to 600 times with 50 ms pauses, about 30 seconds in all, and returns on the
        // first connection that succeeds.
        for (int i = 0; i < 600; i++) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        // Stops the process before giving up.
        close();
        throw new IOException("The stand-in did not start on port " + port);
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
