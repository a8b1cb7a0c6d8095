/*
 * Treats attribute indices 0, 1 and 2 as rel, mimeType and href. It stores href as the channel
 * link when the type is null or text/html and rel is null, self or alternate. rel and mimeType
 * stay on the handler between calls.
 */
package com.mivorio.dev161394.app211919;

import com.a.a.a.a;
import com.a.a.a.c;

final class LinkHandler extends a {
    private String href;
    private String rel;
    final FeedParser parent;
    private String mimeType;

    LinkHandler(FeedParser parent, c type, String path, String... name) {
        super(type, path, name);
        this.rel = AppConstants.STRING_EMPTY;
        this.href = AppConstants.STRING_EMPTY;
        this.mimeType = AppConstants.STRING_EMPTY;
        this.parent = parent;
    }

    @Override
    public final void a(int attributeIndex, String value, Object userdata) {
        ChannelStore ch = (ChannelStore) userdata;
        switch (attributeIndex) {
            case 0:
                rel = value;
                break;
            case 1:
                mimeType = value;
                break;
            case 2:
                href = value;
                // The check uses rel and mimeType from earlier calls, so those attributes must
                // arrive before href; for example, rel "enclosure" blocks the store. The starting
                // values are empty strings, which match neither null nor the allowed values.
                if ((mimeType == null || mimeType.equals("text/html"))
                        && (rel == null || rel.equals("self") || rel.equals("alternate"))) {
                    ch.put("link", value);
                }
                break;
        }
    }
}
