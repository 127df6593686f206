package com.mivinor.mynpc;

import host.Host;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;

/**
 * One host a test class: the game keeps its state in statics, so Maven forks a JVM per class. A
 * class writes what its game folder needs under {@link #gameDir}, then calls {@link #start()}.
 */
abstract class HostTestBase {
    @TempDir
    static Path gameDir;
    static Host host;

    static Host start() {
        host = Host.start(gameDir);
        return host;
    }

    /** Runs the host commands in order and returns all they printed. */
    static String exec(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(host.exec(line));
        }
        return out.toString();
    }
}
