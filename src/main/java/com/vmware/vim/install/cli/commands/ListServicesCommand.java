/*
 * Lists every service that the Lookup Service reports for its own VI site. The first command-line
 * argument is parsed as the Lookup Service URL and a client is built through
 * RegistrationProviderImpl. The site name is then read and used as the search criterion, and each
 * result is logged as a multi-line block. Client, SSL, fault and URL-syntax failures are logged
 * and mapped to return codes, and arguments after the first are ignored.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.binding.lookup.LookupService;
import com.vmware.vim.binding.lookup.SearchCriteria;
import com.vmware.vim.binding.lookup.Service;
import com.vmware.vim.binding.lookup.ServiceEndpoint;
import com.vmware.vim.binding.lookup.fault.ServiceFault;
import com.vmware.vim.install.RegistrationProviderConfig;
import com.vmware.vim.install.cli.ReturnCode;
import com.vmware.vim.install.impl.RegistrationProviderImpl;
import com.vmware.vim.vmomi.client.common.UnexpectedStatusCodeException;
import com.vmware.vim.vmomi.client.exception.ClientException;
import com.vmware.vim.vmomi.client.exception.SslException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ListServicesCommand implements Command {

    private final Log log = LogFactory.getLog(ListServicesCommand.class);
    private static final String fileId = "$Id: //depot/vicore/vicore-2013/regtool/viregtool/src/main/java/com/vmware/vim/install/cli/commands/ListServicesCommand.java#1 $";

    private final String[] args;

    public ListServicesCommand(String[] cmdArgs) {
        log.debug("Initializing " + fileId);
        // A copy is kept so later changes to the caller's array do not affect this command.
        args = cmdArgs.clone();
    }

    private static String argumentsToString(String[] args) {
        if (null != args) {
            return Arrays.deepToString(args);
        }
        return "<empty>";
    }

    @Override
    public ReturnCode execute() {
        ReturnCode res = ReturnCode.InvalidCommand;

        log.debug("Executing " + this);

        try {
            log.trace("Parsing arguments : " + args);
            // A missing URL is answered with the usage message and InvalidInput, without any
            // network access.
            if (null == args || 0 == args.length) {
                printUsage();
                res = ReturnCode.InvalidInput;
            } else {
                // URL
                URI lsAddress = new URI(args[0]);
                log.trace("Creating RegistrationProviderConfiguration builder using address " + lsAddress);
                RegistrationProviderConfig.Builder builder = new RegistrationProviderConfig.Builder(lsAddress);

                log.trace("Building client to LookupService.");
                LookupService lookupService
                    = new RegistrationProviderImpl(builder.create()).getLookupService();

                log.trace("Getting LookupService VI site name.");
                String viSite = lookupService.getViSite();

                log.trace("Creating search criteria which would filter for VI site=" + viSite);
                // Only the site argument is set. The log line above describes this as filtering by
                // VI site.
                final SearchCriteria searchCriteria = new SearchCriteria(null, viSite, null);

                log.trace("Searching for " + searchCriteria);

                Service[] found = lookupService.find(searchCriteria);
                // A null result from find counts as zero services.
                int count = null != found ? found.length : 0;
                log.info("Found " + count + " services.");
                for (int i = 0; i < count; i++) {
                    // Services are numbered from 1 in the log.
                    log.info("\nService " + (i + 1) + "\n-----------\n" + asString(found[i]));
                }

                res = ReturnCode.Success;
            }
        } catch (UnexpectedStatusCodeException e) {
            log.error(e.getMessage());
            log.debug(e);
            res = ReturnCode.ServiceNotResponding;
        } catch (SslException e) {
            log.error(e.getMessage());
            log.debug("", e);
            res = ReturnCode.SslHandshakeFailed;
        } catch (ClientException e) {
            log.error("Service unreachable");
            log.debug("", e);
            res = ReturnCode.ServiceNotResponding;
        } catch (ServiceFault e) {
            log.error(e.getMessage());
            log.debug(e);
            res = ReturnCode.ServiceNotResponding;
        } catch (URISyntaxException e) {
            // Also prints the usage so the expected form follows the rejected arguments.
            log.error("Cannot convert first argument to URI. Invalid arguments:" + argumentsToString(args));
            printUsage();
            res = ReturnCode.InvalidInput;
        }

        return res;
    }

    private String asString(Service service) {
        StandardToStringStyle style = new StandardToStringStyle();
        style.setUseClassName(false);
        style.setUseIdentityHashCode(false);

        // Convert end-points
        String[] endpointStrings = new String[service.endpoints.length];
        for (int i = 0; i < endpointStrings.length; i++) {
            ServiceEndpoint endpoint = service.endpoints[i];
            endpointStrings[i] =
                new ToStringBuilder(endpoint, style)
                    .append("url", endpoint.getUrl())
                    .append("protocol", endpoint.getProtocol())
                    .toString();
        }
        style.setFieldSeparator(System.getProperty("line.separator"));
        style.setContentStart("");
        style.setContentEnd("");
        return new ToStringBuilder(service, style)
            .append("serviceId", service.getServiceId())
            .append("serviceName", service.getServiceName())
            .append("type", service.getType())
            .append("endpoints", endpointStrings)
            .append("version", service.getVersion())
            .append("description", service.getDescription())
            .append("ownerId", service.getOwnerId())
            .append("productId", service.getProductId())
            .append("viSite", service.getViSite())
            .toString();
    }

    private void printUsage() {
        log.error("This command requires one argument - the URL of the LookupService,"
                + " e.g. https://lookup:7444/lookupservice/sdk");
    }

    @Override
    public String toString() {
        // This text is what the debug line at the start of execute prints.
        return getClass().getSimpleName() + "@" + hashCode() + "[Arguments provided = " + argumentsToString(args) + " ]";
    }
}
