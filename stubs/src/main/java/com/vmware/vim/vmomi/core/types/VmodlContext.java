// Stand-in for VMware's vmomi core: the packages whose types the VMODL type map knows.
package com.vmware.vim.vmomi.core.types;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class VmodlContext {

   private static final Set<String> PACKAGES = Collections.synchronizedSet(new HashSet<String>());

   public static void initContext(String[] packages) {
      Collections.addAll(PACKAGES, packages);
   }

   static boolean contains(String packageName) {
      return PACKAGES.contains(packageName);
   }

   private VmodlContext() {
   }
}
