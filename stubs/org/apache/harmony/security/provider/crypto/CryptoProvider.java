// Stand-in for the "Crypto" security provider of old Android hosts, which the JVM lacks: its
// SecureRandom SHA1PRNG hands on to the JVM's own SHA1PRNG (seeded before use, it is repeatable).
// The host side (the start command and the tests) registers it; app code does not.
package org.apache.harmony.security.provider.crypto;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

public class CryptoProvider extends Provider {
    public CryptoProvider() {
        super("Crypto", "1.0", "SHA1PRNG handed on to the JVM's");
        // Registers only SHA1PRNG, unlike Harmony's provider, which also offers a SHA-1 digest and
        // DSA signatures.
        put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
    }

    public static class Sha1Prng extends SecureRandomSpi {
        private final SecureRandom random;

        public Sha1Prng() throws GeneralSecurityException {
            random = SecureRandom.getInstance("SHA1PRNG", "SUN");
        }

        @Override
        protected void engineSetSeed(byte[] seed) {
            random.setSeed(seed);
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            random.nextBytes(bytes);
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return random.generateSeed(numBytes);
        }
    }
}
