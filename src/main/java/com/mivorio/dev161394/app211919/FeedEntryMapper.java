/*
 * Builds the list of element handlers for feed items from a mapping's field paths. Each known
 * field with a path gets a TextElementHandler that stores its text under that field name. The ITEM
 * path gets an EntryInsertHandler, which turns the collected fields into a row. The mapping then
 * appends its own extra handlers, followed by either group or thumbnail handlers.
 */
package com.mivorio.dev161394.app211919;

import com.a.a.a.c;

import java.util.ArrayList;
import java.util.Map;

public final class FeedEntryMapper {

	/**
	 * The text found at the given path is stored in the ChannelStore under the name in fieldName.
	 */
	public static void addTextHandler(final ArrayList handlers, final String fieldName, final String path) {
		TextElementHandler handler = new TextElementHandler(c.CHARACTER, path, new String[0], fieldName);
		handlers.add(handler);
	}

	/**
	 * A field whose path is null in the mapping is skipped. For example, a format without updated
	 * gets no handler for it.
	 */
	public final void addItemHandlers(final ArrayList handlers, final BaseFeedMapping mapping,
			final boolean withThumbnails, final boolean groupMappings) {
		Map<String, String> fieldPaths = mapping.getFieldPaths();

		String elementPath = fieldPaths.get("title");
		if (elementPath != null) {
			addTextHandler(handlers, "title", elementPath);
		}

		elementPath = fieldPaths.get("link");
		if (elementPath != null) {
			addTextHandler(handlers, "link", elementPath);
		}

		elementPath = fieldPaths.get("description");
		if (elementPath != null) {
			addTextHandler(handlers, "description", elementPath);
		}

		elementPath = fieldPaths.get("content");
		if (elementPath != null) {
			addTextHandler(handlers, "content", elementPath);
		}

		elementPath = fieldPaths.get("pubdate");
		if (elementPath != null) {
			addTextHandler(handlers, "pubdate", elementPath);
		}

		elementPath = fieldPaths.get("updated");
		if (elementPath != null) {
			addTextHandler(handlers, "updated", elementPath);
		}

		elementPath = fieldPaths.get("encoded");
		if (elementPath != null) {
			addTextHandler(handlers, "encoded", elementPath);
		}

		// At most one EntryInsertHandler is added, and only when the mapping defines an ITEM path.
		elementPath = fieldPaths.get("ITEM");
		if (elementPath != null) {
			EntryInsertHandler handler = new EntryInsertHandler(this, c.TAG, elementPath);
			handlers.add(handler);
		}

		mapping.addExtraMappings(handlers);

		// Group mappings take precedence over thumbnails: when both flags are true, only
		// addGroupMappings runs. addThumbnailMappings always receives true here, because
		// groupMappings is false on that branch.
		if (groupMappings) {
			mapping.addGroupMappings(handlers);
		} else if (withThumbnails) {
			mapping.addThumbnailMappings(handlers, !groupMappings);
		}

	}

}
