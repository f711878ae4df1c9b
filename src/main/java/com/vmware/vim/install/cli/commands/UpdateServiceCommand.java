/*
 * Pushes a changed Service definition to the lookup service and maps the outcome to a ReturnCode.
 * The package-private constructor takes the lookup service and a fully built Service, as
 * UpdateServiceCommandParser supplies. execute makes one updateService call and logs the service
 * name and id on success.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.binding.lookup.LookupService;
import com.vmware.vim.binding.lookup.Service;
import com.vmware.vim.binding.lookup.fault.EntryNotFoundFault;
import com.vmware.vim.binding.lookup.fault.ServiceFault;
import com.vmware.vim.binding.lookup.fault.UnsupportedSiteFault;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.install.cli.ReturnCode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class UpdateServiceCommand implements Command {

    private final Log _log = LogFactory.getLog(RegisterServiceCommand.class);
    private final LookupService _lookupService;
    private final Service _service;

    UpdateServiceCommand(final LookupService lookupService, final Service service) {
        _lookupService = lookupService;
        _service = service;
    }

    @Override
    public ReturnCode execute() {
        // Every path that reaches the return assigns a code, so execute does not return this null.
        ReturnCode code = null;
        try {
            _lookupService.updateService(_service);
            _log.info(String.format("Service with name '%s' and ID '%s' was updated.", _service.getServiceName(),
                    _service.getServiceId()));

            code = ReturnCode.Success;
        } catch (final InvalidArgument e) {
            _log.error(e.getMessage(), e);
            code = ReturnCode.InvalidInput;
        } catch (final SecurityError e) {
            _log.error(e.getMessage(), e);
            code = ReturnCode.NotPrivileged;
        } catch (final EntryNotFoundFault e) {
            // A missing entry and an unsupported site log only the message at error level and the
            // whole exception at debug. Both report UpdateFailed, as does any remaining
            // ServiceFault.
            _log.error(e.getMessage());
            _log.debug(e);
            code = ReturnCode.UpdateFailed;
        } catch (final UnsupportedSiteFault e) {
            _log.error(e.getMessage());
            _log.debug(e);
            code = ReturnCode.UpdateFailed;
        } catch (final ServiceFault e) {
            _log.error(e.getMessage(), e);
            code = ReturnCode.UpdateFailed;
        }

        return code;
    }
}
