/*
 * Runs RegTool and SsoLsCli in child JVMs and checks the usage text they print and the exit code
 * they end with. RegTool must list every Commands value, and it must exit with the invalid-command
 * code both with no arguments and with an unknown command. SsoLsCli given -h must list only the
 * CRUD commands, and it must reject checkVersion without trying to connect.
 */
package com.vmware.vim.install.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vmware.vim.install.ChildJvm;

import java.io.File;

import org.junit.Test;

/**
 * Job 1: the usage that each start prints, and its exit code.
 */
public class UsageTest {

   private static final int INVALID_COMMAND = 256 + ReturnCode.InvalidCommand.getValue();

   @Test
   public void regToolPrintsEveryCommand() throws Exception {
      ChildJvm run = new ChildJvm(new File("."), RegTool.class.getName());
      assertEquals(run._output, INVALID_COMMAND, run._exitCode);
      for (Commands command : Commands.values()) {
         // Matching the name together with a following space stops a name that is only the start
         // of a longer listed name from counting as listed.
         assertTrue(command.name(), run._output.contains(command.name() + " "));
      }
      assertEquals(INVALID_COMMAND, new ChildJvm(new File("."), RegTool.class.getName(), "noSuchCommand")._exitCode);
   }

   @Test
   public void ssoLsCliPrintsAndRunsOnlyTheServiceAndSolutionCommands() throws Exception {
      ChildJvm run = new ChildJvm(new File("."), SsoLsCli.class.getName(), "-h");
      assertEquals(run._output, INVALID_COMMAND, run._exitCode);
      for (Commands command : Commands.values()) {
         // This checks both ways: a CRUD command missing from the listing fails, and so does any
         // other command that appears in it.
         assertEquals(command.name(), command.isCrudCommand(), run._output.contains(command.name() + " "));
      }
      run = new ChildJvm(new File("."), SsoLsCli.class.getName(), Commands.checkVersion.name(), "-d",
            "https://localhost:1/lookupservice/sdk", "-vn", "5.5");
      assertEquals(INVALID_COMMAND, run._exitCode);
      // Port 1 on localhost has nothing listening, so this message would only appear if
      // checkVersion had actually been run instead of being rejected.
      assertFalse(run._output.contains("Return code is: ServiceNotResponding"));
   }
}
