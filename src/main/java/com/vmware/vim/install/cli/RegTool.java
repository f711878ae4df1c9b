/*
 * Runs the command-line tool: process writes the arguments to the debug log with passwords masked,
 * resolves the first argument to a Commands constant, builds the matching command through
 * CommandFactory from the remaining arguments, and runs it through execute, which turns exceptions
 * into ReturnCode values. Every path ends in System.exit with the chosen code, so process never
 * returns to its caller. When allowNonCrudCommands is false, only constants whose isCrudCommand is
 * true are accepted or listed in the usage text, and any other name is handled like an unknown
 * command.
 */
package com.vmware.vim.install.cli;

import com.vmware.vim.install.cli.commands.Command;
import com.vmware.vim.install.cli.commands.CommandFactory;
import com.vmware.vim.vmomi.client.exception.ClientException;
import com.vmware.vim.vmomi.client.exception.SslException;
import com.vmware.vim.vmomi.client.exception.VmomiProtocolException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Main entry point for the command line interaction.
 * Refers to all supported commands and all their possible parameters.
 */
public class RegTool {

  private static final Log _log = LogFactory.getLog(RegTool.class);
  private static final String fileId = "$Id: //depot/vicore/vicore-2013/regtool/viregtool/src/main/java/com/vmware/vim/install/cli/RegTool.java#3 $";

  /**
   * Entry point that allows every command, including the non-CRUD ones.
   */
  public static void main(String[] args) {
    process(args, true);
  }

  public static void process(String[] args, boolean allowNonCrudCommands) {
    ReturnCode code;

    // The argument echo is built only when debug logging is on.
    if (_log.isDebugEnabled()) {
      _log.debug(fileId);

      StringBuilder command = new StringBuilder("Executing command: ");
      for (int i = 0; i < args.length; i++) {
        String arg = args[i];
        // The value right after a -p or --password flag is replaced, so "registerSolution -p
        // secret" is logged as "registerSolution -p *****".
        if (i > 0 && ("-p".equals(args[i-1]) || "--password".equals(args[i-1]))) {
          arg = "*****";
        }

        command.append(arg).append(' ');
      }

      _log.debug(command.toString());
    }

    // Run the command
    if (args.length == 0 || (args.length == 1 && "-h".equals(args[0]))) {
      // No arguments or a lone -h prints the usage text and yields InvalidCommand.
      code = invalidCommand(allowNonCrudCommands);
    } else {
      Commands commandType = null;
      try {
        // valueOf is case-sensitive and throws IllegalArgumentException for unknown names, so the
        // catch below handles both unknown names and rejected non-CRUD ones.
        commandType = Commands.valueOf(args[0]);
        if (!allowNonCrudCommands && !commandType.isCrudCommand()) {
          // Simulate exception
          commandType = null;
          throw new IllegalArgumentException();
        }
      } catch (IllegalArgumentException e) {
        // This only logs; commandType stays null, so the dispatch below takes the usage branch.
        String cmd = args[0];
        logInvalidCommand(cmd);
      }

      try {
        // Drops the command name, so ["registerService","a","b"] gives ["a","b"]; args has at
        // least one element here, so the length is never negative.
        String[] cmdArgs = new String[args.length - 1];
        if (cmdArgs.length > 0) {
          System.arraycopy(args, 1, cmdArgs, 0, args.length - 1);
        }

        if (commandType != null) {
          // Each factory call runs before execute is entered, so an exception thrown while
          // building a command skips execute's mapping and reaches the Throwable catch below,
          // giving OperationFailed.
          switch (commandType) {
            case validateLsConnection:
              // LS commands
              code = execute(CommandFactory.createValidateLsCommand(cmdArgs));
              break;
            case registerService:
              code = execute(CommandFactory.createRegisterServiceCommand(cmdArgs));
              break;
            case unregisterService:
              code = execute(CommandFactory.createUnregisterServiceCommand(cmdArgs));
              break;
            case validateSsoConnection:
              // SSO commands
              code = execute(CommandFactory.createValidateSsoCommand(cmdArgs));
              break;
            case registerSolution:
              code = execute(CommandFactory.createRegisterSolutionCommand(cmdArgs));
              break;
            case unregisterSolution:
              code = execute(CommandFactory.createUnregisterSolutionCommand(cmdArgs));
              break;
            case validateUsername:
              code = execute(CommandFactory.createValidateUsernameCommand(cmdArgs));
              break;
            case checkPrincipalExists:
               code = execute(CommandFactory.createCheckPrincipalExistsCommand(cmdArgs));
               break;
            case assignUserRole:
              code = execute(CommandFactory.createAssignUserRoleCommand(cmdArgs));
              break;
            case storeSsoData:
               code = execute(CommandFactory.createStoreSsoDataCommand(cmdArgs));
               break;
            case registerDomain:
               code = execute(CommandFactory.createRegisterDomainCommand(cmdArgs));
               break;
            case updateService:
               code = execute(CommandFactory.createUpdateServiceCommand(cmdArgs));
               break;
            case checkDomainExists:
               code = execute(CommandFactory.createCheckDomainExistsCommand(cmdArgs));
               break;
            case listServices:
               code = execute(CommandFactory.createListServicesCommand(cmdArgs));
               break;
            case changePassword:
               code = execute(CommandFactory.createChangePasswordCommand(cmdArgs));
               break;
            case checkVersion:
              code = execute(CommandFactory.createCheckVersionCommand(cmdArgs));
              break;
            case importServices:
              code =  execute(CommandFactory.createImportServicesCommand(cmdArgs));
              break;
            default:
               code = invalidCommand(allowNonCrudCommands);
               break;
          }
        } else {
           code = invalidCommand(allowNonCrudCommands);
        }
      }
      catch (Throwable e) {
        // Last-resort catch, so every failure still ends in an exit code; the message goes to the
        // error level and the stack trace only to debug.
        _log.error("Unhandled exception tries to escape: " + e.getMessage());
        _log.debug("", e);
        code = ReturnCode.OperationFailed;
      }
    }

    _log.info("Return code is: " + code);
    // Ends the JVM with the numeric code, so InvalidInput exits with -2.
    System.exit(code.getValue());
  }

