/*
 * Public mutable fields hold a line count and width, spacing and height values, while the view
 * reference is fixed at construction through the private constructor.
 */
package unnamed;

import com.sohu.inputmethod.settings.hotdict.AutoLineBreakView;

/**
 * Класс параметров для AutoLineBreakView.
 */
public class LineBreakParams {

    public int lineCount;

    public int widthValue;
    public int spacingValue;
    public int heightValue;

    // Сквозная ссылка на view.
    final AutoLineBreakView view;

    private LineBreakParams(AutoLineBreakView view) {
        this.view = view;
    }

    public LineBreakParams(AutoLineBreakView view, LineBreakViewAccess access) {
        this(view);
    }

}
