/*
 * Removes one service registration from the lookup service by its id and turns the outcome into a
 * command-line ReturnCode. The constructor only stores the lookup service and the id. execute
 * makes a single unregisterService call, logs the result and maps each caught lookup fault to a
 * code, so callers get a code instead of these checked faults.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.binding.lookup.LookupService;
import com.vmware.vim.binding.lookup.fault.EntryNotFoundFault;
import com.vmware.vim.binding.lookup.fault.ServiceFault;
import com.vmware.vim.binding.lookup.fault.UnsupportedSiteFault;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.install.cli.ReturnCode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class UnregisterServiceCommand implements Command {

    private static final Log _log = LogFactory.getLog(UnregisterServiceCommand.class);
    private final LookupService _lookupService;
    private final String _serviceId;

    public UnregisterServiceCommand(final LookupService lookupService, final String serviceId) {
        _lookupService = lookupService;
        _serviceId = serviceId;
    }

    @Override
    public ReturnCode execute() {
        // Every path that reaches the return assigns code, so no starting value is needed. An
        // unchecked exception from the call is not caught and leaves execute.
        ReturnCode code;
        try {
            _lookupService.unregisterService(_serviceId);
            code = ReturnCode.Success;
            _log.info(String.format("Service with id \"%s\" is successfully unregistered", _serviceId));
        } catch (final UnsupportedSiteFault e) {
            _log.error(e.getMessage(), e);
            code = ReturnCode.UnregisterFailed;
        } catch (final EntryNotFoundFault e) {
            _log.error(e.getMessage(), e);
            code = ReturnCode.UnregisterFailed;
        } catch (final InvalidArgument e) {
            _log.error(e.getMessage(), e);
            code = ReturnCode.InvalidInput;
        } catch (final SecurityError e) {
            _log.error(e.getMessage(), e);
            code = ReturnCode.NotPrivileged;
        } catch (final ServiceFault e) {
            _log.error(e.getMessage(), e);
            code = ReturnCode.UnregisterFailed;
        }
        return code;
    }

}
