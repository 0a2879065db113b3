/*
 * Stand-in for Play Core's APK signature verifier internals (ApkFormatException, ZipUtils EOCD
 * lookup, the memory-mapped file data source, VerbatimX509Certificate) that AndroidVersion names,
 * and the logger PlayStoreVerifier writes to.
 */
package app.util;

import android.util.Pair;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

final class ApkFormatException extends Exception {
    ApkFormatException(String message) {
        super(message);
    }
}

final class ApkUtils {
    // Finds the ZIP End of Central Directory record within the last 22 + maxCommentSize bytes
    static Pair<ByteBuffer, Long> findEocd(RandomAccessFile file, int maxCommentSize) throws IOException {
        // Unlike ZipUtils, which throws IllegalArgumentException when maxCommentSize is below 0 or
        // above 65535, this stub does no range check on it and only limits the search window to
        // the file size.
        long fileSize = file.length();
        if (fileSize < 22) {
            return null;
        }
        int size = (int) Math.min(fileSize, 22L + maxCommentSize);
        ByteBuffer buf = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        long bufOffset = fileSize - size;
        file.seek(bufOffset);
        file.readFully(buf.array(), 0, size);
        for (int pos = size - 22; pos >= 0; pos--) {
            if (buf.getInt(pos) == 0x06054b50 && (buf.getShort(pos + 20) & 0xffff) == size - 22 - pos) {
                buf.position(pos);
                ByteBuffer eocd = buf.slice().order(ByteOrder.LITTLE_ENDIAN);
                return Pair.create(eocd, bufOffset + pos);
            }
        }
        return null;
    }
}

final class FileRegionSource implements DigestableSource {
    private final FileChannel channel;
    private final long offset;
    private final long size;

    FileRegionSource(FileChannel channel, long offset, long size) {
        this.channel = channel;
        this.offset = offset;
        this.size = size;
    }

    @Override
    public long size() {
        return size;
    }

    @Override
    public void feedDigests(MessageDigest[] digests, long start, int length) throws IOException {
        MappedByteBuffer region = channel.map(FileChannel.MapMode.READ_ONLY, offset + start, length);
        for (MessageDigest digest : digests) {
            region.position(0);
            digest.update(region);
        }
    }
}

final class VerbatimCertificate extends X509Certificate {
    private final X509Certificate cert;
    private final byte[] encoded;

    VerbatimCertificate(X509Certificate cert, byte[] encoded, int unused) {
        this.cert = cert;
        this.encoded = encoded;
    }

    @Override public byte[] getEncoded() { return encoded; }
    @Override public void checkValidity() throws java.security.cert.CertificateExpiredException, java.security.cert.CertificateNotYetValidException { cert.checkValidity(); }
    @Override public void checkValidity(Date date) throws java.security.cert.CertificateExpiredException, java.security.cert.CertificateNotYetValidException { cert.checkValidity(date); }
    @Override public int getVersion() { return cert.getVersion(); }
    @Override public BigInteger getSerialNumber() { return cert.getSerialNumber(); }
    @Override public Principal getIssuerDN() { return cert.getIssuerDN(); }
    @Override public Principal getSubjectDN() { return cert.getSubjectDN(); }
    @Override public Date getNotBefore() { return cert.getNotBefore(); }
    @Override public Date getNotAfter() { return cert.getNotAfter(); }
    @Override public byte[] getTBSCertificate() throws java.security.cert.CertificateEncodingException { return cert.getTBSCertificate(); }
    @Override public byte[] getSignature() { return cert.getSignature(); }
    @Override public String getSigAlgName() { return cert.getSigAlgName(); }
    @Override public String getSigAlgOID() { return cert.getSigAlgOID(); }
    @Override public byte[] getSigAlgParams() { return cert.getSigAlgParams(); }
    @Override public boolean[] getIssuerUniqueID() { return cert.getIssuerUniqueID(); }
    @Override public boolean[] getSubjectUniqueID() { return cert.getSubjectUniqueID(); }
    @Override public boolean[] getKeyUsage() { return cert.getKeyUsage(); }
    @Override public int getBasicConstraints() { return cert.getBasicConstraints(); }
    @Override public void verify(PublicKey key) throws java.security.cert.CertificateException, java.security.NoSuchAlgorithmException, java.security.InvalidKeyException, java.security.NoSuchProviderException, java.security.SignatureException { cert.verify(key); }
    @Override public void verify(PublicKey key, String provider) throws java.security.cert.CertificateException, java.security.NoSuchAlgorithmException, java.security.InvalidKeyException, java.security.NoSuchProviderException, java.security.SignatureException { cert.verify(key, provider); }
    @Override public String toString() { return cert.toString(); }
    @Override public PublicKey getPublicKey() { return cert.getPublicKey(); }
    @Override public boolean hasUnsupportedCriticalExtension() { return cert.hasUnsupportedCriticalExtension(); }
    @Override public Set<String> getCriticalExtensionOIDs() { return cert.getCriticalExtensionOIDs(); }
    @Override public Set<String> getNonCriticalExtensionOIDs() { return cert.getNonCriticalExtensionOIDs(); }
    @Override public byte[] getExtensionValue(String oid) { return cert.getExtensionValue(oid); }
}

final class LogHelper {
    void log(String message) {
        android.util.Log.i("PlayCore", message);
    }
}
