package it.carsh.carsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import it.carsh.host.Host;
import it.carsh.openUDID.OpenUDID_manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherEntryStartsOnBoardingInCarshApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CarshApplication);
        assertEquals(OnBoarding.class, Host.launch().getClass());
        assertNotNull(OpenUDID_manager.getOpenUDID());
    }
}
