package com.vmware.vim.lookup.install;

/**
 * A step of the installation that can be executed and undone.
 */
public interface Command {

   void execute() throws Exception;

   void undo() throws Exception;
}
