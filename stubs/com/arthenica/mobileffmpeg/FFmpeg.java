// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.FFmpeg (not served at the API this code calls):
// hands each command to the system ffmpeg (/usr/bin/ffmpeg) as a child process. Every log line goes to
// Config's log callback; cancel ends the process and the run then returns Config.RETURN_CODE_CANCEL.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    /** Id of the synchronous runs (execute); asynchronous runs get ids from 3001 on. */
    static final long DEFAULT_EXECUTION_ID = 0;
    /**
     * The real library runs ffmpeg inside the app process through its bundled native libraries;
     * this stub needs an ffmpeg binary at this path instead.
     */
    static final String BINARY = "/usr/bin/ffmpeg";

    private static final AtomicLong executionIdCounter = new AtomicLong(3000);
    private static final ExecutorService asyncExecutor = Executors.newCachedThreadPool();
    private static final Map<Long, Process> running = new HashMap<>();
    private static final Set<Long> cancelled = new HashSet<>();

    /** Runs the command on the calling thread and returns ffmpeg's return code. */
    public static int execute(String[] arguments) {
        return run(DEFAULT_EXECUTION_ID, arguments);
    }

    public static int execute(String command) {
        return execute(parseArguments(command));
    }

    /** Runs the command on a background thread; the callback gets the return code on the main thread. */
    public static long executeAsync(final String[] arguments, final ExecuteCallback executeCallback) {
        final long executionId = executionIdCounter.incrementAndGet();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final int returnCode = FFmpeg.run(executionId, arguments);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeCallback.apply(executionId, returnCode);
                    }
                });
            }
        });
        return executionId;
    }

    /** Cancels the synchronous run in progress, if any. */
    public static void cancel() {
        cancel(DEFAULT_EXECUTION_ID);
    }

    /** Cancels the run with this id if it is still going; otherwise does nothing. */
    public static void cancel(long executionId) {
        synchronized (running) {
            Process process = running.get(executionId);
            if (process != null) {
                cancelled.add(executionId);
                process.destroy();
            }
        }
    }

    /**
     * Splits a command line into arguments: spaces separate them, except inside single or double
     * quotes, which are removed. A quote preceded by a backslash is kept as a plain character.
     */
    public static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inSingle = false;
        boolean inDouble = false;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            boolean escaped = i > 0 && command.charAt(i - 1) == '\\';
            if (c == ' ' && !inSingle && !inDouble) {
                if (current.length() > 0) {
                    arguments.add(current.toString());
                    current.setLength(0);
                }
            } else if (c == '\'' && !escaped && !inDouble) {
                inSingle = !inSingle;
            } else if (c == '"' && !escaped && !inSingle) {
                inDouble = !inDouble;
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            arguments.add(current.toString());
        }
        return arguments.toArray(new String[0]);
    }

    static int run(long executionId, String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add(BINARY);
        // There is no terminal to answer ffmpeg's questions (e.g. "Overwrite?"), as in the library.
        command.add("-nostdin");
        for (String argument : arguments) {
            command.add(argument);
        }
        StringBuilder output = new StringBuilder();
        int returnCode;
        Process process;
        try {
            ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
            builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
            synchronized (running) {
                process = builder.start();
                running.put(executionId, process);
            }
        } catch (IOException e) {
            String line = "Cannot run " + BINARY + ": " + e.getMessage();
            output.append(line).append('\n');
            deliver(line);
            Config.setLastCommandOutput(output.toString());
            return 1;
        }
        try {
            // ffmpeg ends its progress lines with '\r' and the others with '\n': both end a line.
            Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '\n' || c == '\r') {
                    if (line.length() > 0) {
                        output.append(line).append('\n');
                        deliver(line.toString());
                        line.setLength(0);
                    }
                } else {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                output.append(line).append('\n');
                deliver(line.toString());
            }
        } catch (IOException e) {
            // The stream closes when the process is destroyed by cancel.
        }
        try {
            returnCode = process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            returnCode = Config.RETURN_CODE_CANCEL;
        }
        synchronized (running) {
            running.remove(executionId);
            if (cancelled.remove(executionId)) {
                returnCode = Config.RETURN_CODE_CANCEL;
            }
        }
        Config.setLastCommandOutput(output.toString());
        return returnCode;
    }

    private static void deliver(String text) {
        LogCallback callback = Config.logCallback;
        if (callback != null) {
            callback.apply(new LogMessage(text));
        }
    }
}
