package com.vmware.vim.install.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vmware.vim.install.ChildJvm;
import com.vmware.vim.install.StandInTestBase;
import com.vmware.vim.install.cli.commands.CommandFactory;
import com.vmware.vim.install.cli.util.FileCertificateUtil;
import com.vmware.vim.standin.StandInServer;
import com.vmware.vim.standin.Transport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Jobs 8 to 18: the SSO commands, as RegTool joins them.
 */
public class SsoCommandsTest extends StandInTestBase {

   private File solutionForm(String name, Credentials credentials) throws Exception {
      return write(name + ".ini", "[solutionUser]", "name=" + name,
            "cert=" + credentials._certFile.getAbsolutePath(), "description=test solution");
   }

   private ReturnCode registerSolution(String name, Credentials credentials, String... extra) throws Exception {
      return CommandFactory.createRegisterSolutionCommand(
            admin(concat(new String[] { "-ip", solutionForm(name, credentials).getAbsolutePath() }, extra))).execute();
   }

   private ReturnCode validateUsername(String name, Credentials credentials) {
      return CommandFactory.createValidateUsernameCommand(admin("-su", name, "-sr",
            credentials._certFile.getAbsolutePath())).execute();
   }

   private String[] solution(Credentials credentials, String... extra) {
      return concat(new String[] { "-d", _ls, "-sc", credentials._certFile.getAbsolutePath(), "-sk",
            credentials._keyFile.getAbsolutePath() }, extra);
   }

   @Test
   public void validateSsoConnectionPassesOnlyForAnAdministrator() {
      assertEquals(ReturnCode.Success, CommandFactory.createValidateSsoCommand(admin()).execute());
      assertEquals(ReturnCode.NotPrivileged,
            CommandFactory.createValidateSsoCommand(args("reader", READER_PASSWORD)).execute());
   }

   @Test
   public void registerSolutionWithTheAdminRoleLetsTheSolutionRegisterServices() throws Exception {
      Credentials credentials = new Credentials("solution-admin");
      assertEquals(ReturnCode.Success, registerSolution("solution-admin", credentials, "-r", "admin"));
      assertEquals(ReturnCode.AlreadyRegistered, registerSolution("solution-admin", credentials));

      assertEquals(ReturnCode.Success, CommandFactory.createValidateLsCommand(solution(credentials)).execute());
   }

   @Test
   public void registerSolutionWithoutARoleLeavesARegularUser() throws Exception {
      Credentials credentials = new Credentials("solution-plain");
      assertEquals(ReturnCode.Success, registerSolution("solution-plain", credentials));
      assertEquals(ReturnCode.NotPrivileged,
            CommandFactory.createValidateLsCommand(solution(credentials)).execute());
   }

   @Test
   public void validateUsernameFindsTakenNamesAndSubjects() throws Exception {
      Credentials credentials = new Credentials("solution-taken");
      assertEquals(ReturnCode.Success, validateUsername("solution-taken", credentials));
      registerSolution("solution-taken", credentials);

      assertEquals(ReturnCode.AlreadyRegistered, validateUsername("solution-taken", credentials));
      assertEquals(ReturnCode.AlreadyRegistered, CommandFactory.createValidateUsernameCommand(
            admin("-su", "admin", "-dn", "CN=unused")).execute());
      assertEquals(ReturnCode.SubjectDnNotUnique, CommandFactory.createValidateUsernameCommand(
            admin("-su", "another-name", "-dn", credentials._certificate.getSubjectX500Principal().getName()))
            .execute());
   }

   @Test
   public void checkPrincipalExistsAcceptsEachNameForm() {
      assertEquals(ReturnCode.Success, checkPrincipal("System-Domain\\admin"));
      assertEquals(ReturnCode.Success, checkPrincipal("admin@System-Domain"));
      assertEquals(ReturnCode.Success, checkPrincipal("osuser"));
      assertEquals(ReturnCode.InvalidUser, checkPrincipal("nobody@System-Domain"));
      assertEquals(ReturnCode.Success, checkPrincipal("System-Domain\\LSAdministrators", "-g"));
   }

