/*
 * Runs a fixed sequence of commands as a single command and reports the first failure.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.cli.ReturnCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CompositeCommand implements Command {

   private final List<Command> _commands;
   
   public CompositeCommand(Command... commands) {
      if (commands == null) {
         throw new IllegalArgumentException("Provided parameter cannot be null");
      }
      
      this._commands = Collections.unmodifiableList(Arrays.asList(commands));
   }
   
   @Override
   public ReturnCode execute() {
      ReturnCode returnCode = ReturnCode.Success;
      // Executes in array order, stops at the first code other than Success and returns it. If
      // every step succeeds, or the list is empty, the result is Success.
      for (Command command : this._commands) {
         returnCode = command.execute();
         if (returnCode != ReturnCode.Success) {
            break;
         }
      }
      
      return returnCode;
   }

}
