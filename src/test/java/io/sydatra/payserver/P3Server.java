/*
 * Launches the server's main class as a separate JVM, using the running JVM's java binary and
 * class path. It runs in a fresh temporary directory that holds a copy of config.yaml from the
 * current directory, with its two listener ports changed to free ones. start returns once the TCP
 * port accepts a connection, and fails with the captured output if the process dies or 60 seconds
 * pass. output reads that log, tcp and webSocket open clients on the chosen ports, and close stops
 * the process. runToEnd instead runs the server in a given directory until it exits and returns
 * what it printed.
 */
package io.sydatra.payserver;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * The pay server as a user starts it: {@code Server.main} in its own process, with the shipped
 * config.yaml (listeners moved to free ports) in a fresh working directory.
 */
public final class P3Server implements AutoCloseable {

    public final Path dir;
    public final int tcpPort;
    public final int webSocketPort;
    private final Process process;

    private P3Server(Path dir, int tcpPort, int webSocketPort, Process process) {
        this.dir = dir;
        this.tcpPort = tcpPort;
        this.webSocketPort = webSocketPort;
        this.process = process;
    }

    /** Starts the server with the shipped configuration; {@code edit} may change its text first. */
    public static P3Server start(java.util.function.UnaryOperator<String> edit) throws Exception {
        Path dir = Files.createTempDirectory("payserver");
        // Each port comes from freePort, which binds port 0 and reads back the number the
        // operating system chose.
        int tcpPort = freePort();
        int webSocketPort = freePort();
        // The replacements expect the shipped file to contain port: 8081 for TCP and port: 8080
        // for WebSocket; if either text is missing, that port is left unchanged. edit runs after
        // the swap, so it sees the new port numbers.
        String config = Files.readString(Path.of("config.yaml"))
                .replace("port: 8081", "port: " + tcpPort)
                .replace("port: 8080", "port: " + webSocketPort);
        Files.writeString(dir.resolve("config.yaml"), edit.apply(config));
        // redirectErrorStream followed by redirectOutput sends stdout and stderr into one file,
        // server.out, which output() and the tests' log checks read.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "io.sydatra.payserver.server.Server")
                .directory(dir.toFile())
                .redirectErrorStream(true)
                .redirectOutput(dir.resolve("server.out").toFile())
                .start();
        P3Server server = new P3Server(dir, tcpPort, webSocketPort, process);
        // Readiness is polled every 200 ms for up to 60 seconds. The only sign of success is a
        // connect that succeeds, and try-with-resources closes that probe socket at once.
        long deadline = System.currentTimeMillis() + 60_000;
        while (true) {
            try (Socket ignored = new Socket("localhost", tcpPort)) {
                return server;
            } catch (IOException notYet) {
                // A dead process means the start failed, so the loop stops early instead of
                // waiting out the deadline, and the error message includes what the process
                // printed.
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    server.close();
                    throw new IllegalStateException("server did not start:\n" + server.output());
                }
                Thread.sleep(200);
            }
        }
    }

    public String output() throws IOException {
        return Files.readString(dir.resolve("server.out"));
    }

    public boolean isAlive() {
        return process.isAlive();
    }

    /** Runs {@code Server.main} in {@code dir} and waits for it to end (for a start that must fail). */
    public static String runToEnd(Path dir) throws Exception {
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "io.sydatra.payserver.server.Server")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // All output is read to end of stream before waitFor, so the process cannot block on a
        // full pipe. The bytes are decoded with the platform charset.
        String out = new String(process.getInputStream().readAllBytes());
        // The output is returned whether or not the process ended within the 60 seconds.
        process.waitFor(60, TimeUnit.SECONDS);
        return out;
    }

    public P3Client tcp() throws IOException {
        return P3Client.tcp(tcpPort);
    }

    public P3Client webSocket() throws Exception {
        return P3Client.webSocket(webSocketPort);
    }

    @Override
    public void close() throws InterruptedException {
        // destroy asks the process to end; if it has not exited after 10 seconds, destroyForcibly
        // kills it.
        process.destroy();
        if (!process.waitFor(10, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
