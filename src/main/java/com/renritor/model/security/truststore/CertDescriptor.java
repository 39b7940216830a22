/*
 * Wraps an X509 certificate together with an alias and a caller-supplied validity flag, and
 * exposes its signature algorithm, validity window and public key size. The static getKeyLength
 * computes bit length for RSA, EC and DSA keys and can be called on any public key.
 */
package com.renritor.model.security.truststore;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECParameterSpec;
import java.util.Date;

import org.jkiss.code.NotNull;

public class CertDescriptor {

    /**
     * Set by the caller at construction and never checked against the certificate's dates here.
     */
    private final boolean isValid;
    private final String alias;
    private final X509Certificate certificate;

    public CertDescriptor(@NotNull String certName, @NotNull X509Certificate certificate, boolean isValid) {
        this.isValid = isValid;
        this.alias = certName;
        this.certificate = certificate;
    }

    public boolean isValid() {
        return isValid;
    }

    @NotNull
    public String getAlias() {
        return alias;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public int getKeySize() {
        return getKeyLength(certificate.getPublicKey());
    }

    @NotNull
    public String getType() {
        return certificate.getSigAlgName();
    }

    @NotNull
    public Date getExpiryDate() {
        return certificate.getNotAfter();
    }

    @NotNull
    public Date getLastModifiedDate() {
        // Reports the start of the validity window (notBefore), not a modification time.
        return certificate.getNotBefore();
    }

    public static int getKeyLength(@NotNull PublicKey pk) {
        // Stays -1 for any key type other than RSA, EC and DSA.
        int len = -1;
        if (pk instanceof RSAPublicKey) {
            RSAPublicKey rsapub = (RSAPublicKey) pk;
            len = rsapub.getModulus().bitLength();
        } else if (pk instanceof ECPublicKey) {
            ECPublicKey ecpub = (ECPublicKey) pk;
            ECParameterSpec spec = ecpub.getParams();
            if (spec != null) {
                // For EC, size is the bit length of the curve group order; missing parameters give
                // 0.
                len = spec.getOrder().bitLength(); // does this really return something we expect?
            } else {
                len = 0;
            }
        } else if (pk instanceof DSAPublicKey) {
            DSAPublicKey dsapub = (DSAPublicKey) pk;
            // DSA uses the bit length of prime P, falling back to public value Y when the
            // parameters are absent.
            if (dsapub.getParams() != null)
                len = dsapub.getParams().getP().bitLength();
            else
                len = dsapub.getY().bitLength();
        }
        return len;
    }

}
