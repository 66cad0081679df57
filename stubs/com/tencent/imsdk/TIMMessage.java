// Stand-in for the Tencent IM SDK (its Java needs native libraries that don't load here): a message, a list of
// elements.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();

    /**
     * @return 0 on success, 1 for a null element
     */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        if (i < 0 || i >= elems.size()) {
            return null;
        }
        return elems.get(i);
    }
}
