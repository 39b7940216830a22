/*
 * Wraps an X509 certificate together with the alias it is stored under and a validity flag that is
 * fixed at construction, and exposes certificate fields for display. Key size comes from the
 * static getKeyLength helper, which reads algorithm-specific public key parameters.
 */
package com.renritor.model.cert.model;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECParameterSpec;
import java.util.Date;

import org.jkiss.code.NotNull;

public class CertDescriptor {
    private final boolean isValid;
    private final String alias;
    private final X509Certificate certificate;

    public CertDescriptor(@NotNull String certName, @NotNull X509Certificate certificate, boolean isValid) {
        // The validity flag is stored as given; the constructor does not check the certificate's
        // dates.
        this.isValid = isValid;
        this.alias = certName;
        this.certificate = certificate;
    }

    public boolean isValid() {
        return isValid;
    }

    @NotNull
    public String getAlias() {
        return this.alias;
    }

    public X509Certificate getCertificate() {
        return this.certificate;
    }

    public int getKeySize() {
        return getKeyLength(this.certificate.getPublicKey());
    }

    @NotNull
    public String getType() {
        return this.certificate.getSigAlgName();
    }

    @NotNull
    public Date getExpiryDate() {
        return this.certificate.getNotAfter();
    }

    @NotNull
    public Date getLastModifiedDate() {
        // This is the start of the validity period (notBefore), not a modification time of a file
        // or store.
        return this.certificate.getNotBefore();
    }

    public static int getKeyLength(@NotNull PublicKey pk) {
        // Stays -1 for key types other than RSA, EC and DSA, such as EdDSA keys.
        int len = -1;
        if (pk instanceof final RSAPublicKey rsapub) {
            len = rsapub.getModulus().bitLength();
        } else if (pk instanceof final ECPublicKey ecpub) {
            final ECParameterSpec spec = ecpub.getParams();
            if (spec != null) {
                // Uses the bit length of the curve's group order, for example 256 for a P-256 key.
                len = spec.getOrder().bitLength();
            } else {
                len = 0; // we don't know
            }
        } else if (pk instanceof final DSAPublicKey dsapub) {
            if (dsapub.getParams() != null) {
                len = dsapub.getParams().getP().bitLength();
            } else {
                // Without domain parameters the prime P is unknown, so the bit length of the
                // public value Y is used as an estimate instead.
                len = dsapub.getY().bitLength();
            }
        }

        return len;
    }
}
