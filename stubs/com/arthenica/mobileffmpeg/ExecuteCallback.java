// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.ExecuteCallback (not served at the API this code calls):
// told the execution id and the return code once an asynchronous run ends, on the main thread.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
