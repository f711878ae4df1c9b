/*
 * Parses the arguments of the check-domain-exists command and builds a CheckDomainExistsCommand
 * from them. createOptions adds two long-only options to the common ones, and
 * parseAdditionalOptions stores their values in fields. createCommand passes those fields on, so
 * it relies on parseAdditionalOptions having run first.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.RegistrationServiceProvider;
import com.vmware.vim.install.cli.Commands;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class CheckDomainExistsCommandParser
        extends CommandArgumentsParser
{
    private static final String LOCAL_IS_ARG = "local-is";
    private static final String DOMAIN_ARG = "domain";
    
    private String _domainName;
    private boolean _checkLocalIs;
    
    public CheckDomainExistsCommandParser()
    {
        super(Commands.checkDomainExists);
    }
    
    @Override
    protected void parseAdditionalOptions(CommandLine line)
    {
        _domainName = line.getOptionValue(DOMAIN_ARG);
        _checkLocalIs = line.hasOption(LOCAL_IS_ARG);
        // Either option alone is enough; for example, --local-is by itself leaves the domain name
        // null. With neither option there is nothing to check.
        if (_domainName == null && !_checkLocalIs) {
            throw new IllegalArgumentException(String.format(
                    "At least one of the options '%s' and '%s' should be provided", DOMAIN_ARG,
                    LOCAL_IS_ARG));
        }
    }
    
    @Override
    protected Options createOptions()
    {
        Options options = super.createCommonOptions();
        
        // A null short name makes the option available only as --domain.
        Option option =
                new Option(null, DOMAIN_ARG, true,
                        "Domain name or alias which needs to be checked");
        options.addOption(option);
        
        options.addOption(null, LOCAL_IS_ARG, false,
                "To check whether local OS identity source exists");
        
        return options;
    }
    
    @Override
    protected Command createCommand(RegistrationServiceProvider serviceProvider)
    {
        return new CheckDomainExistsCommand(serviceProvider, _domainName, _checkLocalIs);
    }
}
