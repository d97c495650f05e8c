/*
 * A candidate filter that never consumes an action. Each of its three methods returns false and
 * changes nothing, and the IME reference is never read.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;

public class NoOpCommitListener
implements CandidateFilter
{
	final SogouIME ime;

    public NoOpCommitListener(SogouIME ime)
    {
        super();
        this.ime = ime;
    }

    @Override
    public boolean matchesInfix(int i, CharSequence text)
    {
        return false;
    }

    @Override
    public boolean matchesPrefix(int i, CharSequence text)
    {
        return false;
    }

    @Override
    public boolean matchesSuffix(int i, CharSequence text)
    {
        return false;
    }
}
