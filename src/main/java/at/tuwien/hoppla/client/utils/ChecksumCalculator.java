/*
 * Computes a file's digest by streaming the file through a DigestInputStream into a null sink,
 * then hex-encoding the finished digest.
 */
package at.tuwien.hoppla.client.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class ChecksumCalculator {

    /**
     * @return the file's checksum as lower-case hex digits
     */
    public String getChecksum(ChecksumAlgorithm algorithm, File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(algorithm.getAlgorithmName());
        try (InputStream in = new DigestInputStream(new FileInputStream(file), digest)) {
            // Reading the stream to its end is what feeds every byte into the digest; the copied
            // bytes themselves are thrown away.
            in.transferTo(OutputStream.nullOutputStream());
        }
        return HexFormat.of().formatHex(digest.digest());
    }
}
