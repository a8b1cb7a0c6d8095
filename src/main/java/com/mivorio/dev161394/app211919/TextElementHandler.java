/*
 * Stores the element's text in the ChannelStore under fieldName with leading whitespace removed;
 * trailing whitespace is kept.
 */
package com.mivorio.dev161394.app211919;

import com.a.a.a.a;
import com.a.a.a.c;

final class TextElementHandler extends a {
    final String fieldName;
    
    TextElementHandler(c type, String path, String[] name, String fieldName) {
        super(type, path, name);
        this.fieldName = fieldName;
    }

    @Override
    public final void a(String body, Object userdata) {
        ChannelStore channelStore = (ChannelStore) userdata;
        body = body.replaceAll("^\\s+", AppConstants.STRING_EMPTY);
        channelStore.put(fieldName, body);
    }

}
