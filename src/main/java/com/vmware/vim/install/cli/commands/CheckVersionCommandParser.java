/*
 * Parser for the checkVersion command. It adds a required -vn option and turns its value into a
 * BigDecimal in parseAdditionalOptions. It then hands that number, with the connected provider, to
 * a CheckVersionCommand.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.RegistrationServiceProvider;
import com.vmware.vim.install.cli.Commands;

import java.math.BigDecimal;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CheckVersionCommandParser extends CommandArgumentsParser {
   private static final Log _log = LogFactory.getLog(CheckVersionCommandParser.class);
   
   private BigDecimal _version;
   
   public CheckVersionCommandParser() {
      // NO_AUTH drops every credential option, so the provider connects with only the address and
      // thumbprint. CERTS adds -c and -o, so passing -c also appends an LS certificate download
      // after the version check.
      super(Commands.checkVersion, CommandArgumentsParser.NO_AUTH | CommandArgumentsParser.CERTS);
   }

   @Override
   protected void parseAdditionalOptions(CommandLine cmd) {
      try {
         
         //test if the provided string is a valid number
         this._version = new BigDecimal(cmd.getOptionValue("vn"));
      } catch (NumberFormatException e) {
         //log the exception just in case and throw Argument exception
         _log.error("The provided version string is not a valid number");
         if (_log.isDebugEnabled()) {
            _log.debug("", e);
         }
         // NumberFormatException is already an IllegalArgumentException, and rethrowing keeps the
         // cause so that parseCommand maps it to InvalidInput. For example, -vn 6.0 parses, while
         // -vn six fails before any connection is opened.
         throw new IllegalArgumentException(e.getMessage(), e);
      }
   }
   
   @Override
   protected Options createOptions() {
      Options options = super.createOptions();
      Option vnOption = new Option("vn", "version-number", true, "The version number of the currently running client");
      vnOption.setRequired(true);
      options.addOption(vnOption);
      return options;
   }

   @Override
   protected Command createCommand(RegistrationServiceProvider regProvider) {
      return new CheckVersionCommand(regProvider, this._version);
   }

}
