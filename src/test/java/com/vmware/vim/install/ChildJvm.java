package com.vmware.vim.install;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a main class in a child JVM with the tests' class path.
 */
public final class ChildJvm {

   public final int _exitCode;
   public final String _output;

   public ChildJvm(File directory, String mainClass, String... args) throws Exception {
      List<String> command = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), mainClass));
      command.addAll(Arrays.asList(args));
      Process process = new ProcessBuilder(command).directory(directory).redirectErrorStream(true).start();
      process.getOutputStream().close();
      InputStream in = process.getInputStream();
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
         output.write(buffer, 0, n);
      }
      _exitCode = process.waitFor();
      _output = output.toString("UTF-8");
   }
}