   @Test
   public void checkPrincipalExistsTellsAUserFromAGroup() {
      assertEquals(ReturnCode.IncorrectPrincipalType, checkPrincipal("System-Domain\\LSAdministrators"));
      assertEquals(ReturnCode.IncorrectPrincipalType, checkPrincipal("admin@System-Domain", "-g"));
   }

   private ReturnCode checkPrincipal(String principal, String... extra) {
      return CommandFactory.createCheckPrincipalExistsCommand(admin(concat(new String[] { "-P", principal },
            extra))).execute();
   }

   @Test
   public void assignUserRoleSetsTheRoleOfASystemUser() throws Exception {
      Credentials credentials = new Credentials("solution-role");
      registerSolution("solution-role", credentials);
      assertEquals(ReturnCode.Success, CommandFactory.createAssignUserRoleCommand(
            admin("-su", "solution-role", "-r", "admin")).execute());
      assertEquals(ReturnCode.Success, CommandFactory.createValidateLsCommand(solution(credentials)).execute());

      assertEquals(ReturnCode.InvalidUser, CommandFactory.createAssignUserRoleCommand(
            admin("-su", "ghost", "-r", "read")).execute());
      assertEquals(ReturnCode.InvalidInput, CommandFactory.createAssignUserRoleCommand(
            admin("-su", "solution-role", "-r", "owner")).execute());
   }

   @Test
   public void unregisterSolutionDeletesTheAuthenticatedSolution() throws Exception {
      Credentials credentials = new Credentials("solution-self");
      registerSolution("solution-self", credentials);
      assertEquals(ReturnCode.Success, CommandFactory.createUnregisterSolutionCommand(
            solution(credentials, "-su", "solution-self")).execute());
      assertEquals(ReturnCode.Success, validateUsername("solution-self", credentials));
   }

   @Test
   public void unregisterSolutionByAnAdministratorDeletesTheNamedSolution() throws Exception {
      Credentials credentials = new Credentials("solution-named");
      registerSolution("solution-named", credentials);
      String[] args = admin("-su", "solution-named");
      assertEquals(ReturnCode.Success, CommandFactory.createUnregisterSolutionCommand(args).execute());
      assertEquals(ReturnCode.Success, validateUsername("solution-named", credentials));
      assertEquals(ReturnCode.UnregisterFailed, CommandFactory.createUnregisterSolutionCommand(args).execute());
   }

   @Test
   public void storeSsoDataWritesTheLocationsAndCertificates() throws Exception {
      File folder = new File(_tmp.getRoot(), "sso");
      assertEquals(ReturnCode.Success,
            CommandFactory.createStoreSsoDataCommand(new String[] { "-d", _ls, "-f", folder.getPath() }).execute());
      List<String> locations = Files.readAllLines(new File(folder, "ssoLocations.txt").toPath(),
            StandardCharsets.UTF_8);
      String base = "https://localhost:" + _server.getPort();
      assertTrue(locations.toString(), locations.contains("sts=" + base + StandInServer.STS_PATH));
      assertTrue(locations.toString(), locations.contains("admin=" + base + StandInServer.ADMIN_PATH));
      assertTrue(locations.toString(), locations.contains("groupcheck=" + base + StandInServer.ADMIN_PATH));
      for (String name : new String[] { "sts", "admin", "groupcheck" }) {
         String path = new File(folder, name + ".crt").getPath();
         assertEquals(_server.getThumbprint(), Transport.thumbprint(FileCertificateUtil.loadCertificate(path)));
      }
   }

