// Small stand-in, written for this project, for the org.sanskritlibrary library, which cannot
// be had here. It holds only the members the project calls.
package org.sanskritlibrary;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * UTF-8 file reading and writing.
 */
public class IOAssistance {
  /**
   * Returns the whole content of the file. The array argument is not used by this stand-in.
   */
  public static String readEntireFile(String filename, String[] unused) throws IOException {
    return new String(Files.readAllBytes(Paths.get(filename)), StandardCharsets.UTF_8);
  }

  /**
   * Opens the file for writing, replacing what it held.
   */
  public static BufferedWriter openWriter(String filename) throws IOException {
    return Files.newBufferedWriter(Paths.get(filename), StandardCharsets.UTF_8);
  }

  /**
   * Opens the file for writing, replacing what it held, without a buffer.
   */
  public static FileWriter openUncachedWriter(String filename) throws IOException {
    return new FileWriter(filename, StandardCharsets.UTF_8);
  }

  /**
   * Appends the text to the file, creating the file when it is missing.
   */
  public static void append(String filename, String text) throws IOException {
    Files.write(Paths.get(filename), text.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
  }
}
