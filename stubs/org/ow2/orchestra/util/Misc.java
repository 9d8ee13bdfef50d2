/*
 * Stand-in for the process engine's utility class (the engine can't be had): logging, stack
 * traces and files.
 */
package org.ow2.orchestra.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Misc {

  private Misc() {
  }

  /**
   * Logs the message when the logger logs that level.
   */
  public static void fastDynamicLog(final Logger logger, final Level level, final String message) {
    if (logger.isLoggable(level)) {
      logger.log(level, message);
    }
  }

  /**
   * The stack trace of the throwable, as printed.
   */
  public static String getStackTraceFrom(final Throwable t) {
    StringWriter writer = new StringWriter();
    t.printStackTrace(new PrintWriter(writer, true));
    return writer.toString();
  }

  /**
   * Writes the bytes to the file, creating its parent directories.
   */
  public static void write(final byte[] content, final File file) throws IOException {
    File parent = file.getParentFile();
    if (parent != null) {
      parent.mkdirs();
    }
    Files.write(file.toPath(), content);
  }

  /**
   * Deletes the directory with all it holds.
   */
  public static void deleteDir(final File dir) {
    File[] children = dir.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteDir(child);
      }
    }
    dir.delete();
  }
}
