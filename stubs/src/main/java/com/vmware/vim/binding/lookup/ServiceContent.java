// Stand-in for VMware's Lookup Service bindings: the references that ServiceInstance hands out.
package com.vmware.vim.binding.lookup;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.io.Serializable;

public class ServiceContent implements Serializable {

   private static final long serialVersionUID = 1L;

   private final ManagedObjectReference _lookupService;
   private final ManagedObjectReference _deploymentInformationService;

   public ServiceContent(ManagedObjectReference lookupService,
                         ManagedObjectReference deploymentInformationService) {
      _lookupService = lookupService;
      _deploymentInformationService = deploymentInformationService;
   }

   public ManagedObjectReference getLookupService() {
      return _lookupService;
   }

   public ManagedObjectReference getDeploymentInformationService() {
      return _deploymentInformationService;
   }
}
