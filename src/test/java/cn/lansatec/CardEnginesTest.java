/*
 * Exercises the card capture, ID card and bank card engines on hand-built frames under
 * Robolectric. Frames are BGR images holding a coloured box or a QR code, or grey images with a
 * white band on top. Capture crops the card, and the recognisers read the key=value text of the QR
 * code. Tests that need working handles name the BehindLicence shadows; the others check what is
 * reported when init is refused.
 */
package cn.lansatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.lansatec.sdk.entity.ocr.BankCardInfo;
import cn.lansatec.sdk.entity.ocr.CardInfo;
import cn.lansatec.sdk.entity.ocr.IdCardInfo;
import cn.lansatec.util.ImgUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CardEnginesTest {
    /**
     * Every BGR frame is W x H pixels of 3 bytes each, whatever the size of the box drawn into it.
     */
    static final int W = 200;
    static final int H = 160;
    private final Application app = RuntimeEnvironment.getApplication();
    /** Listener codes as "code:type" */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Records the listener's code and type so tests can assert the exact sequence of reports.
     */
    private final ResultCallback listener = (code, type, header, body) -> heard.add(code + ":" + type);

    /** Dark BGR frame (format 1) with one w*h box of colour rgb at (20,10). */
    static byte[] frame(int w, int h, int rgb) {
        byte[] bgr = new byte[W * H * 3];
        for (int y = 10; y < 10 + h; y++) {
            for (int x = 20; x < 20 + w; x++) {
                // Byte offset of pixel (x,y): the first box pixel (20,10) starts at (10 * 200 +
                // 20) * 3 = 6060.
                int i = (y * W + x) * 3;
                // Blue is the low byte of rgb, then green, then red: 0xffc800 stores 0x00, 0xc8,
                // 0xff.
                bgr[i] = (byte) rgb;
                bgr[i + 1] = (byte) (rgb >> 8);
                bgr[i + 2] = (byte) (rgb >> 16);
            }
        }
        return bgr;
    }

    /** Dark BGR frame holding at (20,10) a 120x120 QR code of text, white quiet zone included. */
    static byte[] qrFrame(String text) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        // A white 120x120 box is drawn first, so the QR code's quiet zone stays white after the
        // dark modules are cleared.
        byte[] bgr = frame(120, 120, 0xffffff);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                // Each set module zeroes exactly the three bytes of one pixel, shifted by the box
                // origin (20,10).
                if (qr.get(x, y)) Arrays.fill(bgr, ((y + 10) * W + x + 20) * 3, ((y + 10) * W + x + 21) * 3, (byte) 0);
            }
        }
        return bgr;
    }

    private CardInfo capture(byte[] frame, int mode) {
        CardCapture capture = new CardCapture();
        // Asserting 0 here means callers must run under the BehindLicence.Card shadow.
        assertEquals(0, capture.init(app, "user", "licence"));
        CardInfo card = capture.captureCard(capture.getHandle(), frame, W, H, 1, 0, 0, 0, 0, mode);
        // The returned CardInfo is still read after destroy, so its data must not depend on the
        // capture handle staying alive.
        assertTrue(capture.destroy());
        return card;
    }

    @Test
    @Config(shadows = BehindLicence.Card.class)
    public void captureCardCropsTheCardAsBgr() {
        CardCapture capture = new CardCapture();
        capture.setListener(listener);
        assertEquals(0, capture.init(app, "user", "licence"));
        CardInfo card = capture.captureCard(capture.getHandle(), frame(60, 40, 0xffc800), W, H, 1, 0, 0, 0, 0, 2);
        // The mode passed to captureCard comes back as the card type, and the size is that of the
        // 60x40 box.
        assertEquals(2, card.getCardType());
        assertEquals(60, card.getCardWidth());
        assertEquals(40, card.getCardHeight());
        // the crop is BGR as the OCR screens turn it into a bitmap
        assertEquals(0xffffc800, ImgUtil.byteArrayBGRToBitmap(card.getCardData(), 60, 40).getPixel(30, 20));
        // no card in the frame: null, and nothing reported
        assertNull(capture.captureCard(capture.getHandle(), new byte[W * H * 3], W, H, 1, 0, 0, 0, 0, 2));
        assertFalse(capture.getVersion().isEmpty());
        assertTrue(capture.destroy());
        assertTrue(heard.isEmpty());
    }

    @Test
    @Config(shadows = {BehindLicence.Card.class, BehindLicence.IdCard.class})
    public void idCardRecognizerReadsTheCapturedCard() throws Exception {
        IdCardRecognizer recognizer = new IdCardRecognizer();
        assertEquals(0, recognizer.init(app, "user", "licence"));
        // Capture mode 1 here makes the recognised card report card type 1.
        IdCardInfo info = recognizer.recognize(capture(qrFrame("name=ZHANG SAN\nbirth=19900101\nid=110101199001011234"), 1));
        assertEquals("ZHANG SAN", info.getName());
        assertEquals("19900101", info.getBirth());
        assertEquals("110101199001011234", info.getId());
        assertEquals(1, info.getCardType());
        assertEquals(0, info.getResult());
        // a card without a readable code gives null
        assertNull(recognizer.recognize(capture(frame(60, 40, 0xffffff), 0)));
        assertFalse(recognizer.getVersion().isEmpty());
        assertTrue(recognizer.destroy());
    }

    @Test
    @Config(shadows = {BehindLicence.Card.class, BehindLicence.BankCard.class})
    public void bankCardRecognizerReadsTheCapturedCard() throws Exception {
        BankCardRecognizer recognizer = new BankCardRecognizer();
        assertEquals(0, recognizer.init(app, "user", "licence"));
        CardInfo card = capture(qrFrame("cardNumber=6222020200112233445\nbankName=ICBC\ncardType=DEBIT"), 2);
        BankCardInfo info = recognizer.recognize(card);
        assertEquals(0, info.getResult());
        assertEquals("6222020200112233445", info.getCardNumber());
        assertEquals("ICBC", info.getBankName());
        assertEquals("DEBIT", info.getCardType());
        // The result shares the captured array instead of holding a copy of it.
        assertTrue(card.getCardData() == info.getJpgData());
        // a card without a readable code still gives a result, with the engine's code (1)
        assertEquals(1, recognizer.recognize(capture(frame(60, 40, 0xffffff), 2)).getResult());
        assertFalse(recognizer.getVersion().isEmpty());
        assertTrue(recognizer.destroy());
    }

    /** Grey 100x100 frame (format 0) whose top rows, the given percentage of it, are a card. */
    static byte[] cardShare(int percent) {
        byte[] grey = new byte[100 * 100];
        // Each row is 100 bytes, so percent rows of 255 make a card share of percent / 100: 66
        // gives 0.66.
        Arrays.fill(grey, 0, percent * 100, (byte) 255);
        return grey;
    }

    @Test
    public void cachedFramesGiveTheirBestScore() {
        // No shadow is needed: the processor works on the frames alone, without a licensed handle.
        WorkCardFrontProcessor processor = new WorkCardFrontProcessor();
        // ID card front: three frames under 0.7 are cached, then the best of them is returned
        assertNull(processor.process(1, cardShare(66), 100, 100, 0, 0, 0, 100, 100, 0));
        assertNull(processor.process(1, cardShare(69), 100, 100, 0, 0, 0, 100, 100, 0));
        // Traced: 0.66 and 0.69 are cached and each gives null, the third frame at 0.67 completes
        // the set, and the highest score, 0.69, is returned.
        assertEquals(0.69f, ((CardCandidate) processor.process(1, cardShare(67), 100, 100, 0, 0, 0, 100, 100, 0)).getScore(), 1e-4);
        // bank card: three frames from 0.6 to 0.7 in a row fill the mid cache
        assertNull(processor.process(1, cardShare(62), 100, 100, 0, 0, 0, 100, 100, 2));
        assertNull(processor.process(1, cardShare(68), 100, 100, 0, 0, 0, 100, 100, 2));
        // The same pattern with last argument 2: 0.62 and 0.68 are cached, 0.64 completes the set,
        // and 0.68 comes back.
        assertEquals(0.68f, ((CardCandidate) processor.process(1, cardShare(64), 100, 100, 0, 0, 0, 100, 100, 2)).getScore(), 1e-4);
    }

    @Test
    public void refusedLicenceAndMissingHandleAreReported() {
        CardCapture capture = new CardCapture();
        IdCardRecognizer id = new IdCardRecognizer();
        BankCardRecognizer bank = new BankCardRecognizer();
        capture.setListener(listener);
        id.setListener(listener);
        bank.setListener(listener);
        // With no shadow, each init returns 718, reported with type 2 for capture, 3 for ID card
        // and 4 for bank card.
        assertEquals(718, capture.init(app, "user", "licence"));
        assertEquals(718, id.init(app, "user", "licence"));
        assertEquals(718, bank.init(app, "user", "licence"));
        assertNull(capture.captureCard(capture.getHandle(), frame(60, 40, 0xffffff), W, H, 1, 0, 0, 0, 0, 0));
        assertNull(id.recognize(null));
        assertNull(bank.recognize(null));
        assertFalse(capture.destroy());
        assertFalse(id.destroy());
        assertFalse(bank.destroy());
        // Order traced: the three inits give 718, the three calls without a handle give -1, and
        // the three destroys give -1 again.
        assertEquals(Arrays.asList("2:718", "3:718", "4:718", "2:-1", "3:-1", "4:-1", "2:-1", "3:-1", "4:-1"), heard);
    }
}
