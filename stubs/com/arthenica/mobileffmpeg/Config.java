// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.Config (not served at the API this code calls):
// return codes, the log callback, and the output of the last command run by FFmpeg.
package com.arthenica.mobileffmpeg;

public class Config {
    public static final String TAG = "mobile-ffmpeg";
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    static volatile LogCallback logCallback;
    private static volatile String lastCommandOutput = "";

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    /** The whole log (ffmpeg's stderr and stdout) of the last command that ended. */
    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    static void setLastCommandOutput(String output) {
        lastCommandOutput = output;
    }
}
