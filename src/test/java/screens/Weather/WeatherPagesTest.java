package screens.Weather;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.DradeNor.R;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.activity.main.menu.MenuFragment;
import com.DradeNor.activity.main.menu.MenuNavigation;
import com.radaee.reader.PDFViewActRR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The weather pages download a PDF from the server and show it in the PDF viewer. */
@RunWith(RobolectricTestRunner.class)
public class WeatherPagesTest {

    /** The PDF viewer started since the last call, skipping other started screens (such as the permission prompt). */
    private static Intent viewer(MainActivity main) {
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && PDFViewActRR.class.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    /** Opens the drawer entry until the row shows, and skips the screens started so far. */
    private static void openPage(MainActivity main, int menuId, int row) throws Exception {
        MenuFragment menu = MainScreen.menu(main);
        int at = 0;
        while (menu.mAdapter.getItemId(at) != menuId) at++;
        menu.onItemClick(menu.mMenuList, null, at, menuId);
        assertTrue(MainScreen.await(() -> main.findViewById(row) != null));
        viewer(main);
    }

    /** Opens the drawer entry, taps the row and returns the file the PDF viewer was started with. */
    private static String openPdf(MainActivity main, int menuId, int row) throws Exception {
        openPage(main, menuId, row);
        main.findViewById(row).performClick();
        Intent[] started = new Intent[1];
        assertTrue(MainScreen.await(() -> (started[0] = viewer(main)) != null));
        String path = started[0].getStringExtra("PDF_FILE_PATH");
        assertTrue(new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1").startsWith("%PDF"));
        return path;
    }

    @Test
    public void europeAndUsaPacksOpenInTheViewer() throws Exception {
        MainActivity main = MainScreen.start();
        assertTrue(openPdf(main, MenuNavigation.MENU_ITEM_WEATHER_EU, R.id.frg_weather_europe_body_1_pdf9).endsWith("/6HR_EU_SIG_WX.pdf"));
        assertTrue(openPdf(main, MenuNavigation.MENU_ITEM_WEATHER_US, R.id.frg_weather_usa_body_pdf2).endsWith("/pack_usa_2.pdf"));
    }

    @Test
    public void usaDownloadEndingAfterTheScreenIsReCreatedOpensNoViewer() throws Exception {
        MainActivity main = MainScreen.start();
        openPage(main, MenuNavigation.MENU_ITEM_WEATHER_US, R.id.frg_weather_usa_body_pdf2);
        List<Runnable> downloads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add); // the download is still running...
        main.findViewById(R.id.frg_weather_usa_body_pdf2).performClick();
        MainScreen.controller.recreate(); // ...when the device rotates
        ShadowPausedAsyncTask.overrideExecutor(null);
        downloads.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        assertNull(viewer(main));
    }
}
