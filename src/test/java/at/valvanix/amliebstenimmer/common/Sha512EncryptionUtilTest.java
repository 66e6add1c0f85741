package at.valvanix.amliebstenimmer.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import at.valvanix.amliebstenimmer.R;

@RunWith(RobolectricTestRunner.class)
public class Sha512EncryptionUtilTest {

    @Test
    public void hashesAsLowerCaseHexWithTheAppResourcesLinked() {
        assertEquals("Am liebsten immer", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                        + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f",
                Sha512EncryptionUtil.getSha512EncryptedString("abc"));
    }
}
