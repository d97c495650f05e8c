package com.sohu.inputmethod.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrovan.inputmethod.mi.R;

import unnamed.NameLengthWatcher;
import unnamed.SymbolLengthWatcher;

/**
 * Edits one user symbol: a short name (at most 4 GBK bytes) and the symbol text (at most 30 GBK
 * bytes). Save hands both back to UserSymbolList with the entry's index (-1 for a new one); it is
 * enabled only while the symbol is not empty.
 */
public class UserSymbolEdit extends Activity implements View.OnClickListener {
    private EditText nameEdit;
    private EditText symbolEdit;
    private Button saveButton;
    private Button cancelButton;
    private int index;

    private static void logMessage(String msg) {
    }

    public static void log(String msg) {
        logMessage(msg);
    }

    public static EditText getNameEdit(UserSymbolEdit edit) {
        return edit.nameEdit;
    }

    public static EditText getSymbolEdit(UserSymbolEdit edit) {
        return edit.symbolEdit;
    }

    public static Button getSaveButton(UserSymbolEdit edit) {
        return edit.saveButton;
    }

    public static void showToast(UserSymbolEdit edit, String msg) {
        Toast.makeText(edit, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_symbol_edit);

        nameEdit = (EditText) findViewById(R.id.et_symbol_name);
        symbolEdit = (EditText) findViewById(R.id.et_symbol_text);
        saveButton = (Button) findViewById(R.id.btn_symbol_save);
        cancelButton = (Button) findViewById(R.id.btn_symbol_cancel);

        index = getIntent().getIntExtra(UserSymbolList.EXTRA_INDEX, -1);
        if (index >= 0) {
            nameEdit.setText(getIntent().getStringExtra(UserSymbolList.EXTRA_NAME));
            symbolEdit.setText(getIntent().getStringExtra(UserSymbolList.EXTRA_SYMBOL));
        }
        // The watchers keep Save in step from here on; this sets it for the text filled in above.
        saveButton.setEnabled(symbolEdit.getText().length() != 0);

        nameEdit.addTextChangedListener(new NameLengthWatcher(this));
        symbolEdit.addTextChangedListener(new SymbolLengthWatcher(this));
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void onClick(View view) {
        if (view == saveButton) {
            Intent data = new Intent();
            data.putExtra(UserSymbolList.EXTRA_INDEX, index);
            data.putExtra(UserSymbolList.EXTRA_NAME, nameEdit.getText().toString());
            data.putExtra(UserSymbolList.EXTRA_SYMBOL, symbolEdit.getText().toString());
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
