// Stand-in for VMware's vmodl bindings: names a managed object on the server by type and value.
package com.vmware.vim.binding.vmodl;

import java.io.Serializable;

public class ManagedObjectReference implements Serializable {

   private static final long serialVersionUID = 1L;

   private String _type;
   private String _value;

   public String getType() {
      return _type;
   }

   public void setType(String type) {
      _type = type;
   }

   public String getValue() {
      return _value;
   }

   public void setValue(String value) {
      _value = value;
   }
}
