/*
 * Keeps one shared registry from parameter classes to key creators. It is built in the static
 * initializer with a KeyCreator registered for KeyParams. Registration is synchronized and refuses
 * to replace a creator with one that is not equal.
 */
package app.util;

import java.security.GeneralSecurityException;
import java.util.HashMap;

public final class KeyCreatorRegistry {
   public static final KeyCreatorRegistry instance;
   public final HashMap keyCreators = new HashMap();

   public synchronized void registerKeyCreator(KeyCreator keyCreator, Class paramsClass) throws GeneralSecurityException {
      KeyCreator keyCreatorSeen = (KeyCreator)this.keyCreators.get(paramsClass);
      // Registering an equal creator again just overwrites the entry.
      if (keyCreatorSeen == null || keyCreatorSeen.equals(keyCreator)) {
         this.keyCreators.put(paramsClass, keyCreator);
      } else {
         throw new GeneralSecurityException("Different key creator for parameters class " + paramsClass + " already inserted");
      }
   }

   static {
      KeyCreatorRegistry registry = new KeyCreatorRegistry();
      KeyCreator eciesCreator = new KeyCreator();

      try {
         registry.registerKeyCreator(eciesCreator, KeyParams.class);
      } catch (GeneralSecurityException e) {
         // The map is empty on this first registration, so a conflict cannot occur; an exception
         // here is reported as an IllegalStateException.
         throw new IllegalStateException("unexpected error.", e);
      }

      instance = registry;
   }
}
