package com.mivorio.dev161394.app211919;

// The download FileDownloader runs: HttpDownloader copies while it is not cancelled.
final class DownloadTask {
	final FileDownloader downloader;
	final String uri;
	volatile boolean cancelled;

	DownloadTask(FileDownloader downloader, String uri) {
		this.downloader = downloader;
		this.uri = uri;
	}
}
