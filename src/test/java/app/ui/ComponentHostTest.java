/*
 * Drives ComponentHost in a Robolectric activity, running each game call or element with JSON
 * parameters and checking both the Android views it builds and the answers it sends back. The
 * host's listener turns callbacks into "name data" strings and events into "event name" strings,
 * collected in answers, which run clears before each call and joins with "; ". Dialog calls answer
 * only after a button, item or back press, so those tests idle the main looper after the action.
 * Parameters use org.json's lenient syntax, with unquoted keys and single-quoted strings.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.game.dialog.OverlayView;
import app.game.feedback.CancelToast;
import app.game.feedback.HideOverlay;
import app.game.feedback.ShowActionSheet;
import app.game.feedback.ShowLoading;
import app.game.feedback.ShowModal;
import app.game.feedback.ShowToast;
import app.game.feedback.ShowToastStyle;
import app.game.payment.RequestPayment;
import app.game.share.ShareAppMessage;
import app.game.share.ShareCardMessage;
import app.game.share.ShareDefault;
import app.game.share.ShareTemplate;
import app.game.share.ShareWithTicket;
import app.game.update.UpdateHandler;
import app.ui.element.ButtonElement;
import app.ui.element.Component;
import app.ui.element.ComponentHost;
import app.ui.element.ViewComponent;
import app.ui.element.map.MapElement;
import app.ui.element.variant.CardListElement;
import app.ui.element.variant.CodeCardListElement;
import app.ui.element.variant.DefaultElement;
import app.ui.element.variant.ExtendedRequestElement;
import app.ui.element.variant.MiniProgramElement;
import app.ui.element.variant.PassthroughElement;
import app.ui.element.variant.PlayTimeElement;
import app.ui.element.variant.ProbeElement;
import app.ui.element.variant.RequestElement;
import app.ui.element.variant.RouteElement;
import app.ui.element.variant.ScopeElement;
import app.ui.element.variant.ServiceElement;
import app.ui.element.variant.ShadowElement;
import app.ui.element.variant.StubElement;
import app.ui.element.variant.TerminalElement;
import app.ui.element.variant.TimeoutElement;

/**
 * xhdpi gives a density of 2, so every style length in these tests doubles in pixels, e.g. width
 * 100 becomes 200.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ComponentHostTest {
    /**
     * The answer given when parameters parse but the action is not implemented.
     */
    private static final String NOT_IMPL = "fail {\"errMsg\":\"not impl\"}";

    private Activity activity;
    private FrameLayout container;
    private ComponentHost host;
    private OverlayView overlay;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        host = new ComponentHost(activity, container, new ComponentHost.Listener() {
            @Override
            public void onCallback(ViewComponent component, String name, JSONObject data) {
                // A callback with no data records the bare name, e.g. success or fail.
                answers.add(name + (data == null ? "" : " " + data));
            }

            @Override
            public void onEvent(ViewComponent component, String name, JSONObject data) {
                answers.add("event " + name);
            }
        });
        // The cast expects the host to build an OverlayView, whose parts the loading test
        // inspects.
        overlay = (OverlayView) host.overlay;
    }

    /**
     * Returns only what the call answered synchronously; dialog answers land in answers later.
     */
    private String run(Component call, String params) throws Exception {
        answers.clear();
        host.run(call, new JSONObject(params));
        return String.join("; ", answers);
    }

    @Test
    public void toastShowsAndCancels() throws Exception {
        // title is required: with it the toast shows and answers success, without it the call
        // fails.
        assertEquals("success", run(new ShowToast(), "{title:'hi'}"));
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertEquals("success", run(new CancelToast(), "{}"));
        // CancelToast cancels the toast most recently shown.
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        assertEquals("fail", run(new ShowToast(), "{}"));
    }

    @Test
    public void loadingShowsAndHidesTheOverlay() throws Exception {
        // The overlay starts hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, overlay.container.getVisibility());
        assertEquals("success", run(new ShowLoading(), "{title:'Loading', mask:true}"));
        assertEquals(View.VISIBLE, overlay.container.getVisibility());
        assertEquals(View.VISIBLE, overlay.progressBar.getVisibility());
        // The progress bar must have a real size, not only be visible.
        assertTrue(overlay.progressBar.getLayoutParams().width != 0 && overlay.progressBar.getLayoutParams().height != 0);
        assertEquals("Loading", overlay.messageView.getText().toString());
        assertEquals(View.VISIBLE, overlay.maskButton.getVisibility());
        // The mask button is the last child, so it is drawn above the other overlay parts.
        assertSame(overlay.maskButton, overlay.container.getChildAt(overlay.container.getChildCount() - 1));
        assertEquals("success", run(new HideOverlay(), "{}"));
        assertEquals(View.INVISIBLE, overlay.container.getVisibility());
    }

    @Test
    public void modalAnswersWhichButton() throws Exception {
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        String[] expected = {"success {\"confirm\":true,\"cancel\":false}", "success {\"confirm\":false,\"cancel\":true}"};
        for (int i = 0; i < 2; i++) {
            // Nothing is answered until a button is pressed, so run returns an empty string.
            assertEquals("", run(new ShowModal(), "{title:'T', content:'C', confirmText:'OK', cancelText:'No'}"));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("T", shadowOf(dialog).getTitle().toString());
            assertEquals("C", shadowOf(dialog).getMessage().toString());
            assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            dialog.getButton(buttons[i]).performClick();
            // Runs the dismissal and answer posted by the click.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals(expected[i], String.join("; ", answers));
        }

        run(new ShowModal(), "{title:'T'}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Without confirmText and cancelText the buttons use the platform's OK and Cancel strings.
        assertEquals(activity.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(android.R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        run(new ShowModal(), "{title:'T', showCancel:false}");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // showCancel false hides the negative button with GONE.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Back press dismisses with confirm and cancel both false; answers holds only this because
        // the previous run cleared it.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("success {\"confirm\":false,\"cancel\":false}", String.join("; ", answers));
    }

    @Test
    public void actionSheetAnswersTheTappedItem() throws Exception {
        run(new ShowActionSheet(), "{itemList:['a','b']}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Items appear in itemList order.
        assertEquals("b", shadowOf(dialog).getItems()[1].toString());
        // A tap answers tapIndex with the zero-based position.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(List.of("success {\"tapIndex\":1}"), answers);

        run(new ShowActionSheet(), "{itemList:['a']}");
        // Cancelling without a tap answers a plain fail with no data.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("fail"), answers);
    }

    @Test
    public void toastStylePaymentAndParseFailures() throws Exception {
        // style is required: present gives success, missing gives fail.
        assertEquals("success", run(new ShowToastStyle(), "{style:'s'}"));
        assertEquals("fail", run(new ShowToastStyle(), "{}"));
        // A complete payment request parses but answers fail, with errCode 1 added to the not impl
        // data.
        assertEquals("fail {\"errMsg\":\"not impl\",\"errCode\":1}",
                run(new RequestPayment(), "{mode:'game', offerId:'o', currencyType:'CNY'}"));
        // Without offerId the request fails to parse and gets a plain fail.
        assertEquals("fail", run(new RequestPayment(), "{mode:'game', currencyType:'CNY'}"));
    }

    @Test
    public void shareCallsParseAndAnswerThroughTheBase() throws Exception {
        // ShareAppMessage needs shareTicket; the other share calls accept empty parameters.
        assertEquals(NOT_IMPL, run(new ShareAppMessage(), "{shareTicket:'t'}"));
        assertEquals("fail", run(new ShareAppMessage(), "{}"));
        assertEquals(NOT_IMPL, run(new ShareCardMessage(), "{}"));
        assertEquals(NOT_IMPL, run(new ShareDefault(), "{}"));
        assertEquals(NOT_IMPL, run(new ShareWithTicket(), "{}"));

        ShareTemplate template = new ShareTemplate();
        // With withShareTicket true the parameterList inside templateInfo is used and the outer
        // one ignored, giving 2 parameters.
        assertEquals(NOT_IMPL, run(template, "{withShareTicket:true, templateInfo:{parameterList:[{name:'a',value:'1'},{name:'b',value:'2'}]},"
                + " parameterList:[{name:'c',value:'3'}]}"));
        // The same template is reused, so parameters reflects the latest successful parse.
        assertEquals(2, template.parameters.length);
        // With withShareTicket false the outer list is used: 1 parameter, and 0 when it is absent.
        assertEquals(NOT_IMPL, run(template, "{withShareTicket:false, parameterList:[{name:'c',value:'3'}]}"));
        assertEquals(1, template.parameters.length);
        assertEquals(NOT_IMPL, run(template, "{withShareTicket:false}"));
        assertEquals(0, template.parameters.length);
        // An entry without a value, or no withShareTicket at all, fails parsing.
        assertEquals("fail", run(template, "{withShareTicket:false, parameterList:[{name:'c'}]}"));
        assertEquals("fail", run(template, "{}"));
    }

    @Test
    public void updateHandlerTakesOnlyApply() throws Exception {
        ViewComponent update = host.createElement(new UpdateHandler.Factory(), new JSONObject());
        ShadowLog.clear();
        // apply is accepted and, with no update listener set, only logs under the WXGame tag
        // instead of answering.
        assertTrue(host.command(update, "apply", new JSONObject()));
        assertEquals("未找到更新监听器", ShadowLog.getLogsForTag("WXGame").get(0).msg);
        // Any other command, such as check, is refused and nothing is answered.
        assertFalse(host.command(update, "check", new JSONObject()));
        assertTrue(answers.isEmpty());
    }

    @Test
    public void buttonDrawsAnswersCommandsAndClicks() throws Exception {
        int before = container.getChildCount();
        // At xhdpi, left 10, top 20, width 100 and height 40 become 20, 40, 200 and 80 px.
        ButtonElement button = (ButtonElement) host.createElement(new ButtonElement.ButtonElementFactory(), new JSONObject(
                "{text:'Go', style:{left:10, top:20, width:100, height:40, color:'#FF0000', fontSize:12}}"));
        Button view = button.textButton;
        // The button view is added to the container at the next free index.
        assertSame(view, container.getChildAt(before));
        assertEquals("Go", view.getText().toString());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(200, params.width);
        assertEquals(80, params.height);
        assertEquals(20, params.leftMargin);
        assertEquals(40, params.topMargin);
        // The six-digit #FF0000 gets full alpha, giving 0xFFFF0000.
        assertEquals(0xFFFF0000, view.getCurrentTextColor());

        // prop commands set a named property; here text becomes Stop.
        assertTrue(host.command(button, "prop", new JSONObject("{prop:'text', value:'Stop'}")));
        assertEquals("Stop", view.getText().toString());
        // style commands go through the same doubling: width 50 becomes 100 px.
        assertTrue(host.command(button, "style", new JSONObject("{prop:'width', value:50}")));
        assertEquals(100, view.getLayoutParams().width);
        assertTrue(host.command(button, "hide", new JSONObject()));
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertTrue(host.command(button, "show", new JSONObject()));
        assertEquals(View.VISIBLE, view.getVisibility());
        // An unknown command returns false.
        assertFalse(host.command(button, "spin", new JSONObject()));

        view.performClick();
        // A click is reported through onEvent, not as a callback.
        assertEquals(List.of("event click"), answers);
        host.removeElement(button);
        assertEquals(before, container.getChildCount());
        // Removing the element detaches its view and drops the element's reference to it.
        assertNull(button.textButton);

        // No style: a 0x0 box at the origin, filled black.
        ButtonElement bare = (ButtonElement) host.createElement(new ButtonElement.ButtonElementFactory(),
                new JSONObject("{type:'text', text:'Bare'}"));
        // Without a style the button is 0 px wide and its GradientDrawable background is filled
        // black.
        assertEquals(0, bare.textButton.getLayoutParams().width);
        assertEquals(Color.BLACK, ((GradientDrawable) bare.textButton.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void imageButtonShowsItsFile() throws Exception {
        File png = new File(activity.getCacheDir(), "b.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 4x4 PNG is written so the image button has a file to decode into a drawable.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ButtonElement button = (ButtonElement) host.createElement(new ButtonElement.ButtonElementFactory(), new JSONObject()
                .put("type", "image").put("image", png.getPath()).put("style", new JSONObject("{width:10, height:10}")));
        ImageButton view = button.imageButton;
        // An image-type button builds only the image view; the text view stays null.
        assertNull(button.textButton);
        assertNotNull(view.getDrawable());
        // width 10 at xhdpi gives 20 px.
        assertEquals(20, view.getLayoutParams().width);
        view.performClick();
        assertEquals(List.of("event click"), answers);
    }

    @Test
    public void otherElementsParseAndAnswerThroughTheBase() throws Exception {
        Component[] plain = {new DefaultElement(), new ExtendedRequestElement(), new PassthroughElement(), new ProbeElement(),
                new RequestElement(), new RouteElement(), new ServiceElement(), new ShadowElement(), new StubElement(),
                new TerminalElement(), new TimeoutElement(), new MapElement()};
        for (Component element : plain) {
            // The class name is the assertion message, so a failing element is named in the
            // report.
            assertEquals(element.getClass().getSimpleName(), NOT_IMPL, run(element, "{}"));
        }
        // Each row pairs parameters that parse with ones missing a required field, in the same
        // order as parsing below.
        String[][] required = {
                {"{cardList:[{cardId:'1', cardExt:{a:1}}, {cardId:'2', cardExt:'x'}]}", "{cardList:[{cardId:'1'}]}"},
                {"{cardList:[{cardId:'1', code:'c'}]}", "{cardList:[{code:'c'}]}"},
                {"{appId:'a', extraData:{b:1}}", "{path:'p'}"},
                {"{todayPlayedTime:5}", "{}"},
                {"{scope:'s'}", "{}"}};
        Component[] parsing = {new CardListElement(), new CodeCardListElement(), new MiniProgramElement(),
                new PlayTimeElement(), new ScopeElement()};
        for (int i = 0; i < parsing.length; i++) {
            assertEquals(NOT_IMPL, run(parsing[i], required[i][0]));
            // A missing required field fails parsing and gets a plain fail.
            assertEquals("fail", run(parsing[i], required[i][1]));
        }
        CardListElement cards = (CardListElement) parsing[0];
        run(cards, required[0][0]);
        // Both cards are kept, whether cardExt is an object or a string.
        assertEquals(2, cards.cards.length);
    }
}
