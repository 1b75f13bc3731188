/*
 * Drives the licence-code screen through Robolectric along three entry paths: opening it from
 * Home's menu and typing a code, resolving a web link that goes through the splash screen, and
 * scanning a QR image read from disk. Every test gets the code field through field, which first
 * waits until the unlock button has a click listener, so the field is only read once the screen is
 * set up. A typed code ends in the wrong-licence error, so the app stays unlicensed and the screen
 * stays open.
 */
package ch.swift.engine;

import static ch.swift.engine.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.LicenceActivity;
import ch.swift.engine.activity.SplashActivity;
import ch.swift.engine.utility.settings.Settings;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nastylion.itheorie.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** J15: a licence code typed, from a deep link or from a scanned QR code; the voucher server refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCodeTest {

    @After
    public void tearDown() {
        // System properties live for the whole JVM, so the picture path set by the QR test is
        // removed here to keep it out of the tests that run after it.
        System.clearProperty("cameraview.picture");
    }

    @Test
    public void aTypedCodeIsRefusedAndAnEmptyOneIsCaughtByTheLengthCheck() throws Exception {
        HomeActivity home = Shop.startHome();
        home.onOptionsItemSelected(Shop.menu(home, R.id.menu_code));
        LicenceActivity licence = AppRun.start(AppRun.nextStarted(home));
        EditText code = field(licence);
        String wrong = licence.getString(R.string.licence_code_error_licence_wrong);

        code.setText("WRONG4711");
        licence.findViewById(R.id.btnUnlock).performClick();
        // The error is waited for rather than read at once, because it may be set after
        // performClick has returned.
        assertTrue(idleUntil(() -> code.getError() != null));
        assertEquals(wrong, code.getError().toString());
        // A refused code must leave the app unlicensed and keep the screen open so the user can
        // try again.
        assertFalse(Settings.isLicenced(licence));
        assertFalse(licence.isFinishing());

        // Clearing the old error first means the next wait can only pass on a new error, not on
        // the one left from the refused code.
        code.setError(null);
        code.setText("");
        licence.findViewById(R.id.btnUnlock).performClick();
        assertTrue(idleUntil(() -> code.getError() != null));
        // An empty code gives the same wrong-licence message as a refused one, not a separate
        // length message.
        assertEquals(wrong, code.getError().toString());
    }

    @Test
    public void aDeepLinkWithAVoucherOpensTheCodeScreenWithTheCodeFilledIn() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://itheorie.app.link/code?voucher=ABC123"));
        // Resolving the link through the package manager checks that the manifest's intent filter
        // sends it to SplashActivity; setClassName then makes the intent explicit so buildActivity
        // can launch it.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(SplashActivity.class.getName(), target.name);
        link.setClassName(target.packageName, target.name);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // The splash must pass the link on to the licence screen, and the voucher query value,
        // ABC123, must end up in its code field.
        Intent next = AppRun.nextStarted(splash);
        assertEquals(LicenceActivity.class.getName(), next.getComponent().getClassName());

        EditText code = field(AppRun.start(next));
        assertEquals("ABC123", code.getText().toString());
    }

    @Test
    public void aScannedQrPictureFillsInTheCodeAndClosesTheCamera() throws Exception {
        File picture = File.createTempFile("qrcode", ".png");
        picture.deleteOnExit();
        // A 240 by 240 QR matrix is drawn pixel by pixel: a set bit becomes black (0) and a clear
        // one white (0xffffff), which gives a plain PNG that a decoder can read.
        BitMatrix matrix = new QRCodeWriter().encode("https://itheorie.app.link/code?voucher=QR4711", BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        ImageIO.write(image, "png", picture);
        // The scan takes its picture from the file this property points to, so the property is set
        // before the screen is built.
        System.setProperty("cameraview.picture", picture.getPath());

        LicenceActivity licence = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        EditText code = field(licence);
        licence.findViewById(R.id.btnScan).performClick();
        // The scan succeeds once the field holds QR4711, the voucher value taken from the encoded
        // link, and the camera view is hidden again.
        assertTrue(idleUntil(() -> "QR4711".equals(code.getText().toString())));
        assertEquals(View.GONE, licence.findViewById(R.id.cameraView).getVisibility());
    }

    /** The code field once the screen's view model has set it up. */
    private static EditText field(LicenceActivity licence) {
        // A click listener on btnUnlock shows that setup has finished; if the field were read
        // before that, text filled in from the intent could still be missing.
        assertTrue(idleUntil(() -> licence.findViewById(R.id.btnUnlock).hasOnClickListeners()));
        return licence.findViewById(R.id.password);
    }
}
