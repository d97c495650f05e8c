/*
 * When the dialog is confirmed, deletes the word at the stored index from the engine, refreshes
 * the engine and the candidates, and adds one pending refresh to the statistics. Which button was
 * clicked is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.SogouIME;

/**
 * 点击认同删除
 */
public class WordDeleteListener
implements DialogInterface.OnClickListener
{
    final int index;
    final SogouIME ime;

    public WordDeleteListener(SogouIME ime, int index)
    {
        this.ime = ime;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The word is deleted before the engine refresh, the input refresh flag and the candidate
        // redisplay that follow.
        SogouIME.getImeInterface(ime).deleteWord(index);
        SogouIME.getImeInterface(ime).refresh();
        SogouIME.refreshInputFromFlag(ime,true);
        SogouIME.showCandidates(ime);
        SogouIME.getStatistics(ime).pendingRefresh++;
    }
}
