/*
 * Indexes X.509 certificates by subject name so the issuer of a given certificate can be found.
 * findIssuer takes the bucket keyed by the subject's issuer name. It returns the first certificate
 * in that bucket, in insertion order, whose public key verifies the subject's signature.
 */
package app.util;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class CertificateIndex implements IssuerLookup {
    /**
     * Maps each subject X500Principal to a LinkedHashSet of the certificates that share it, so
     * equal certificates collapse into one and lookup order follows constructor order.
     */
    public final LinkedHashMap certsBySubject;

    public CertificateIndex(X509Certificate... certificates) {
        LinkedHashMap map = new LinkedHashMap<>();
        for (X509Certificate certificate : certificates) {
            X500Principal subjectX500Principal = certificate.getSubjectX500Principal();
            Set bucket = (Set) map.get(subjectX500Principal);
            if (bucket == null) {
                bucket = new LinkedHashSet<>();
                map.put(subjectX500Principal, bucket);
            }
            bucket.add(certificate);
        }
        this.certsBySubject = map;
    }

    @Override
    public final X509Certificate findIssuer(X509Certificate subject) {
        // A missing bucket means no indexed certificate has that subject, so null is returned
        // without any signature check.
        Set set = (Set) this.certsBySubject.get(subject.getIssuerX500Principal());
        Object found = null;
        if (set == null) {
            return null;
        }
        for (Object candidate : set) {
            X509Certificate issuer = (X509Certificate) candidate;
            try {
                // verify throws when this key did not sign the subject, and any exception moves on
                // to the next candidate. Null results when no candidate verifies.
                subject.verify(issuer.getPublicKey());
                found = candidate;
            } catch (Exception e) {
                // Not signed by this candidate, try the next one
                continue;
            }
            break;
        }
        return (X509Certificate) found;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj == this || ((obj instanceof CertificateIndex) && AndroidVersion.equalsNullSafe(((CertificateIndex) obj).certsBySubject, this.certsBySubject));
    }

    @Override
    public final int hashCode() {
        return this.certsBySubject.hashCode();
    }
}
