package at.tuwien.hoppla.client.utils;

/**
 * The checksums kept of each migration; the name is the key of the checksum.
 */
public enum ChecksumAlgorithm {
    MD5("MD5"), SHA1("SHA-1");

    private final String algorithmName;

    ChecksumAlgorithm(String algorithmName) {
        this.algorithmName = algorithmName;
    }

    /**
     * The name of the algorithm for {@link java.security.MessageDigest}.
     */
    public String getAlgorithmName() {
        return algorithmName;
    }
}
