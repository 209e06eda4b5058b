package sita;

import java.io.FileOutputStream;

public class Logger {
  /**
   * Add the given text message to the log file.
   *
   * @param msg  the message
   */
  public static void writeLog(String msg) {
    // Appends to log.txt in the working directory, and any failure is caught so that logging never
    // throws.
    try (FileOutputStream fos = new FileOutputStream("log.txt", true)) {
      fos.write(Utils.now().getBytes());
      fos.write('\n');
      fos.write(msg.getBytes());
      fos.write('\n');
      fos.write('\n');
    } catch (Exception ex) {
    }
  }

  /**
   * Add the given error to the log file.
   *
   * @param ex  the error
   * @return the message of the error
   */
  public static String writeLog(Throwable ex) {
    // Keeps only frames whose class name starts with "sita", and marks native frames with '*'.
    StringBuilder sb = new StringBuilder();
    sb.append(String.format("%s\n", ex.getMessage()));
    StackTraceElement[] stack = ex.getStackTrace();
    for (StackTraceElement ste : stack) {
      if (ste.getClassName().startsWith("sita")) {
        sb.append(String.format("%s%s\n", ste.isNativeMethod() ? "*" : " ", ste.toString()));
      }
    }
    String msg = sb.toString();
    writeLog(msg);
    return ex.getMessage();
  }
}
