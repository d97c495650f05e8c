/*
 * Drives UserSymbolList through its menu and list. Each time it opens the UserSymbolEdit screen
 * that was requested, fills in a name and text, and hands the edit's result back as the framework
 * would. The test adds two symbols, edits the first, deletes the second by long press and
 * confirmation, then tries to add one with empty text. Finally it reads symuser.xml from the files
 * dir with SymbolManager to see what was saved.
 */
package com.sohu.inputmethod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import com.evrovan.inputmethod.mi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import unnamed.SymbolManager;

@RunWith(RobolectricTestRunner.class)
public class UserSymbolListTest {

    /** Opens the edit screen the list asked for, types into it and hands its result back. */
    private static UserSymbolEdit edit(UserSymbolList list, String name, String symbol) {
        // Takes the most recent start-for-result request, so each call must directly follow the
        // action that opened the edit screen.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        UserSymbolEdit edit = Robolectric.buildActivity(UserSymbolEdit.class, request.intent).setup().get();
        ((android.widget.EditText) edit.findViewById(R.id.et_symbol_name)).setText(name);
        ((android.widget.EditText) edit.findViewById(R.id.et_symbol_text)).setText(symbol);
        // A user can press Save only while it is enabled.
        if (edit.findViewById(R.id.btn_symbol_save).isEnabled()) {
            edit.findViewById(R.id.btn_symbol_save).performClick();
            ShadowActivity shadowEdit = shadowOf(edit);
            // Passing the original request intent matches the result to the list's pending
            // request.
            shadowOf(list).receiveResult(request.intent, shadowEdit.getResultCode(), shadowEdit.getResultIntent());
        }
        return edit;
    }

    @Test
    public void addsEditsAndDeletesSymbolsAndRefusesAnEmptyOne() {
        UserSymbolList list = Robolectric.buildActivity(UserSymbolList.class).setup().get();

        // Menu.FIRST is the menu item that opens an empty edit screen for a new symbol.
        shadowOf(list).clickMenuItem(Menu.FIRST);
        edit(list, "smil", ":-)");
        shadowOf(list).clickMenuItem(Menu.FIRST);
        edit(list, "star", "☆☆");

        ListView listView = list.getListView();
        shadowOf(listView).populateItems();
        // After populateItems, position 0 is the first symbol added, which is edited into wink.
        shadowOf(listView).performItemClick(0);
        edit(list, "wink", ";-)");

        // Long press at position 1 targets the second symbol; the dialog's positive button
        // confirms the deletion.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        shadowOf(list).clickMenuItem(Menu.FIRST);
        // Empty text leaves Save disabled, so edit returns without sending a result and nothing is
        // added.
        UserSymbolEdit refused = edit(list, "none", "");
        assertFalse(refused.findViewById(R.id.btn_symbol_save).isEnabled());

        SymbolManager saved = new SymbolManager();
        saved.loadSymbolsFromFile(list.getFilesDir() + "/symuser.xml");
        // The file holds only the edited symbol; the deleted and refused ones are absent.
        assertEquals(Arrays.asList(";-)"), saved.getTextsByIndex(-1));
        assertEquals(Arrays.asList("wink"), saved.getNamesByIndex(-1));
    }
}
