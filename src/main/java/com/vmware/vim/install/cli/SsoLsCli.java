/*
 * Runs RegTool.process with only CRUD commands allowed.
 */
package com.vmware.vim.install.cli;

public class SsoLsCli {

   public static void main(String[] args) {
      RegTool.process(args, false);
   }
}
