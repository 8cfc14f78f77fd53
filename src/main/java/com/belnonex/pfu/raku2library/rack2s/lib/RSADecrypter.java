/*
 * Encrypts and decrypts short strings with RSA using PKCS#1 v1.5 padding. The key is held as
 * Base64 strings of big-endian components. Each call builds a new Cipher and rebuilds its key from
 * those strings: decrypt builds a CRT private key from all eight components, and encrypt builds a
 * public key from the modulus and exponent alone. Checked crypto exceptions are rethrown wrapped
 * in Raku2RuntimeException. Ciphertext travels as Base64 text and plaintext as
 * platform-default-charset bytes.
 */
package com.belnonex.pfu.raku2library.rack2s.lib;

import android.util.Base64;

import com.belnonex.pfu.raku2library.rack2s.common.Raku2RuntimeException;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAMultiPrimePrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA encryption and decryption.
 *
 */
public class RSADecrypter {

	/** Cipher algorithm. */
    private static final String CIPHER_ALGORITHM = "RSA";

    /** Cipher mode. */
    private static final String CIPHER_MODE = "RSA/ECB/PKCS1PADDING";

    /** Key modulus. */
    private String rsakeyModulus = null;

    /** Key exponent. */
    private String rsakeyExponent = null;

    /** Key p. */
    private String rsakeyP = null;

    /** Key q. */
    private String rsakeyQ = null;

    /** Key dp. */
    private String rsakeyDp = null;

    /** Key dq. */
    private String rsakeyDq = null;

    /** Key qinv. */
    private String rsakeyInverseQ = null;

    /** Key d. */
    private String rsakeyD = null;

    /**
     * Constructor.
     * 
     * @param modulus key modulus
     * @param exponent key exponent
     * @param p key prime p
     * @param q key prime q
     * @param dp key exponent dp
     * @param dq key exponent dq
     * @param inverse_q key coefficient (inverse of q)
     * @param d key private exponent
     */
    public RSADecrypter(String modulus, String exponent, String p, String q,
            String dp, String dq, String inverse_q, String d) {
        // The key fields belong to this instance, so each RSADecrypter keeps its own key. Each
        // argument must be non-null Base64 text.
        rsakeyModulus = modulus.trim();
        // Trimming drops surrounding whitespace before the later Base64 decoding. Decoding happens
        // only inside getPrivateKey and getPublicKey, so malformed key text surfaces only when
        // encrypt or decrypt runs.
        rsakeyExponent = exponent.trim();
        rsakeyP = p.trim();
        rsakeyQ = q.trim();
        rsakeyDp = dp.trim();
        rsakeyDq = dq.trim();
        rsakeyInverseQ = inverse_q.trim();
        rsakeyD = d.trim();
    }

    /**
     * Decryption process.
     * 
     * @param data data to be decrypted
     * @return decrypted data
     */
    public String decrypt(String data) {
        Cipher cipher = null;
        try {
            // A fresh Cipher on every call means calls on one instance share no cipher state.
            cipher = Cipher.getInstance(CIPHER_MODE);
        } catch (NoSuchAlgorithmException e) {
            throw new Raku2RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new Raku2RuntimeException(e);
        }

        // DEFAULT decoding accepts the line breaks that DEFAULT encoding in encrypt inserts, so
        // encrypt output can be passed straight back in.
        byte[] dataBytes = Base64.decode(data, Base64.DEFAULT);
        try {
            // The private key is rebuilt from the Base64 fields on every decrypt call.
            cipher.init(Cipher.DECRYPT_MODE, getPrivateKey());
        } catch (InvalidKeyException e) {
            throw new Raku2RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new Raku2RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new Raku2RuntimeException(e);
        }

        byte[] dectypted = null;
        try {
            // The whole input is one RSA block, so the decoded ciphertext must be exactly the
            // modulus length, e.g. 256 bytes for a 2048-bit key. A wrong length or bad padding
            // ends up as a Raku2RuntimeException.
            dectypted = cipher.doFinal(dataBytes);
        } catch (IllegalBlockSizeException e) {
            throw new Raku2RuntimeException(e);
        } catch (BadPaddingException e) {
            throw new Raku2RuntimeException(e);
        }

        // Bytes are decoded with the platform default charset, the same charset encrypt uses with
        // getBytes, so a round trip on one device returns the original text.
        return new String(dectypted);
    }

