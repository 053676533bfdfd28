/*
 * Resolves the name of the current process and caches it in a static field. From API 28 it asks
 * Application.getProcessName. Before that it reads the first line of /proc/<pid>/cmdline, relaxing
 * StrictMode disk-read checks only while the file is opened.
 */
package app.util2;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;

import com.google.common.base.Preconditions;
import com.google.common.io.Closeables;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessUtils {
   /**
    * Fetched once from myPid and reused, with zero meaning not yet fetched.
    */
   private static int cachedPid;
   private static String processName;

   public static String getProcessName() {
      // A null from the cmdline path is stored as null, so each later call tries again.
      if (processName == null) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
         } else {
            int pid = cachedPid;
            if (pid == 0) {
               pid = android.os.Process.myPid();
               cachedPid = pid;
            }

            String name = null;
            if (pid > 0) {
               BufferedReader reader = null;
               try {
                  String path = "/proc/" + pid + "/cmdline";
                  StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();

                  try {
                     reader = new BufferedReader(new FileReader(path));
                  } finally {
                     // Restores the previous policy even if opening fails. readLine below runs
                     // after the policy is restored.
                     StrictMode.setThreadPolicy(policy);
                  }

                  String line = reader.readLine();
                  // An empty file makes readLine return null, and checkNotNull then throws
                  // NullPointerException. That is not an IOException, so it reaches the caller
                  // after the reader is closed.
                  Preconditions.checkNotNull(line);
                  // trim strips every leading and trailing character at or below space, which
                  // includes NUL.
                  name = line.trim();
               } catch (IOException e) {
                  // An unreadable cmdline leaves the name null.
               } finally {
                  // Closeables.closeQuietly accepts the null reader left when opening failed.
                  Closeables.closeQuietly(reader);
               }
            }

            processName = name;
         }
      }

      return processName;
   }
}
