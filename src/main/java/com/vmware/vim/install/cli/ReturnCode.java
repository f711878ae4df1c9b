package com.vmware.vim.install.cli;

/**
 * Lists all possible return codes.
 */
public enum ReturnCode {
  /**
   * No errors occurred while executing the command
   */
  Success(0),
  /**
   * The SSL handshake with the SSO/LS server failed.
   */
  SslHandshakeFailed(1),
  /**
   * The SSO/LS server is not responding to service requests.
   */
  ServiceNotResponding(2),
  /**
   * The effective credentials specified are not sufficient to complete the operation.
   */
  InvalidCredentials(3),
  /**
   * The effective credentials corresponding to an authenticated user do not have privileges
   * to complete the operation.
   */
  NotPrivileged(4),
  /**
   * Storing of certificates failed.
   */
  CertificateStoringFailed(5),
  /**
   * Service registration failed.
   */
  RegistrationFailed(6),
  /**
   * SSO principal already exists in the central STS database.
   */
  AlreadyRegistered(7),
  /**
   * SSO principal deletion failed.
   */
  UnregisterFailed(8),
  /**
   * SSO user entered a nonexisting username.
   */
  InvalidUser(9),
  /**
   * SSO role assignment failed.
   */
  AssignRoleFailed(10),
  /**
   * SSO principal is of an incorrect type.
   */
  IncorrectPrincipalType(11),
  /**
   * The subject DN is not unique.
   */
  SubjectDnNotUnique(12),
  /**
   * Clock synchronization problem.
   */
  ClockSynchronizationProblem(13),
  /**
   * Updating of a service was not possible due to an error occurred.
   */
  UpdateFailed(14),
  /**
   * User can not be authenticated, as there is no local OS.
   */
  NoLocalOS(15),
  /**
   * Domain can not be found in registered identity sources.
   */
  DomainNotFound(16),
  /**
   * SSO system domain is not found.
   */
  NoDomain(17),
  /**
   * Requested service is not available or a fault thrown by
   * the server.
   */
  VmomiError(18),
  /**
   * Source version lower than target version.
   */
  VersionLower(19),
  /**
   * Handling an unknown exception type occurred during execution.
   */
  OperationFailed(100),
  /**
   * Invalid command entered.
   */
  InvalidCommand(-1),
  /**
   * Invalid parameters for the command.
   */
  InvalidInput(-2),
  /**
   * Invalid machine environment
   */
  InvalidEnvironment(-3);

  /**
   * Scripts see this as the process exit status, so the numbers must stay stable. On POSIX shells
   * the status is taken modulo 256: -1 shows as 255, -2 as 254 and -3 as 253.
   */
  private int _value;

  private ReturnCode(int value) {
    _value = value;
  }

  /**
   * RegTool passes this straight to System.exit.
   */
  public int getValue() {
    return _value;
  }
}
