/*
 * Static argument check that throws IllegalArgumentException naming the parameter when a value is
 * null.
 */
package com.vmware.vim.lookup.util;

public final class ValidateUtil {

   public static void validateNotNull(Object value, String name) {
      if (value == null) {
         throw new IllegalArgumentException(name + " cannot be null");
      }
   }

   private ValidateUtil() {
   }
}
