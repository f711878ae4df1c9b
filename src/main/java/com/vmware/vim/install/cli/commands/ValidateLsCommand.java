/*
 * Checks that the current credentials may write to the lookup service by registering a throwaway
 * service and then unregistering it. The result depends only on the registration: once a service
 * id comes back, execute returns Success even if the cleanup unregister fails, which is logged as
 * a warning with the dummy id. A failed registration maps to NotPrivileged, ServiceNotResponding
 * or OperationFailed.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.binding.lookup.Service;
import com.vmware.vim.binding.lookup.ServiceEndpoint;
import com.vmware.vim.binding.lookup.ServiceRegistrationForm;
import com.vmware.vim.binding.lookup.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.install.RegistrationServiceProvider;
import com.vmware.vim.install.cli.ReturnCode;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ValidateLsCommand implements Command {

    private static final Log _log = LogFactory.getLog(ValidateLsCommand.class);
    private final RegistrationServiceProvider _serviceProvider;

    public ValidateLsCommand(final RegistrationServiceProvider serviceProvider) {
        _serviceProvider = serviceProvider;
    }

    @Override
    public ReturnCode execute() {
        ReturnCode code = ReturnCode.OperationFailed;
        // Stays null unless registration succeeds. Whether it is null decides both whether cleanup
        // runs and whether the code becomes Success.
        String serviceId = null;

        try {
            final Service service =
                    _serviceProvider.getLookupService().registerService(createDummyService());

            _log.info("Successfully created dummy service, we have sufficient privileges");
            serviceId = service.getServiceId();
        } catch (final SecurityError e) {
            _log.error(e.getMessage());
            _log.trace("", e);
            code = ReturnCode.NotPrivileged;
        } catch (final ServiceFault e) {
            _log.error(e.getMessage());
            _log.trace("", e);
            code = ReturnCode.ServiceNotResponding;
        } catch (final URISyntaxException e) {
            _log.error(e);
            code = ReturnCode.OperationFailed;
        } catch (final InvalidArgument e) {
            _log.error(e);
            code = ReturnCode.OperationFailed;
        }

        if (serviceId != null) {
            try {
                _serviceProvider.getLookupService().unregisterService(serviceId);
                _log.info("Successfully deleted dummy service, we have sufficient privileges");
            } catch (final Exception e) {
                _log.warn(String.format("The dummy service with service id '%s' didn't get unregistered. Cause: %s",
                        serviceId, e.getCause()));
                _log.trace("", e);
            }
            code = ReturnCode.Success;
        }
        return code;
    }

    /**
     * Builds the probe registration from fixed test values: one endpoint whose protocol is
     * unknown, and null for the third argument and the last two. Its description tells anyone who
     * sees it in the registry that cleanup did not happen.
     */
    private static final ServiceRegistrationForm createDummyService() throws URISyntaxException {
        return new ServiceRegistrationForm("test",
                new URI("urn:test:dummy"),
                null,
                "test service",
                "This is a dummy test service to check permissions on LookupService. "
                        + "If you see it, the validations script failed to delete it.",
                new ServiceEndpoint[] {
                        new ServiceEndpoint(null, new URI("test:address"),
                                ServiceEndpoint.EndpointProtocol.unknown.toString()) },
                null,
                null);

    }
}
