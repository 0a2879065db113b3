/*
 * Builds a certificate path from a peer's chain. It starts at the first certificate and keeps
 * appending an issuer, first asking the trust anchor lookup and otherwise matching one of the
 * remaining peer certificates. It stops when a self-issued anchor is reached, or when no peer
 * issuer is left after some anchor was appended. Otherwise it throws SSLPeerUnverifiedException.
 * isIssuedBy decides each link, and sneakyThrow lets checked failures escape the overridden
 * method.
 */
package app.util;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class CertChainBuilder extends KeyInfoEncoder {
   public final IssuerLookup trustAnchors;

   public CertChainBuilder(IssuerLookup trustAnchors) {
      super();
      this.trustAnchors = trustAnchors;
   }

   /**
    * A link needs the issuer name to match the candidate's subject, the candidate's basic
    * constraints to be at least maxPathLength (getBasicConstraints gives -1 for a non-CA), and the
    * signature to verify with the candidate's key.
    */
   public static boolean isIssuedBy(X509Certificate cert, X509Certificate potentialIssuer, int maxPathLength) {
      if (!AndroidVersion.equalsNullSafe(cert.getIssuerDN(), potentialIssuer.getSubjectDN())) {
         return false;
      } else if (potentialIssuer.getBasicConstraints() < maxPathLength) {
         return false;
      } else {
         try {
            cert.verify(potentialIssuer.getPublicKey());
         } catch (GeneralSecurityException e) {
            return false;
         }

         return true;
      }
   }

   @Override
   public List buildCertPath(String peerHost, List certs) {
      try {
         ArrayDeque<X509Certificate> certsToCheck = new ArrayDeque<X509Certificate>((Collection<? extends X509Certificate>)certs);
         ArrayList<X509Certificate> certPath = new ArrayList<X509Certificate>();
         // The first certificate is the leaf; an empty list makes removeFirst throw, which is
         // rethrown below.
         X509Certificate cert = certsToCheck.removeFirst();
         certPath.add(cert);
         boolean caTrusted = false;

         // Nine steps at most; a longer chain falls through to the "too long" exception.
         for (int maxCount = 0; maxCount < 9; maxCount++) {
            X509Certificate lastCert = certPath.get(certPath.size() - 1);
            X509Certificate ca = this.trustAnchors.findIssuer(lastCert);
            if (ca == null) {
               Iterator potentialIssuerIter = certsToCheck.iterator();
               X509Certificate potentialIssuer;
               do {
                  if (!potentialIssuerIter.hasNext()) {
                     if (!caTrusted) {
                        throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + lastCert);
                     }

                     return certPath;
                  }

                  Object potentialIssuerObj = potentialIssuerIter.next();
                  potentialIssuer = (X509Certificate)potentialIssuerObj;
               } while (!isIssuedBy(lastCert, potentialIssuer, certPath.size() - 1));

               // Removing the matched issuer keeps it from being matched again on a later step.
               potentialIssuerIter.remove();
               certPath.add(potentialIssuer);
            } else {
               // When the leaf itself is the anchor, it is not added a second time.
               if (certPath.size() > 1 || !lastCert.equals(ca)) {
                  certPath.add(ca);
               }

               // Example: if the leaf is its own anchor, the path stays size 1 and the limit is
               // -1, so even a non-CA self-signed certificate ends the path here.
               if (isIssuedBy(ca, ca, certPath.size() - 2)) {
                  return certPath;
               }

               // Remembers that an anchor is in the path, so running out of peer issuers later
               // returns the path instead of failing.
               caTrusted = true;
            }
         }

         throw new SSLPeerUnverifiedException("Certificate chain too long: " + certPath);
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else {
         return obj instanceof CertChainBuilder && AndroidVersion.equalsNullSafe(((CertChainBuilder)obj).trustAnchors, this.trustAnchors);
      }
   }

   @Override
   public int hashCode() {
      // Depends only on trustAnchors, matching what equals compares.
      return this.trustAnchors.hashCode();
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased at run time, so the original throwable propagates as is; the
      // RuntimeException return type lets callers write throw sneakyThrow(t).
      throw (T) thrown;
   }
}
