/*
 * Runs GetMagentoVersion against the shop server that ShopTest provides. It runs once while the
 * server serves and once after it is closed, checking the version, link and error code the use
 * case reports.
 */
package at.valvanix.amliebstenimmer.domain.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import at.valvanix.amliebstenimmer.ShopTest;

import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GetMagentoVersionTest extends ShopTest {

    /**
     * Runs the use case through the shared UseCaseHandler and waits via await until either
     * callback has stored its response. The AtomicReference makes a value set on whichever thread
     * runs the callback visible to the test thread.
     */
    private GetMagentoVersion.ResponseValues lookUp() {
        AtomicReference<GetMagentoVersion.ResponseValues> result = new AtomicReference<>();
        UseCaseHandler.getInstance().execute(new GetMagentoVersion(), new GetMagentoVersion.RequestValues(),
                new UseCase.UseCaseCallback<GetMagentoVersion.ResponseValues>() {
                    @Override
                    public void onSuccess(GetMagentoVersion.ResponseValues response) {
                        result.set(response);
                    }

                    @Override
                    public void onError(GetMagentoVersion.ResponseValues response) {
                        result.set(response);
                    }
                });
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void returnsVersionAndLinkOfTheVersionUrl() {
        GetMagentoVersion.ResponseValues response = lookUp();

        assertEquals("Magento/2.4 (Community)", response.getMagentoVersion().version());
        assertEquals("http://127.0.0.1/update", response.getMagentoVersion().link());
        assertNull(response.getErrorCode());
    }

    @Test
    public void unreachableServerGivesTheError() throws Exception {
        // With the server closed the request cannot connect. The test expects error code -1 and no
        // version.
        shop.close();

        GetMagentoVersion.ResponseValues response = lookUp();

        assertNull(response.getMagentoVersion());
        assertEquals(-1, (int) response.getErrorCode());
    }
}