  public static void logInvalidCommand(String cmd) {
    _log.error(cmd + " is not a valid command");
  }

  /**
   * The catch clauses are tried top to bottom, so the first matching type decides the code and any
   * type not listed becomes OperationFailed.
   */
  private static ReturnCode execute(Command command) {
    try {
      return command.execute();
    } catch (IllegalArgumentException e) {
      _log.error(e.getMessage());
      _log.debug("", e);
      return ReturnCode.InvalidInput;
    } catch (IllegalStateException e) {
      _log.error(e.getMessage());
      _log.debug("", e);
      return ReturnCode.InvalidEnvironment;
    } catch (SslException e) {
      _log.error(e.getMessage());
      _log.debug("", e);
      return ReturnCode.SslHandshakeFailed;
    } catch (VmomiProtocolException e) {
      _log.error(e.getMessage());
      _log.debug("", e);
      return ReturnCode.VmomiError;
    } catch (ClientException e) {
      _log.error(e.getMessage());
      _log.debug("", e);
      return ReturnCode.ServiceNotResponding;
    } catch (Throwable t) {
      _log.error(t.getMessage());
      _log.debug("", t);
      return ReturnCode.OperationFailed;
    }
  }

  /**
   * Lists usage with the same command filter and returns InvalidCommand (-1).
   */
  private static ReturnCode invalidCommand(boolean allowAllCommands) {
    printUsage(allowAllCommands);
    return ReturnCode.InvalidCommand;
  }

  private static void printUsage(boolean allowAllCommands) {
    _log.info("Usage: [COMMAND] [params]");

    _log.info("Supported commands: \n");

    // Continuation lines of multi-line help text start on a new line indented 30 spaces, lining
    // them up with the column that %-30s opens after the command name; help "first\nsecond" prints
    // "second" under "first".
    String fill = "\n" + StringUtils.repeat(" ", 30);

    for (Commands command: Commands.values()) {
      if (allowAllCommands || command.isCrudCommand()) {
        String help = StringUtils.join(StringUtils.split(command.getValue(), "\n"), fill);
        _log.info(String.format("%-30s%-50s%n", command.name(), help));
      }
    }
  }

}
