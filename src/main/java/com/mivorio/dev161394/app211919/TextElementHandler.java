package com.mivorio.dev161394.app211919;

import com.a.a.a.a;
import com.a.a.a.c;

final class TextElementHandler extends a {
    final String value;
    
    TextElementHandler(c type, String path, String[] name, String value) {
        super(type, path, name);
        this.value = value;
    }

    /**
     * Strips only leading whitespace, then stores the text under the field name given at
     * construction.
     */
    @Override
    public final void a(String body, Object valor) {
        ChannelStore channelStore = (ChannelStore) valor;
        body = body.replaceAll("^\\s+", AppConstants.STRING_EMPTY);
        channelStore.put(value, body);
    }

}
