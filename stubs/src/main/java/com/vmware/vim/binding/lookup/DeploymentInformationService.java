// Stand-in for VMware's Lookup Service bindings: the deployment (HA backup) information of an LS node.
package com.vmware.vim.binding.lookup;

public interface DeploymentInformationService {

   /**
    * Returns the services this node holds, which is what an HA backup restores.
    */
   Service[] retrieveHaBackupConfiguration();
}
