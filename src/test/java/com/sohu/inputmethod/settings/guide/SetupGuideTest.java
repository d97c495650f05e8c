/*
 * Walks the first-run guide screens as a user meets them: SettingGuideActivity,
 * GuideSettingsNewFeature, Guide, GuideSettingsBasic and GuideSettingsContact. Several tests make
 * this package's SogouIME the enabled and default input method through the shadow
 * InputMethodManager and the secure default setting. They start the service with a
 * ServiceController kept in ime, so the @After method can destroy it. startImeOnAnEditor binds the
 * service to an EditText as the framework would, so tests can inspect the keyboard it shows. The
 * main looper is idled after broadcasts, service starts and dialog clicks, since the pages react
 * through posted messages.
 */
package com.sohu.inputmethod.settings.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The first-run setup guide and its pages as a new user goes through them.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupGuideTest {

    /**
     * Set only by tests that start SogouIME; left null otherwise, so stopIme destroys only a
     * service that was created.
     */
    private ServiceController<SogouIME> ime;

    @After
    public void stopIme() {
        if (ime != null) {
            ime.destroy();
        }
    }

    @Test
    public void firstStepOpensTheInputMethodSettings() {
        SettingGuideActivity guide = Robolectric.buildActivity(SettingGuideActivity.class).setup().get();

        // The first-step button is expected to send the user to the system input method settings.
        guide.findViewById(R.id.setting_guide_set_selected).performClick();

        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());
    }

    @Test
    public void onceEnabledAndPickedTheGuideOpensTheNewFeaturePage() {
        SettingGuideActivity guide = Robolectric.buildActivity(SettingGuideActivity.class).setup().get();
        // OK stays disabled until this input method is both enabled and selected.
        assertFalse(guide.findViewById(R.id.setting_guide_ok).isEnabled());

        // The user enables this input method and picks it; the system then tells the guide.
        InputMethodInfo info = new InputMethodInfo(guide.getPackageName(), SogouIME.class.getName(), "IME", null);
        shadowOf((InputMethodManager) guide.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(info));
        Settings.Secure.putString(guide.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
        // The broadcast is delivered when the main looper idles and makes the guide re-check the
        // enabled and default state.
        guide.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.findViewById(R.id.setting_guide_ok).isEnabled());
        // The loading dialog stays up until the service runs; creating SogouIME and idling is what
        // moves the guide on to GuideSettingsNewFeature.
        assertTrue(guide.loadingDialog.isShowing());

        // The system starts the picked input method.
        ime = Robolectric.buildService(SogouIME.class).create();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(GuideSettingsNewFeature.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void qwertyChosenOnTheNewFeaturePageIsWhatTheKeyboardShows() {
        GuideSettingsNewFeature page = Robolectric.buildActivity(GuideSettingsNewFeature.class).setup().get();

        // Choosing rl_pinyin26 is stored as the qwerty value. The keyboard type read back from the
        // running service's status confirms the keyboard actually shows qwerty.
        page.findViewById(R.id.rl_pinyin26).performClick();

        assertEquals(page.getString(R.string.val_kbd_qwerty), SettingManager.getInstance(page).getPortraitKeyboard());
        SogouIME service = startImeOnAnEditor();
        assertEquals(IMEInterface.IME_KEYBOARD_QWERTY,
                IMEInterface.getKeyboardType(SogouIME.getImeStatusInfo(service).keyboardType));
    }

    @Test
    public void basicSettingsPageShowsAndStoresWhatTheSettingsScreenUses() {
        Context app = RuntimeEnvironment.getApplication();
        String vibrate = app.getString(R.string.pref_vibrate_value);
        // The settings screen keeps the vibration strength as an int.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(vibrate, 3).commit();
        // a new process: nothing has started Environment yet
        ReflectionHelpers.setStaticField(Environment.class, "instance", null);
        ReflectionHelpers.setStaticField(Environment.class, "keymapDirPath", null);
        // With both statics cleared, the page must set up Environment itself, and the stored int 3
        // must show as a checked box.
        GuideSettingsBasic page = Robolectric.buildActivity(GuideSettingsBasic.class).setup().get();
        CheckBox vibrateBox = (CheckBox) page.findViewById(R.id.guide_settings_vibrate);
        assertTrue(vibrateBox.isChecked());

        // Unchecking is expected to store the int 0, keeping the int type the settings screen
        // reads rather than a boolean.
        vibrateBox.setChecked(false);
        page.findViewById(R.id.guide_settings_bubble).performClick();
        AlertDialog keyboards = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the keyboard dialog is the choice saved as qwerty once the positive button is
        // pressed.
        shadowOf(keyboards).clickOnItem(1);
        keyboards.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt(vibrate, -1));
        assertEquals(app.getString(R.string.val_kbd_qwerty), SettingManager.getInstance(app).getPortraitKeyboard());
    }

    @Test
    public void skippingTheTutorialOpensTheBasicThenTheContactsPage() {
        Context app = RuntimeEnvironment.getApplication();
        // The user has enabled and picked this input method, and it runs.
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), SogouIME.class.getName(), "IME", null);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(info));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
        ime = Robolectric.buildService(SogouIME.class).create();
        // With the IME already running, Guide shows a dialog within 200 ms of main-looper time;
        // its negative button skips the tutorial.
        Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent basic = shadowOf(guide).getNextStartedActivity();
        assertEquals(GuideSettingsBasic.class.getName(), basic.getComponent().getClassName());
        // The page is built from the intent Guide started, so it receives whatever extras Guide
        // put there.
        GuideSettingsBasic page = Robolectric.buildActivity(GuideSettingsBasic.class, basic).setup().get();
        page.findViewById(R.id.guide_settings_basic_next).performClick();
        assertEquals(GuideSettingsContact.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactsPageImportsContactsAndRevealsItsSecondPicture() {
        GuideSettingsContact page = Robolectric.buildActivity(GuideSettingsContact.class).setup().get();

        // A long press on the first picture followed by the button click performs the import; the
        // test then expects the second picture to be visible.
        page.findViewById(R.id.guide_settings_contact_p1).performLongClick();
        page.findViewById(R.id.guide_settings_contact_bt).performClick();

        assertTrue(page.findViewById(R.id.guide_settings_contact_p2).isShown());
        // contactsImported is read from the shared StatisticsData instance the import updated.
        assertTrue(UpgradeDictionary.StatisticsData.getInstance(page).contactsImported);
    }

    /** SogouIME served to an EditText the way the framework does it. */
    private SogouIME startImeOnAnEditor() {
        // A plain activity hosts the EditText so that it can take focus and create an input
        // connection.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText editor = new EditText(activity);
        activity.setContentView(editor);
        editor.requestFocus();
        ime = Robolectric.buildService(SogouIME.class).create();
        SogouIME service = ime.get();
        EditorInfo info = new EditorInfo();
        // The interface from onCreateInputMethodInterface is used as the framework uses it, so
        // startInput hands the service the editor's connection and EditorInfo.
        InputMethod method = (InputMethod) service.onCreateInputMethodInterface();
        method.startInput(editor.onCreateInputConnection(info), info);
        // The input and candidates views are created and set by hand, since no window manager
        // attaches them here.
        service.setInputView(service.onCreateInputView());
        service.setCandidatesView(service.onCreateCandidatesView());
        // What attachToken does for the input method's window, which Robolectric has no display for.
        ReflectionHelpers.callInstanceMethod(service.getWindow(), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        // onStartInputView, then showWindow, then idling lays out the keyboard; the assertion
        // below requires a keyboard view to exist.
        service.onStartInputView(info, false);
        service.showWindow(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(SogouIME.getKeyboardView(service));
        return service;
    }
}