   @Test
   public void registerDomainAddsAnIdentitySourceOnce() {
      String[] args = admin("--domainType", "OpenLdap", "--domainName", "example.com", "--domainAlias", "EX",
            "--primaryUrl", "ldap://ldap.example.com", "--authnType", "password", "--authnUser", "cn=reader",
            "--authnPassword", "secret", "--baseDn", "dc=example,dc=com");
      assertEquals(ReturnCode.Success, CommandFactory.createRegisterDomainCommand(args).execute());
      assertEquals(ReturnCode.Success, checkDomain("--domain", "ex"));
      assertEquals(ReturnCode.AlreadyRegistered, CommandFactory.createRegisterDomainCommand(args).execute());
      assertEquals(ReturnCode.AlreadyRegistered, CommandFactory.createRegisterDomainCommand(admin("--domainType",
            "NIS", "--domainName", "System-Domain", "--primaryUrl", "nis://nis.example.com", "--authnType",
            "anonymous")).execute());
   }

   private ReturnCode checkDomain(String... extra) {
      return CommandFactory.createCheckDomainExistsCommand(admin(extra)).execute();
   }

   @Test
   public void checkDomainExistsFindsTheSystemAndLocalOsDomains() {
      assertEquals(ReturnCode.Success, checkDomain("--domain", "System-Domain", "--local-is"));
      assertEquals(ReturnCode.DomainNotFound, checkDomain("--domain", "unknown.example.com"));
      assertEquals(ReturnCode.InvalidInput, checkDomain());
   }

   @Test
   public void checkDomainExistsWithoutALocalOsDomain() throws Exception {
      StandInServer server = startServer(null);
      try {
         String ls = lsUrl(server);
         assertEquals(ReturnCode.NoLocalOS, CommandFactory.createCheckDomainExistsCommand(new String[] {
            "-d", ls, "-u", "admin", "-p", ADMIN_PASSWORD, "--local-is" }).execute());
         assertEquals(ReturnCode.NoDomain, CommandFactory.createCheckDomainExistsCommand(new String[] {
            "-d", ls, "-u", "admin", "-p", ADMIN_PASSWORD, "--local-is", "--domain", "unknown" }).execute());
      } finally {
         server.stop();
      }
   }

   @Test
   public void changePasswordChangesTheSystemUsersPassword() throws Exception {
      StandInServer server = startServer("localos");
      try {
         String ls = lsUrl(server);
         assertEquals(ReturnCode.Success, CommandFactory.createChangePasswordCommand(new String[] {
            "-d", ls, "admin@System-Domain", ADMIN_PASSWORD, "Changed!45" }).execute());
         assertEquals(ReturnCode.Success, CommandFactory.createValidateSsoCommand(new String[] {
            "-d", ls, "-u", "admin", "-p", "Changed!45" }).execute());

         assertEquals(ReturnCode.InvalidCredentials, CommandFactory.createChangePasswordCommand(new String[] {
            "-d", ls, "admin", ADMIN_PASSWORD, "Another!67" }).execute());
         assertEquals(ReturnCode.InvalidInput, CommandFactory.createChangePasswordCommand(new String[] {
            "-d", ls, "admin", "Changed!45", "short" }).execute());
         assertEquals(ReturnCode.InvalidUser, CommandFactory.createChangePasswordCommand(new String[] {
            "-d", ls, "ghost", "Changed!45", "Another!67" }).execute());

         ChildJvm noConsole = new ChildJvm(_tmp.getRoot(), RegTool.class.getName(), "changePassword", "-d", ls,
               "admin", "Changed!45");
         assertEquals(noConsole._output, 256 + ReturnCode.InvalidEnvironment.getValue(), noConsole._exitCode);
      } finally {
         server.stop();
      }
   }

   @Test
   public void checkVersionComparesTheSsoVersion() throws Exception {
      File certs = _tmp.newFolder("certs");
      assertEquals(ReturnCode.Success, CommandFactory.createCheckVersionCommand(new String[] {
         "-d", _ls, "-vn", "5.5", "-c", certs.getPath() }).execute());
      assertTrue(new File(certs, "ROOT_LS_SSL_CHAIN.crt").isFile());
      assertEquals(ReturnCode.VersionLower, CommandFactory.createCheckVersionCommand(new String[] {
         "-d", _ls, "-vn", "6.0" }).execute());
      assertEquals(ReturnCode.InvalidInput, CommandFactory.createCheckVersionCommand(new String[] {
         "-d", _ls, "-vn", "five" }).execute());
   }
}
