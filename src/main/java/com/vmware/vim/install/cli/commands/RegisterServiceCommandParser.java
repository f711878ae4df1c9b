/*
 * Parses the options for registering services. One or more properties files are each turned into a
 * ServiceRegistrationForm, and createCommand builds one RegisterServiceCommand per form, all
 * sharing the same lookup service and service ID file, wrapped in a CompositeCommand.
 * parseAdditionalOptions stores the forms and the file name in fields, so it has to run before
 * createCommand.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.binding.lookup.ServiceRegistrationForm;
import com.vmware.vim.install.RegistrationServiceProvider;
import com.vmware.vim.install.cli.Commands;
import com.vmware.vim.install.cli.commands.util.ParserUtil;

import java.io.File;
import java.io.FileFilter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class RegisterServiceCommandParser extends CommandArgumentsParser {

   private static final Log _log = LogFactory.getLog(RegisterServiceCommandParser.class);

   /**
    * One form per properties file, in the order the files were listed.
    */
   private ServiceRegistrationForm[] _serviceInfo;

   private String _siFile;

   public RegisterServiceCommandParser() {
      super(Commands.registerService, CommandArgumentsParser.CERTS);
   }

   @Override
   protected void parseAdditionalOptions(CommandLine line) {
      String propertiesLocation = line.getOptionValue("ip");
      String dir = line.getOptionValue("dir");
      _siFile = line.getOptionValue("si");
      // Only an existing directory is rejected here; a missing file is accepted and is created
      // later when the first ID is appended.
      File siFile = new File(_siFile);
      if (siFile.isDirectory()) {
         throw new IllegalArgumentException(siFile.getAbsolutePath() + " is a directory. Please provide a filename");
      }
      File[] propFiles = null;
      // Without --dir, the ip value is a single file path. With --dir, it becomes a wildcard
      // pattern matched against file names in that directory. For example, --dir conf --ip
      // *.properties with conf holding a.properties and b.properties yields two files, hence two
      // forms and two commands.
      if (dir == null || dir.isEmpty()) {
         propFiles = new File[1];
         propFiles[0] = new File(propertiesLocation);
      } else {
         File folder = new File(dir);
         FileFilter fileFilter = new WildcardFileFilter(propertiesLocation);
         // listFiles returns null when the folder does not exist or is not a directory, and the
         // check below reports that the same way as having no matches.
         propFiles = folder.listFiles(fileFilter);
      }
      if (propFiles == null || propFiles.length == 0) {
         throw new IllegalArgumentException("No properties files found");
      }

      _serviceInfo = new ServiceRegistrationForm[propFiles.length];

      // The first file that fails to parse aborts parsing with an IllegalArgumentException
      // carrying its message, and later files are not read.
      for (int i = 0; i < propFiles.length; i++) {
         try {
            _serviceInfo[i] = ParserUtil.extractServiceFormFromFile(propFiles[i]);
         } catch (ConfigurationException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
         }
      }
   }

   @Override
   protected Options createOptions() {
      Options options = super.createOptions();
      final Option propOption = new Option("ip", "installation-properties", true,
         "The file, containing the registration information. In case when a folder is provided with the --dir option, only paths relative to that folder are accepted");
      propOption.setRequired(true);
      options.addOption(propOption);

      Option fileOption = new Option("si", "serviceId-file", true,
         "The file where the serviceId will be stored");
      fileOption.setRequired(true);
      options.addOption(fileOption);

      options.addOption("dir", "", true,
         "In case of multiple property files, the directory in which to search for the files");

      return options;
   }

   @Override
   protected Command createCommand(RegistrationServiceProvider serviceProvider) {
      // Each command gets the same ID file name and relies on append mode, so every registered ID
      // lands in that one file.
      RegisterServiceCommand[] commands = new RegisterServiceCommand[_serviceInfo.length];

      for (int i = 0; i < _serviceInfo.length; i++) {
         ServiceRegistrationForm serviceInfo = _serviceInfo[i];
         commands[i] = new RegisterServiceCommand(serviceProvider.getLookupService(), serviceInfo, _siFile);
      }

      return new CompositeCommand(commands);
   }
}
