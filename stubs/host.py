#!/usr/bin/env python3
"""Stand-in for the station and feed hosts, which can't be had: a small Shoutcast-style server on
this machine. It serves the files under stubs/host/ (sample feeds, audio), live streams at
/stream/<name> (the audio files of stubs/host/audio/ in turn, paced at their bitrate) and the
Shoutcast stats line at /7.html, counted from the streams' real listeners.

Usage: python3 stubs/host.py [port]   (default 18995; the app's resource URLs point at localhost:18995)
"""
import os, sys, threading, time, wave
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'host')
AUDIO = os.path.join(ROOT, 'audio')
MAX_LISTENERS = 32
lock = threading.Lock()
listeners = {}   # client address -> open stream connections
peak = 0
started = time.time()


def tracks():
	return sorted(f for f in os.listdir(AUDIO) if f.endswith('.wav'))


def now_playing():
	"""The track the stations play now: each track in turn, for as long as it lasts."""
	names = tracks()
	if not names:
		return None, 0
	lengths = []
	for name in names:
		with wave.open(os.path.join(AUDIO, name)) as w:
			lengths.append(max(1.0, w.getnframes() / w.getframerate()))
	t = (time.time() - started) % sum(lengths)
	for name, length in zip(names, lengths):
		if t < length:
			return name, length
		t -= length
	return names[-1], lengths[-1]


def bitrate(name):
	with wave.open(os.path.join(AUDIO, name)) as w:
		return w.getframerate() * w.getnchannels() * w.getsampwidth() * 8 // 1000


class Handler(SimpleHTTPRequestHandler):
	def __init__(self, *args, **kwargs):
		super().__init__(*args, directory=ROOT, **kwargs)

	def do_GET(self):
		if self.path == '/7.html':
			return self.stats()
		if self.path.startswith('/stream/'):
			return self.stream()
		return super().do_GET()

	def stats(self):
		name, _ = now_playing()
		with lock:
			current = sum(listeners.values())
			line = '%d,%d,%d,%d,%d,%d,%s' % (current, 1 if name else 0, peak, MAX_LISTENERS, len(listeners),
				bitrate(name) if name else 0, os.path.splitext(name)[0].replace('_', ' ') if name else '')
		body = ('<html><body>%s</body></html>' % line).encode('utf-8')
		self.send_response(200)
		self.send_header('Content-Type', 'text/html')
		self.send_header('Content-Length', str(len(body)))
		self.end_headers()
		self.wfile.write(body)

	def stream(self):
		global peak
		name, _ = now_playing()
		if name is None:
			return self.send_error(503, 'No source')
		client = self.client_address[0]
		with lock:
			listeners[client] = listeners.get(client, 0) + 1
			peak = max(peak, sum(listeners.values()))
		try:
			self.send_response(200)
			self.send_header('Content-Type', 'audio/x-wav')
			self.send_header('icy-name', self.path[len('/stream/'):])
			self.end_headers()
			while True:
				name, _ = now_playing()
				with open(os.path.join(AUDIO, name), 'rb') as f:
					data = f.read()
				rate = max(1, bitrate(name) * 125)   # bytes a second
				for i in range(0, len(data), rate):
					self.wfile.write(data[i:i + rate])
					time.sleep(1)
		except (BrokenPipeError, ConnectionResetError):
			pass
		finally:
			with lock:
				listeners[client] -= 1
				if listeners[client] == 0:
					del listeners[client]


if __name__ == '__main__':
	port = int(sys.argv[1]) if len(sys.argv) > 1 else 18995
	ThreadingHTTPServer(('localhost', port), Handler).serve_forever()
