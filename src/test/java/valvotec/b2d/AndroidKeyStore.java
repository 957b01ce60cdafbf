/*
 * Registers a JCA provider named AndroidKeyStore that serves a KeyStore of that type and an AES
 * KeyGenerator, both backed by one static map from alias to key. A generator set up with a
 * KeyGenParameterSpec makes a random AES key and files it under the spec's alias, where the store
 * later finds it. The keys live only in memory and are shared by every instance of these classes.
 */
package valvotec.b2d;

import android.security.keystore.KeyGenParameterSpec;

import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** Stands in for the phone's "AndroidKeyStore" provider, which Robolectric lacks: AES keys made by the JDK, kept in memory under their alias. */
public class AndroidKeyStore extends Provider {

    /**
     * Static, so every generator and store instance sees the same keys. An entry stays until it is
     * deleted through the store, so keys carry over between tests run in the same JVM.
     */
    static final Map<String, Key> KEYS = new HashMap<>();

    /**
     * Each put maps a service type to a class name, and the JCA creates that class by reflection.
     * This is why the nested classes are public static and have no-argument constructors.
     */
    AndroidKeyStore() {
        super("AndroidKeyStore", "1", "");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    public static class Generator extends KeyGeneratorSpi {
        private String alias;

        /**
         * Only the spec-based init is supported. The alias is read from the KeyGenParameterSpec,
         * and a spec of any other type fails with ClassCastException; the other init forms throw.
         */
        @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) { alias = ((KeyGenParameterSpec) spec).getKeystoreAlias(); }
        @Override protected void engineInit(SecureRandom random) { throw new UnsupportedOperationException(); }
        @Override protected void engineInit(int keySize, SecureRandom random) { throw new UnsupportedOperationException(); }

        @Override
        protected SecretKey engineGenerateKey() {
            // 32 random bytes make a 256-bit key, whatever key size the spec asks for.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // Storing the key before returning it is what lets the KeyStore find it by alias
            // later. A second key under the same alias replaces the first.
            KEYS.put(alias, key);
            return key;
        }
    }

    public static class Store extends java.security.KeyStoreSpi {
        /**
         * The password is ignored, and an unknown alias gives null.
         */
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        /**
         * Loading reads nothing because the keys are already in memory. The KeyStore must still be
         * loaded before use, as with any KeyStore.
         */
        @Override public void engineLoad(java.io.InputStream stream, char[] password) { }
        @Override public void engineStore(java.io.OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        /**
         * No certificates are kept: every entry is a key entry, so certificate queries return null
         * or false.
         */
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
    }
}
