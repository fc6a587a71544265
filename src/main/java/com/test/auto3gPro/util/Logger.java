/*
 * Appends text messages to a log file in a folder under external storage. The folder is created
 * whenever the file is looked up, and clearFile deletes the same file that log writes to.
 */
package com.test.auto3gPro.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class Logger {

	public static final String APP_ID = "Auto 3G Pro";
	public static String logDir = "/Auto3GLog";
	public static String logFileName = "/devLogPro.txt";

    public static void log(String msg) {
        writeToFile(msg);

    }

    public static File getFile() {
        File exportDir = Environment.getExternalStorageDirectory();
        File ddLogged = new File(exportDir.getAbsolutePath()+logDir);
        // mkdirs runs on every lookup, so a removed folder comes back on the next call; its result
        // is ignored.
        ddLogged.mkdirs();
        File file = new File(ddLogged, logFileName);
        return file;
    }

    public static void clearFile() {
        File file = getFile();
        file.delete();
    }

    private static void writeToFile(String msg) {
        try {
		    PrintWriter pwriter = null;
			
					// Opens the file in append mode on each call, so each message becomes one new
					// line after the earlier ones and the file is closed again straight away.
					pwriter = new PrintWriter(new BufferedWriter(new FileWriter(getFile(), true), 8192));
					
					pwriter.println(msg);
                    pwriter.flush();
                    pwriter.close();
        } catch (Exception e) {
        	Log.i("batteria", "exc");
            e.printStackTrace();
        }
    }
	
}
