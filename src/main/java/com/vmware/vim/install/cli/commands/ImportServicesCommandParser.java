/*
 * Turns the properties file named by the required -ip option into ServiceRegistrationForm objects
 * and hands them to an ImportServicesCommand built on the provider's Lookup Service. The
 * ServiceIDs property lists IDs separated by commas. For each ID the keys
 * ServiceRegistration.<ID>.type, .version, .ownerID, .description, .serviceName, .productID and
 * .Endpoints are read, and each endpoint URL leads to further keys for its certificate and
 * protocol. Only the type is mandatory, and every problem, including read failures, surfaces as
 * IllegalArgumentException.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.binding.lookup.ServiceEndpoint;
import com.vmware.vim.binding.lookup.ServiceRegistrationForm;
import com.vmware.vim.install.RegistrationServiceProvider;
import com.vmware.vim.install.cli.Commands;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImportServicesCommandParser extends CommandArgumentsParser {

   private static final Log _log = LogFactory
         .getLog(ImportServicesCommandParser.class);

   /**
    * Filled by parseAdditionalOptions and passed by reference to the command, so the forms present
    * when createCommand runs are the ones imported. Each parse appends to the existing contents.
    */
   protected List<ServiceRegistrationForm> _serviceInfoList = new ArrayList<ServiceRegistrationForm>();

   public ImportServicesCommandParser() {
      super(Commands.importServices);
   }

   @Override
   protected Command createCommand(
      RegistrationServiceProvider serviceProvider) {
      return new ImportServicesCommand(serviceProvider.getLookupService(),
            _serviceInfoList);
   }

   @Override
   protected void parseAdditionalOptions(CommandLine line) {

      String propertiesLocation = line.getOptionValue("ip");
      File propFile = new File(propertiesLocation);

      // The directory test comes first because exists() is also true for a directory.
      throwIfDirectory(propFile);
      if (!propFile.exists()) {
         throw new IllegalArgumentException("No properties files found");
      }
      Properties props = new Properties();
      try {
         FileInputStream propStream = new FileInputStream(propFile);
         try {
            props.load(propStream);
         } finally {
            // Closed in finally so the stream is released even when load throws.
            propStream.close();
         }
         String serviceIdsPropVal = props.getProperty("ServiceIDs");
         if (serviceIdsPropVal == null) {
            throw new IllegalArgumentException("No ServiceIDs property in " + propertiesLocation);
         }
         // IDs are not trimmed, so "a, b" yields the second ID " b" and keys such as
         // "ServiceRegistration. b.type".
         String[] serviceIds = serviceIdsPropVal.split(",");
         if (serviceIds != null && serviceIds.length > 0) {
            for (String serviceId : serviceIds) {
               // get service
               String svcPrefix = String.format("ServiceRegistration.%s",
                     serviceId);
               // get Type
               String svcTypePropName = String.format("%s.type", svcPrefix);
               // get version
               String svcVerPropName = String.format("%s.version", svcPrefix);
               // get ownerId
               String svcOwnerIdPropName = String.format("%s.ownerID",
                     svcPrefix);
               // get description
               String svcDescPropName = String.format("%s.description",
                     svcPrefix);
               // get service name
               String svcNamePropName = String
                     .format("%s.serviceName", svcPrefix);
               // get product id
               String svcProductIdPropName = String.format("%s.productID",
                     svcPrefix);
               // get the endpoint information
               String endpointsPropName = String.format("%s.Endpoints",
                     svcPrefix);

               String svcVersion = props.getProperty(svcVerPropName);
               String svcOwnerId = props.getProperty(svcOwnerIdPropName);
               String svcDesc = props.getProperty(svcDescPropName);
               String svcName = props.getProperty(svcNamePropName);
               String svcProductId = props.getProperty(svcProductIdPropName);
               String svcType = props.getProperty(svcTypePropName);
               String endpointsPropVal = props.getProperty(endpointsPropName);
               List<ServiceEndpoint> endpointList = new ArrayList<ServiceEndpoint>();
               if (endpointsPropVal != null) {
                  String[] endpoints = endpointsPropVal.split(",");
                  if (endpoints != null) {
                     for (String endpoint : endpoints) {
                        String formattedUrl = endpoint.replaceAll(
                           "(^\\[)|(\\]$)", "");
                        formattedUrl = formattedUrl.trim();
                        String endpointPrefix = String.format(
                           "%s.Endpoint.%s", svcPrefix, formattedUrl);
                        String endpointCertPropName = String.format(
                           "%s.sslCertificate", endpointPrefix);
                        String endpointProtocolPropName = String.format(
                           "%s.protocol", endpointPrefix);
                        // get basic endpoint information
                        String certBytes = props
                              .getProperty(endpointCertPropName);
                        // Missing certificate or protocol keys leave null in the endpoint rather
                        // than failing.
                        String protocol = props
                              .getProperty(endpointProtocolPropName);

                        URI endpointUrl = null;
                        try {
                           endpointUrl = new URI(formattedUrl);
                        } catch (URISyntaxException e) {
                           System.err.println("service endpoint is invalid:"
                                 + endpoint);
                           // An unparsable endpoint stops parsing of the whole file, and forms
                           // already added for earlier IDs remain in the list.
                           throw new IllegalArgumentException(String.format(
                              "An invalid endpoint URL [%s] was specified",
                              endpoint));
                        }
                        ServiceEndpoint endpointVal = new ServiceEndpoint();
                        System.out.println("endpointUrl is created:"
                              + endpointUrl);
                        endpointVal.setUrl(endpointUrl);

                        endpointVal.setProtocol(protocol);
                        endpointVal.setSslTrustAnchor(certBytes);
                        endpointList.add(endpointVal);
                     }
                  }
               }

               URI svcTypeURI = null;
               // The type is checked only after the endpoints are parsed, so a bad endpoint is
               // reported even when the type is also missing.
               if (svcType == null) {
                  throw new IllegalArgumentException(String.format(
                     "No type was specified for service [%s]", serviceId));
               }
               try {
                  svcTypeURI = new URI(svcType);
               } catch (URISyntaxException e) {
                  System.err.println("service type is invalid:" + svcType);
                  throw new IllegalArgumentException(String.format(
                     "An invalid endpoint URL [%s] was specified", svcType));
               }
               ServiceRegistrationForm form = new ServiceRegistrationForm();
               // Optional keys that are absent are passed through as null.
               form.setOwnerId(svcOwnerId);
               form.setDescription(svcDesc);
               form.setServiceName(svcName);
               form.setVersion(svcVersion);
               form.setProductId(svcProductId);
               form.setType(svcTypeURI);
               // The ID taken from ServiceIDs is kept as the legacy ID.
               form.setLegacyId(serviceId);
               // With no endpoints, the form's endpoint array is left unset rather than set to an
               // empty array.
               if (endpointList.size() > 0) {
                  form.setEndpoints(endpointList
                        .toArray(new ServiceEndpoint[endpointList.size()]));
               }

               _serviceInfoList.add(form);

            }
         }
      } catch (IOException ex) {
         // Read failures, including a file that cannot be opened after the existence check, are
         // reported as IllegalArgumentException with the IOException as cause.
         throw new IllegalArgumentException("Failed to open property file", ex);
      }
   }

   @Override
   protected Options createOptions() {
      Options options = super.createOptions();

      // Adds -ip/--import-properties, which takes a value and is marked required, on top of the
      // base options.
      Option propOption = new Option(
            "ip",
            "import-properties",
            true,
            "The file, containing the update information. All properties should be provided");
      propOption.setRequired(true);
      options.addOption(propOption);

      return options;
   }

   private final static void throwIfDirectory(File file) {
      if (file.isDirectory()) {
         throw new IllegalArgumentException(file.getAbsolutePath()
               + " is a directory. Please provide a filename");
      }
   }
}
