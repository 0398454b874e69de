// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.LogCallback (not served at the API this code calls):
// receives each line ffmpeg logs, on the thread that runs the command.
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
