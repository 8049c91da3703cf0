// Stand-in for the relocated copy of BouncyCastle's SHA3 (package org2.bouncycastle) that the
// library shipped with; it hands on to org.bouncycastle:bcprov-jdk18on.
package org2.bouncycastle.jcajce.provider.digest;

public class SHA3 {
    public static class DigestSHA3 extends org.bouncycastle.jcajce.provider.digest.SHA3.DigestSHA3 {
        public DigestSHA3(int size) {
            super(size);
        }
    }

    public static class Digest224 extends DigestSHA3 {
        public Digest224() {
            super(224);
        }
    }
}
