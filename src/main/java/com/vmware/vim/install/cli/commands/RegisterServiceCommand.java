/*
 * Registers one service with the lookup service, then appends the returned service ID as a new
 * line to a file. Each known failure is translated into a ReturnCode instead of escaping. Several
 * instances can share one file, since it is opened in append mode and each ID gets its own line.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.binding.lookup.LookupService;
import com.vmware.vim.binding.lookup.Service;
import com.vmware.vim.binding.lookup.ServiceRegistrationForm;
import com.vmware.vim.binding.lookup.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.install.cli.ReturnCode;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class RegisterServiceCommand implements Command {

   private final Log _log = LogFactory.getLog(RegisterServiceCommand.class);
   private final LookupService _lookupService;
   private final ServiceRegistrationForm _service;
   private final String _siFile;

   public RegisterServiceCommand(LookupService lookupService, ServiceRegistrationForm service, String siFile) {
      _lookupService = lookupService;
      _service = service;
      _siFile = siFile;
   }

   @Override
   public ReturnCode execute() {
      PrintWriter writer = null;
      ReturnCode code;
      try {
         // Registration happens before the file is opened, so when the file cannot be opened the
         // service stays registered and the result is InvalidInput.
         Service service = _lookupService.registerService(_service);
         _log.info(String.format("Service with name '%s' was registered with ID: '%s'",
            service.getServiceName(), service.getServiceId()));

         // The true argument opens the file in append mode, so IDs from earlier runs or sibling
         // commands are kept; the file is created if it is missing.
         writer = new PrintWriter(new FileOutputStream(_siFile, true));
         _log.info("Appending serviceId to file");
         writer.println(service.getServiceId());
         // PrintWriter records I/O errors instead of throwing them, so checkError is the only way
         // a failed write turns into OperationFailed.
         if (writer.checkError()) {
            _log.error("Failed to write the serviceId to " + _siFile);
            code = ReturnCode.OperationFailed;
         } else {
            code = ReturnCode.Success;
         }
      } catch (InvalidArgument e) {
         // Lookup faults map to codes as follows: bad arguments give InvalidInput, security errors
         // give NotPrivileged, and other service faults give RegistrationFailed.
         _log.error(e.getMessage(), e);
         code = ReturnCode.InvalidInput;
      } catch (SecurityError e) {
         _log.error(e.getMessage(), e);
         code = ReturnCode.NotPrivileged;
      } catch (ServiceFault e) {
         _log.error(e.getMessage(), e);
         code = ReturnCode.RegistrationFailed;
      } catch (FileNotFoundException e) {
         // File problems log only the message at error level; the stack trace goes to trace level.
         _log.error(e.getMessage());
         _log.trace("", e);
         code = ReturnCode.InvalidInput;
      } finally {
         // Closing in finally releases the file on every path; the null check covers paths where
         // registration threw before any writer was created.
         if (writer != null) {
            writer.close();
         }
      }
      return code;
   }
}
