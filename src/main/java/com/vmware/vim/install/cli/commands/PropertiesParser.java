package com.vmware.vim.install.cli.commands;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalINIConfiguration;

/**
 * A class providing an easy access to the parsed properties from an INI file
 */
public class PropertiesParser {

   /**
    * Loaded once in the constructor; every lookup reads this parsed copy.
    */
   private final HierarchicalINIConfiguration _config;

   /**
    * A constructor for the {@code PropertiesParser} class.
    * 
    * @param fileName
    *           The name of the INI file, which contains the properties, which should be parsed.
    * @throws ConfigurationException
    *            Any problems encountered during parsing.
    */
   public PropertiesParser(String fileName) throws ConfigurationException {
      // The file is read here, so parse errors surface from the constructor as
      // ConfigurationException.
      _config = new HierarchicalINIConfiguration(fileName);
   }

   /**
    * A constructor for the {@code PropertiesParser} class.
    * 
    * @param file
    *           The INI file, which contains the properties, which should be parsed.
    * @throws ConfigurationException
    *            Any problems encountered during parsing.
    */
   public PropertiesParser(File file) throws ConfigurationException {
      _config = new HierarchicalINIConfiguration(file);
   }

   /**
    * Gets the {@code String} value of the property specified by the key.
    * 
    * @param key
    *           The key of the property, whose value should be retrieved.
    * @return The value of the {@code key} parameter or {@code null} if no such property is declared in the INI file.
    */
   public String getString(String key) {
      // Keys inside a section take the form "section.key".
      return _config.getString(key);
   }

   /**
    * Gets the {@code URI} value of the property specified by the key.
    * 
    * @param key
    *           The key of the property, whose value should be retrieved.
    * @return The {@code URI} representation of the property or {@code null} if no such property is declared in the INI
    *         file or its value is not a URI.
    */
   public URI getURI(String key) {
      final String uriStr = getString(key);

      try {
         // A malformed URI returns null, just like a missing key, so callers cannot tell the two
         // cases apart.
         return uriStr == null ? null : new URI(uriStr);
      } catch (URISyntaxException e) {
         return null;
      }
   }

   /**
    * Gets the names of all sections, which start with the given key.
    */
   @SuppressWarnings("unchecked")
   public String[] getSectionsContainingKey(String sectionKey) {
      final Set<String> sections = _config.getSections();
      List<String> secStrings = new ArrayList<String>(sections.size());
      for (Object section : sections) {
         // Case-sensitive prefix match: "endpoint" matches "endpoint0" and "endpoints", and an
         // empty prefix matches every section. The result follows the set's iteration order, and
         // the instanceof check keeps out any entry that is not a String.
         if (section instanceof String && ((String) section).startsWith(sectionKey)) {
            secStrings.add((String) section);
         }
      }
      return secStrings.toArray(new String[0]);
   }
}
