/*
 * Turns the update-service command line into an UpdateServiceCommand. parseAdditionalOptions reads
 * two required files: a service-id file that must hold exactly one id, and a properties file
 * parsed into a ServiceRegistrationForm. Both results are kept in fields. createCommand reads
 * those fields, so it must run after parsing; it combines the id and form with the lookup
 * service's site into a Service. createOptions declares the two file options.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.binding.lookup.Service;
import com.vmware.vim.binding.lookup.ServiceRegistrationForm;
import com.vmware.vim.binding.lookup.fault.ServiceFault;
import com.vmware.vim.install.RegistrationServiceProvider;
import com.vmware.vim.install.cli.Commands;
import com.vmware.vim.install.cli.ReturnCode;
import com.vmware.vim.install.cli.commands.util.ParserUtil;

import java.io.File;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateServiceCommandParser extends CommandArgumentsParser {

    private static final Log _log = LogFactory.getLog(UpdateServiceCommandParser.class);

    protected ServiceRegistrationForm _serviceInfo;
    protected String _serviceId;

    public UpdateServiceCommandParser() {
        super(Commands.updateService);
    }

    @Override
    protected void parseAdditionalOptions(final CommandLine line) {
        final String propertiesLocation = line.getOptionValue("ip");
        final String siFileStr = line.getOptionValue("si");

        final List<String> ids = ParserUtil.extractServiceIdsFromFile(siFileStr);
        // Zero ids or several ids are rejected. For example, a file with two ids fails with
        // "ServiceId file contains 2 serviceId entries, 1 is expected".
        if (ids.size() != 1) {
            throw new IllegalArgumentException(String.format(
                    "ServiceId file contains %s serviceId entries, 1 is expected", ids.size()));
        }

        _serviceId = ids.get(0);

        final File propFile = new File(propertiesLocation);
        // The directory check comes before the existence check because a directory also exists.
        // Without it a directory path would pass the exists test.
        throwIfDirectory(propFile);
        if (!propFile.exists()) {
            throw new IllegalArgumentException("No properties files found");
        }

        try {
            _serviceInfo = ParserUtil.extractServiceFormFromFile(propFile);
        } catch (final ConfigurationException e) {
            // Parse errors are rethrown as IllegalArgumentException, the same unchecked type this
            // method uses for its other bad-input cases.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    protected Command createCommand(final RegistrationServiceProvider serviceProvider) {
        final Service service;
        try {
            // The site is fetched from the lookup service when the command is created. If that
            // query fails, an error command returning ServiceNotResponding is built instead of the
            // update command.
            service = createServiceFromForm(_serviceId, _serviceInfo, serviceProvider.getLookupService().getViSite());
        } catch (final ServiceFault e) {
            return createErrorCommand(ReturnCode.ServiceNotResponding);
        }
        return new UpdateServiceCommand(serviceProvider.getLookupService(), service);
    }

    @Override
    protected Options createOptions() {
        final Options options = super.createOptions();

        Option option = new Option("ip", "installation-properties", true,
                "The file, containing the update information. All properties should be provided,");
        option.setRequired(true);
        options.addOption(option);

        option = new Option("si", "serviceId-file", true, "The file where the serviceId will be stored");
        option.setRequired(true);
        options.addOption(option);

        return options;
    }

    /**
     * The id comes from the id file and the site from the lookup service. Version, type, owner,
     * name, description, endpoints and product id are copied from the form.
     */
    private static Service createServiceFromForm(final String serviceId, final ServiceRegistrationForm form,
            final String viSite) throws ServiceFault {
        return new Service(serviceId, form.getVersion(), form.getType(), form.getOwnerId(), form.getServiceName(),
            form.getDescription(), form.getEndpoints(), viSite, form.getProductId());
    }

    private static final void throwIfDirectory(final File file) {
        if (file.isDirectory()) {
            throw new IllegalArgumentException(file.getAbsolutePath() + " is a directory. Please provide a filename");
        }

    }

}
