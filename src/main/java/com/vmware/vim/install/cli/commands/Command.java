package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.cli.ReturnCode;

/**
 * Unit of work built by a parser. execute reports its result only through the returned ReturnCode.
 */
public interface Command {
   /**
    * Executes the command.
    * 
    * @return the error code associated with the current execution
    */
   ReturnCode execute();
}
