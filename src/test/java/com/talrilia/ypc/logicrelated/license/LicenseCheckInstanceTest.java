package com.talrilia.ypc.logicrelated.license;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Test;

/**
 * Records laid out as the licence dialog writes them, each with one field wrong. No record here is
 * valid: a wrong identity alone would need a record that is right in every other field, so it is not tried.
 */
public class LicenseCheckInstanceTest {

    private static byte[] record(String version, String sum, String lic, byte[] magic, String sn) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes((version + sum + lic).getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(magic);
        out.writeBytes(("0" + sn).getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }

    @Test
    public void refusesBlankRecordAndRecordsWithVersionMagicOrSumOff() {
        LicenseCheckInstance check = LicenseCheckInstance.getInstance();
        assertFalse("blank", check.startLicenseCheck2(new byte[97], "\0\0\0\0\0\0\0\0"));

        String lic = UUID.randomUUID().toString().replace("-", "");
        String sn = UUID.randomUUID().toString().replace("-", "").substring(8);
        String id = sn.substring(16);
        String sum = check.getNewSum("", sn, lic);
        byte[] magic = check.magicByte;
        assertFalse("version", check.startLicenseCheck2(record("v2.0", sum, lic, magic, sn), id));
        assertFalse("magic", check.startLicenseCheck2(record("v1.0", sum, lic, new byte[]{1, 2, 3, 4}, sn), id));
        assertFalse("sum", check.startLicenseCheck2(record("v1.0", check.getNewSum("x", sn, lic), lic, magic, sn), id));
    }
}
