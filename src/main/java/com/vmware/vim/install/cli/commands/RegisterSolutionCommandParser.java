/*
 * Parses options for registering a solution user. A required properties file becomes a
 * SolutionRegistrationForm, and an optional role word is translated into a role name.
 * createCommand always builds the registration command and, only when a role was given, pairs it
 * with an AssignUserRoleCommand for the same username inside a CompositeCommand.
 * parseAdditionalOptions sets both fields, so it must run before createCommand.
 */
package com.vmware.vim.install.cli.commands;

import com.vmware.vim.install.RegistrationServiceProvider;
import com.vmware.vim.install.cli.Commands;
import com.vmware.vim.install.cli.commands.util.ParserUtil;
import com.vmware.vim.sso.admin.RoleManagement;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class RegisterSolutionCommandParser extends CommandArgumentsParser {

    private static final Log _log = LogFactory.getLog(RegisterSolutionCommandParser.class);
    private SolutionRegistrationForm _solutionInfo;
    // ALLOWED ADMIN ROLE VALUES: RegularUser, Administrator
    private String _role = null;

    public RegisterSolutionCommandParser() {
        super(Commands.registerSolution, CommandArgumentsParser.CERTS);
    }

    @Override
    protected void parseAdditionalOptions(CommandLine line) {
        String propertiesLocation = line.getOptionValue("ip");
        try {
            // Configuration errors from reading the file are rethrown as IllegalArgumentException
            // with the same message and the original as cause.
            _solutionInfo = ParserUtil.extractSolutionRegistrationForm(propertiesLocation);
        } catch (ConfigurationException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }

        String role = line.getOptionValue('r');
        // Transform role into valid Role
        if ("read".equals(role)) {
            role = RoleManagement.Role.RegularUser.name();
        } else if ("admin".equals(role)) {
            role = RoleManagement.Role.Administrator.name();
        } else if (role == null || role.isEmpty()) {
            role = null;
        } else {
            throw new IllegalArgumentException("Incorrect admin role");
        }

        _role = role;
    }

    @Override
    protected Options createOptions() {
        Options options = super.createOptions();
        final Option propOption = new Option("ip", "install-props", true,
                "Location of the file, containing the registration information");
        propOption.setRequired(true);
        options.addOption(propOption);

        options.addOption("r", "role", true,
                "Role to be assigned to the newly created user. One of \"read\" or \"admin\"");
        return options;
    }

    @Override
    protected Command createCommand(RegistrationServiceProvider serviceProvider) {
        Command cmd = new RegisterSolutionCommand(serviceProvider.getAdminService().getPrincipalManagement(),
                _solutionInfo);
        // Registration is passed as the first command and role assignment as the second; with no
        // role, only the registration command is returned.
        if (_role != null) {
            cmd = new CompositeCommand(cmd, new AssignUserRoleCommand(serviceProvider.getAdminService()
                    .getDomainManagement(), serviceProvider.getAdminService().getRoleManagement(), _role,
                    _solutionInfo.getUsername()));
        }
        return cmd;
    }

}
