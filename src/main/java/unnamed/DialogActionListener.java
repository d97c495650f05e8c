/*
 * Dialog button listener that passes the title and message captured at construction to the page
 * builder's handleAction, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

class DialogActionListener implements DialogInterface.OnClickListener {

    final HotdictPageBuilder owner;

    final String title;

    final String message;

    DialogActionListener(HotdictPageBuilder owner, String title, String message) {
        this.owner = owner;
        this.title = title;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.handleAction(this.title, this.message);
    }
}
