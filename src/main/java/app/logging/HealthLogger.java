/*
 * Prefixes tags with "Health_" and writes to the Android log; a null tag or message skips logging
 * and returns -1.
 */
package app.logging;

import android.util.Log;

public class HealthLogger {
    public static int logError(String tag, String msg){
        if((tag==null)||(msg==null)) return -1;
        tag = "Health_"+tag;
        return Log.e(tag,msg);
    }
    public static int logInfo(String tag, String msg){
        if((tag==null)||(msg==null)) return -1;
        tag = "Health_"+tag;
        return Log.i(tag,msg);
    }
}
