package eu.eldenia.app.service.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.eldenia.BackendHost;
import eu.eldenia.app.integration.User;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserOperationTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static boolean within(long millis, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) return false;
        }
        return true;
    }

    @Test
    public void aStartRefreshesANearExpiryTokenAndSignsOutAnExpiredOne() throws Exception {
        BackendHost host;
        System.setProperty("backend.tokenTtl", "4"); // the backend's tokens live four seconds
        try {
            host = new BackendHost(dir.getRoot());
        } finally {
            System.clearProperty("backend.tokenTtl");
        }
        String token = host.signIn("angler@example.com");
        long validTill = host.user().getValidTill();
        Thread.sleep(50);

        host.app.initUserManager(); // as the next start does
        assertTrue("refreshed", within(3000, () -> host.user().getValidTill() > validTill));
        User refreshed = host.user();
        assertEquals(token, refreshed.getToken());

        Thread.sleep(Math.max(0, refreshed.getValidTill() - System.currentTimeMillis() + 100));
        host.app.initUserManager();
        assertTrue("signed out", within(3000, () -> host.user() == null));
    }
}
