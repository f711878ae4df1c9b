// Stand-in for VMware's vmomi core: maps a binding interface of an initialized package to its VMODL type.
package com.vmware.vim.vmomi.core.types;

public final class VmodlTypeMap {

   private static final VmodlTypeMap INSTANCE = new VmodlTypeMap();

   public VmodlType getVmodlType(Class<?> type) {
      String packageName = type.getName().substring(0, type.getName().lastIndexOf('.'));
      if (!VmodlContext.contains(packageName)) {
         throw new IllegalStateException("VMODL context is not initialized for " + packageName);
      }
      return new VmodlType(type.getSimpleName());
   }

   public static final class Factory {

      public static VmodlTypeMap getTypeMap() {
         return INSTANCE;
      }
   }
}
