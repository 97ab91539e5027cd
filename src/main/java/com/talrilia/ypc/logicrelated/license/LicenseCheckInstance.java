package com.talrilia.ypc.logicrelated.license;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Checks the licence record kept in a camera's flash. The record is laid out as
 * LicFindDownloadDialog.getLicenseByte writes it: "v1.0" (4), sum (32 hex chars), licence
 * (32 chars), magic (4), "0" (1), sn (24 chars): 97 bytes. It is valid only when version and
 * magic match, the sum is getNewSum("", sn, licence) and the identity is sn's last 8 characters.
 */
public class LicenseCheckInstance {

    private static final LicenseCheckInstance INSTANCE = new LicenseCheckInstance();
    private static final int SUM_START = 4;
    private static final int LIC_START = SUM_START + 32;
    private static final int MAGIC_START = LIC_START + 32;
    private static final int SN_START = MAGIC_START + 4 + 1;

    public static LicenseCheckInstance getInstance() {
        return INSTANCE;
    }

    /** Marks a licence record between licence and sn. */
    public byte[] magicByte = {(byte) 0xA5, (byte) 0x5A, (byte) 0xC3, (byte) 0x3C};

    private LicenseCheckInstance() {
    }

    /** Lower-case hex MD5 of a + sn + lic. */
    public String getNewSum(String a, String sn, String lic) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((a + sn + lic).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param record     the licence record read from flash
     * @param identityID the camera's identity (the record's last 8 characters)
     */
    public boolean startLicenseCheck2(byte[] record, String identityID) {
        if (record == null || record.length < SN_START + 8) {
            return false;
        }
        String version = new String(record, 0, SUM_START, StandardCharsets.ISO_8859_1);
        String sum = new String(record, SUM_START, LIC_START - SUM_START, StandardCharsets.ISO_8859_1);
        String lic = new String(record, LIC_START, MAGIC_START - LIC_START, StandardCharsets.ISO_8859_1);
        byte[] magic = Arrays.copyOfRange(record, MAGIC_START, MAGIC_START + 4);
        String sn = new String(record, SN_START, record.length - SN_START, StandardCharsets.ISO_8859_1);
        return "v1.0".equals(version)
                && Arrays.equals(magicByte, magic)
                && sum.equals(getNewSum("", sn, lic))
                && sn.substring(sn.length() - 8).equals(identityID);
    }
}