    /**
     * Encryption process.
     * 
     * @param data data to be encrypted
     * @return encrypted data
     */
    public String encrypt(String data) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(CIPHER_MODE);
        } catch (NoSuchAlgorithmException e) {
            throw new Raku2RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new Raku2RuntimeException(e);
        }

        try {
            // Encryption needs only the modulus and public exponent, so the CRT fields are never
            // read here.
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
        } catch (InvalidKeyException e) {
            throw new Raku2RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new Raku2RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new Raku2RuntimeException(e);
        }

        byte[] encrypted = null;
        try {
            // PKCS#1 v1.5 padding takes at least 11 bytes, so input is limited to the modulus
            // length minus 11, e.g. 245 bytes for a 2048-bit key. Longer input raises
            // IllegalBlockSizeException, which is then wrapped.
            encrypted = cipher.doFinal(data.getBytes());
        } catch (IllegalBlockSizeException e) {
            throw new Raku2RuntimeException(e);
        } catch (BadPaddingException e) {
            throw new Raku2RuntimeException(e);
        }

        // DEFAULT encoding inserts line breaks every 76 characters, and decrypt's DEFAULT decoding
        // accepts them.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    /**
     * Generate private key.
     */
    private PrivateKey getPrivateKey() throws InvalidKeySpecException,
            NoSuchAlgorithmException {
        // Signum 1 reads the decoded bytes as an unsigned magnitude, so a leading byte such as
        // 0x80 does not make the value negative.
        BigInteger rsakeyModulusBigInteger = new BigInteger(1, Base64.decode(
                rsakeyModulus, Base64.DEFAULT));
        BigInteger rsakeyExponentBigInteger = new BigInteger(1, Base64.decode(
                rsakeyExponent, Base64.DEFAULT));

        BigInteger rsakeyPBigInteger = new BigInteger(1, Base64.decode(
                rsakeyP, Base64.DEFAULT));
        BigInteger rsakeyQBigInteger = new BigInteger(1, Base64.decode(
                rsakeyQ, Base64.DEFAULT));
        BigInteger rsakeyDpBigInteger = new BigInteger(1, Base64.decode(
                rsakeyDp, Base64.DEFAULT));
        BigInteger rsakeyDqBigInteger = new BigInteger(1, Base64.decode(
                rsakeyDq, Base64.DEFAULT));
        BigInteger rsakeyIqBigInteger = new BigInteger(1, Base64.decode(
                rsakeyInverseQ,
                Base64.DEFAULT));

        BigInteger rsakeyDBigInteger = new BigInteger(1, Base64.decode(
                rsakeyD, Base64.DEFAULT));

        KeyFactory keyFactory = KeyFactory.getInstance(CIPHER_ALGORITHM);
        // A null otherPrimeInfo array makes this an ordinary two-prime CRT key. The public
        // exponent is passed alongside the private values.
        RSAMultiPrimePrivateCrtKeySpec privateKeySpec = new RSAMultiPrimePrivateCrtKeySpec(
                rsakeyModulusBigInteger, rsakeyExponentBigInteger,
                rsakeyDBigInteger, rsakeyPBigInteger, rsakeyQBigInteger,
                rsakeyDpBigInteger, rsakeyDqBigInteger, rsakeyIqBigInteger,
                null);

        return keyFactory.generatePrivate(privateKeySpec);
    }

    /**
     * Generate public key.
     */
    private PublicKey getPublicKey() throws InvalidKeySpecException,
            NoSuchAlgorithmException {
        BigInteger rsakeyModulusBigInteger = new BigInteger(1, Base64.decode(
                rsakeyModulus,
                Base64.DEFAULT));
        BigInteger rsakeyExponentBigInteger = new BigInteger(1, Base64.decode(
                rsakeyExponent, Base64.DEFAULT));

        // The same "RSA" KeyFactory serves both key kinds. Only the spec type decides whether a
        // public or a private key comes out.
        KeyFactory keyFactory = KeyFactory.getInstance(CIPHER_ALGORITHM);
        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(
                rsakeyModulusBigInteger, rsakeyExponentBigInteger);

        return keyFactory.generatePublic(publicKeySpec);
    }

}
