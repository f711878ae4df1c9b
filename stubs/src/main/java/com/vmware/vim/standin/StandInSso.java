// Stand-in for the SSO server (STS and admin server): its principals, domains and tokens, in memory.
package com.vmware.vim.standin;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.AboutInfo;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.ExternalDomain;
import com.vmware.vim.sso.admin.ExternalDomainDetails;
import com.vmware.vim.sso.admin.Group;
import com.vmware.vim.sso.admin.PersonUser;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.PrincipalManagement;
import com.vmware.vim.sso.admin.PrincipalSelfManagement;
import com.vmware.vim.sso.admin.RoleManagement;
import com.vmware.vim.sso.admin.ServerConfigurator;
import com.vmware.vim.sso.admin.SolutionDetails;
import com.vmware.vim.sso.admin.SolutionUser;
import com.vmware.vim.sso.admin.client.InvalidCredentialsException;
import com.vmware.vim.sso.admin.exception.DuplicateDomainNameException;
import com.vmware.vim.sso.admin.exception.DuplicateSolutionCertificateException;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.PasswordPolicyViolationException;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.TimeSynchronizationException;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps users, passwords, groups and issued tokens in maps that last only as long as the process,
 * and resolves principals only from the settings and its own calls, never from a directory.
 */
final class StandInSso implements PrincipalManagement, PrincipalSelfManagement, PrincipalDiscovery,
      DomainManagement, RoleManagement, ServerConfigurator {

   private static final long MAX_CLOCK_SKEW_MS = 10 * 60 * 1000;

   /** The subject of the valid token that came with the call being served, or null. */
   private static final ThreadLocal<PrincipalId> CALLER = new ThreadLocal<PrincipalId>();

   private static final class User {
      private final String _name;
      private String _password;
      private Role _role;
      /** Set for a solution user, null for a person user. */
      private final X509Certificate _certificate;

      User(String name, String password, Role role, X509Certificate certificate) {
         _name = name;
         _password = password;
         _role = role;
         _certificate = certificate;
      }
   }

   private final String _version;
   private final String _systemDomain;
   private final String _localOsDomain;
   private final int _passwordMinLength;
   private final X509Certificate _signingCertificate;
   private final Map<String, User> _users = new LinkedHashMap<String, User>();
   private final Set<String> _groups = new HashSet<String>();
   private final Set<String> _localOsUsers = new HashSet<String>();
   private final List<ExternalDomain> _externalDomains = new ArrayList<ExternalDomain>();
   private final Map<String, SamlToken> _tokens = new HashMap<String, SamlToken>();

   StandInSso(Properties settings, X509Certificate signingCertificate) {
      _version = settings.getProperty("version");
      _systemDomain = settings.getProperty("systemDomain");
      _localOsDomain = settings.getProperty("localOsDomain");
      _passwordMinLength = Integer.parseInt(settings.getProperty("passwordMinLength", "1"));
      _signingCertificate = signingCertificate;
      for (String name : list(settings, "users")) {
         _users.put(key(name), new User(name, settings.getProperty("user." + name + ".password"),
               Role.valueOf(settings.getProperty("user." + name + ".role")), null));
      }
      for (String name : list(settings, "groups")) {
         _groups.add(key(name));
      }
      for (String name : list(settings, "localOsUsers")) {
         _localOsUsers.add(key(name));
      }
   }

   static void setCaller(PrincipalId caller) {
      CALLER.set(caller);
   }

   /**
    * @return the token's subject if this server issued the token and it has not expired, else null
    */
   PrincipalId check(SamlToken token) {
      // A token counts only if its id is in the issued-token map, with no signature checked, so
      // tokens from another instance or an earlier run are refused.
      SamlToken issued = token == null ? null : _tokens.get(token.getId());
      if (issued == null || issued.getExpirationTime().before(new Date())
            || systemUser(issued.getSubject()) == null) {
         return null;
      }
      return issued.getSubject();
   }

   boolean callerIsAdministrator() {
      User user = CALLER.get() == null ? null : systemUser(CALLER.get());
      return user != null && user._role == Role.Administrator;
   }

   // STS

   public SamlToken acquireToken(String username, String password, TokenSpec spec) {
      // Only users of the system domain can get a token; a name qualified with the local OS domain
      // or an external domain is refused as invalid credentials.
      String name = username;
      String domain = _systemDomain;
      if (username.contains("\\")) {
         domain = username.substring(0, username.indexOf('\\'));
         name = username.substring(username.indexOf('\\') + 1);
      } else if (username.contains("@")) {
         domain = username.substring(username.lastIndexOf('@') + 1);
         name = username.substring(0, username.lastIndexOf('@'));
      }
      User user = systemUser(new PrincipalId(name, domain));
      if (user == null || user._certificate != null || !user._password.equals(password)) {
         throw new TokenRequestRejectedException("Invalid credentials for " + username);
      }
      return issue(user, spec);
   }

   public SamlToken acquireTokenByCertificate(X509Certificate certificate, String timestamp,
                                              byte[] signature, TokenSpec spec) {
      try {
         Signature verifier = Signature.getInstance(SecurityTokenService.SIGNATURE_ALGORITHM);
         verifier.initVerify(certificate.getPublicKey());
         verifier.update(timestamp.getBytes(StandardCharsets.UTF_8));
         if (!verifier.verify(signature)) {
            throw new TokenRequestRejectedException("The signature does not match the certificate");
         }
      } catch (GeneralSecurityException e) {
         throw new TokenRequestRejectedException("Cannot verify the signature: " + e.getMessage());
      }
      if (Math.abs(System.currentTimeMillis() - Long.parseLong(timestamp)) > MAX_CLOCK_SKEW_MS) {
         throw new TimeSynchronizationException("The request time differs too much from the server's");
      }
      for (User user : _users.values()) {
         if (certificate.equals(user._certificate)) {
            return issue(user, spec);
         }
      }
      throw new TokenRequestRejectedException("No solution user has this certificate");
   }

   // Admin server: open to anonymous callers

   public void login() {
      if (CALLER.get() == null) {
         throw new InvalidCredentialsException("The token is unknown or has expired");
      }
   }

   public AboutInfo getAboutInfo() {
      return new AboutInfo(_version);
   }

   @Override
   public List<X509Certificate> getIssuersCertificates() {
      // The issuer certificate given out is the server's TLS certificate; no token here is
      // actually signed with it.
      return new ArrayList<X509Certificate>(Collections.singletonList(_signingCertificate));
   }

   @Override
   public void resetLocalPersonUserPassword(String userName, char[] currentPassword, char[] newPassword) {
      User user = _users.get(key(userName));
      if (user == null || user._certificate != null) {
         throw new InvalidPrincipalException("No person user " + userName);
      }
      if (!Arrays.equals(user._password.toCharArray(), currentPassword)) {
         throw new InvalidCredentialsException("Wrong password for " + userName);
      }
      if (newPassword.length < _passwordMinLength) {
         throw new PasswordPolicyViolationException("A password needs at least " + _passwordMinLength
               + " characters");
      }
      user._password = new String(newPassword);
   }

   @Override
   public String getSystemDomainName() {
      return _systemDomain;
   }

   // Admin server: any authenticated caller

   @Override
   public String getLocalOSDomainName() {
      caller();
      return _localOsDomain;
   }

   @Override
   public ExternalDomain findExternalDomain(String nameOrAlias) {
      caller();
      for (ExternalDomain domain : _externalDomains) {
         if (nameOrAlias.equalsIgnoreCase(domain.getName()) || nameOrAlias.equalsIgnoreCase(domain.getAlias())) {
            return domain;
         }
      }
      return null;
   }

   @Override
   public SolutionUser findSolutionUser(String userName) {
      caller();
      User user = _users.get(key(userName));
      return user == null || user._certificate == null ? null : new SolutionUser(id(user));
   }

   @Override
   public SolutionUser findSolutionUserByCertDN(String subjectDn) {
      caller();
      for (User user : _users.values()) {
         if (user._certificate != null
               && user._certificate.getSubjectX500Principal().getName().equalsIgnoreCase(subjectDn)) {
            return new SolutionUser(id(user));
         }
      }
      return null;
   }

   @Override
   public PersonUser findPersonUser(PrincipalId id) {
      caller();
      // Searches only the system domain and the local OS user names from the settings; a user of
      // an added external domain is never found.
      User user = systemUser(id);
      if (user != null && user._certificate == null) {
         return new PersonUser(id(user));
      }
      boolean localOsUser = id.getDomain().equalsIgnoreCase(_localOsDomain)
            && _localOsUsers.contains(key(id.getName()));
      return localOsUser ? new PersonUser(id) : null;
   }

   @Override
   public Group findGroup(PrincipalId id) {
      caller();
      // Groups are bare names in the system domain, with no members behind them.
      boolean found = id.getDomain().equalsIgnoreCase(_systemDomain) && _groups.contains(key(id.getName()));
      return found ? new Group(id) : null;
   }

   @Override
   public void deleteSolutionUser() {
      User user = systemUser(caller());
      if (user == null || user._certificate == null) {
         throw new InvalidPrincipalException("The caller is not a solution user");
      }
      _users.remove(key(user._name));
   }

   // Admin server: administrators only

   @Override
   public PrincipalId createLocalSolutionUser(String userName, SolutionDetails details) {
      requireAdministrator();
      if (_users.containsKey(key(userName)) || _groups.contains(key(userName))) {
         throw new InvalidPrincipalException("The name " + userName + " is already used");
      }
      for (User user : _users.values()) {
         if (details.getCertificate().equals(user._certificate)) {
            throw new DuplicateSolutionCertificateException("The certificate is already used by "
                  + user._name);
         }
      }
      User user = new User(userName, null, Role.RegularUser, details.getCertificate());
      _users.put(key(userName), user);
      return id(user);
   }

   @Override
   public void deleteLocalPrincipal(String principalName) {
      requireAdministrator();
      // Removes users only; a group name from the settings cannot be deleted here.
      if (_users.remove(key(principalName)) == null) {
         throw new InvalidPrincipalException("No user " + principalName);
      }
   }

   @Override
   public void setRole(PrincipalId principal, Role role) {
      requireAdministrator();
      User user = systemUser(principal);
      if (user == null) {
         throw new InvalidPrincipalException("No user " + principal);
      }
      user._role = role;
   }

   @Override
   public void addExternalDomain(ExternalDomain.Type type, String name, String alias,
                                 ExternalDomainDetails details,
                                 ExternalDomain.AuthenticationType authenticationType,
                                 AuthenticationCredentails credentials) {
      // The credentials are ignored and no directory is contacted, so
      // DirectoryServiceConnectionException cannot arise here.
      requireAdministrator();
      if (isDomainTaken(name) || (alias != null && isDomainTaken(alias))) {
         throw new DuplicateDomainNameException("The domain name or alias is already taken");
      }
      _externalDomains.add(new ExternalDomain(type, name, alias, details, authenticationType));
   }

   private boolean isDomainTaken(String name) {
      return name.equalsIgnoreCase(_systemDomain) || name.equalsIgnoreCase(_localOsDomain)
            || findExternalDomain(name) != null;
   }

   private SamlToken issue(User user, TokenSpec spec) {
      SamlToken token = new SamlToken(UUID.randomUUID().toString(), id(user),
            new Date(System.currentTimeMillis() + spec.getTokenLifetime() * 1000));
      _tokens.put(token.getId(), token);
      return token;
   }

   private PrincipalId caller() {
      PrincipalId caller = CALLER.get();
      if (caller == null) {
         throw new NotAuthenticatedException("The call needs a valid token");
      }
      return caller;
   }

   private void requireAdministrator() {
      caller();
      if (!callerIsAdministrator()) {
         throw new NoPermissionException("The caller is not an administrator");
      }
   }

   private User systemUser(PrincipalId id) {
      return id.getDomain().equalsIgnoreCase(_systemDomain) ? _users.get(key(id.getName())) : null;
   }

   private PrincipalId id(User user) {
      return new PrincipalId(user._name, _systemDomain);
   }

   private static String key(String name) {
      return name.toLowerCase(Locale.ENGLISH);
   }

   private static List<String> list(Properties settings, String name) {
      List<String> values = new ArrayList<String>();
      for (String value : settings.getProperty(name, "").split(",")) {
         if (!value.trim().isEmpty()) {
            values.add(value.trim());
         }
      }
      return values;
   }
}
