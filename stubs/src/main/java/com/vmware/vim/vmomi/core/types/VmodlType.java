// Stand-in for VMware's vmomi core: a VMODL type and its WSDL name.
package com.vmware.vim.vmomi.core.types;

public final class VmodlType {

   private final String _wsdlName;

   VmodlType(String wsdlName) {
      _wsdlName = wsdlName;
   }

   public String getWsdlName() {
      return _wsdlName;
   }
}
