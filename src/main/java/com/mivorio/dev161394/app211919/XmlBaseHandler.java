/*
 * Copies attribute index 0 of the matched element into the ChannelStore under xmlbase; null values
 * and all other attribute indices are ignored.
 */
package com.mivorio.dev161394.app211919;

import com.a.a.a.a;
import com.a.a.a.c;

final class XmlBaseHandler extends a {
    final FeedParser parent;
    XmlBaseHandler(FeedParser parent, c type, String path, String... name) {
        super(type, path, name);
        this.parent = parent;
    }

    @Override
    public final void a(int attributeIndex, String value, Object userdata) {
        ChannelStore ch = (ChannelStore) userdata;
        switch (attributeIndex) {
            case 0:
                if (value != null) {
                    ch.put("xmlbase", value);
                }
                break;
        }
    }

}
