/*
 * Runs the Python stub server as a child process from the working directory, with stderr merged
 * into stdout so a single reader sees all of its output. start blocks until the start line appears
 * and returns the process; stop kills it and waits until it has exited.
 */
package com.quavatia.babara.appinfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Starts the app-info replacement server (stubs/appinfo-server) with its own catalog, and stops it. */
final class AppInfoServer {
    private AppInfoServer() {
    }

    /** Started once its start line is printed; while the port is taken (it exits), tries again. */
    static Process start() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            Process p = new ProcessBuilder("python3", "stubs/appinfo-server/server.py").redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            // If the output ends without the start line, the process has exited. The loop waits
            // for it and retries every 200 ms, failing once 30 seconds have passed.
            for (String line; (line = out.readLine()) != null; )
                if (line.startsWith("app-info server on"))
                    return p;
            p.waitFor();
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the app-info server did not start");
            Thread.sleep(200);
        }
    }

    static void stop(Process p) throws InterruptedException {
        p.destroy();
        p.waitFor();
    }
}
