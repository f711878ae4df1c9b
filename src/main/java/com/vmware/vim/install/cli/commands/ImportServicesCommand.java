/*
 * Registers a list of service registration forms with the Lookup Service and skips the three SSO
 * service types. execute reads the VI site once and then registers the forms in list order. The
 * first InvalidArgument, SecurityError or ServiceFault stops the loop and is mapped to
 * InvalidInput, NotPrivileged or RegistrationFailed, and services registered before it stay
 * registered. A null or empty list succeeds without contacting the service.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.binding.lookup.LookupService;
import com.vmware.vim.binding.lookup.Service;
import com.vmware.vim.binding.lookup.ServiceRegistrationForm;
import com.vmware.vim.binding.lookup.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.install.cli.ReturnCode;
import com.vmware.vim.install.impl.Constants;

import java.net.URI;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImportServicesCommand implements Command {
   private final Log _log = LogFactory.getLog(ImportServicesCommand.class);
   private final LookupService _lookupService;
   private final List<ServiceRegistrationForm> _serviceInfoList;

   ImportServicesCommand(LookupService lookupService,
      List<ServiceRegistrationForm> serviceInfoList) {
      _lookupService = lookupService;
      _serviceInfoList = serviceInfoList;
   }

   @Override
   public ReturnCode execute() {
      ReturnCode code = ReturnCode.OperationFailed;

      if(_serviceInfoList == null || _serviceInfoList.isEmpty()) {
         code = ReturnCode.Success;
      } else {
         if (_log.isDebugEnabled()) {
            _log.debug(String.format("Importing %d services",
                  _serviceInfoList.size()));
         }
         try {
            // Read once before the loop, so a failure here means nothing has been registered yet.
            // registerServiceIfNeeded only asserts that the value is non-null.
            String viSite = _lookupService.getViSite();
            for (ServiceRegistrationForm form : _serviceInfoList) {
               registerServiceIfNeeded(viSite, form);
            }
            code = ReturnCode.Success;
         } catch (InvalidArgument e) {
            _log.error(e.getMessage(), e);
            code = ReturnCode.InvalidInput;
         } catch (SecurityError e) {
            _log.error(e.getMessage(), e);
            code = ReturnCode.NotPrivileged;
         } catch (ServiceFault e) {
            _log.error(e.getMessage(), e);
            code = ReturnCode.RegistrationFailed;
         }
      }

      return code;
   }

   /**
    * The non-null preconditions are checked by assertions only when assertions are enabled.
    * IllegalStateException is declared but not caught by execute, so it escapes the command.
    */
   private void registerServiceIfNeeded(String viSite,
      ServiceRegistrationForm form) throws ServiceFault, InvalidArgument, SecurityError,
      IllegalStateException {
      assert viSite != null;
      assert form != null;

      URI serviceType = form.getType();
      _log.info(String.format("Importing service of type %s", serviceType));

      if (isSsoService(serviceType)) {
         _log.info("SSO service, so skipping");
         return;
      }

      // The returned Service supplies the name and ID written to the log line below.
      Service service = _lookupService.registerService(form);

      _log.info(String.format(
            "Service with name '%s' was registered with ID: '%s'",
            service.getServiceName(), service.getServiceId()));
   }

   private boolean isSsoService(URI serviceType) {
      assert serviceType != null;

      // Uses exact URI equality against the three SSO type constants. Any other type is
      // registered.
      return serviceType.equals(Constants.SSO_ADMIN_TYPE)
            || serviceType.equals(Constants.SSO_GC_TYPE)
            || serviceType.equals(Constants.SSO_STS_TYPE);
   }
}
