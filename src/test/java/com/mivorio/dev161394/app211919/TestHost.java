package com.mivorio.dev161394.app211919;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLConnection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that Android does and Robolectric doesn't: bindService hands out the real
 * services' binders, started service intents run through the real services (IntentService work on
 * its worker thread, waited for), MediaPlayer knows every source, AsyncTasks run inline, external
 * storage is mounted as on a device, URL.getContent gives an image's stream, and the
 * station and feed host (stubs/host.py) answers on localhost:18995.
 */
final class TestHost {
	static final int HOST_PORT = 18995;
	private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private static final Set<Intent> bound = Collections.newSetFromMap(new IdentityHashMap<>());
	private static Process host;
	private static int startId;

	private TestHost() {
	}

	static void start() {
		services.clear();
		bound.clear();
		startHost();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(lengths(60000));
		// URL.getContent answers an image with its input stream, as on Android (the JVM's
		// handlers give an image producer); the factory can be set once per JVM.
		if (System.getProperties().putIfAbsent("testhost.contentHandlers", "set") == null)
			URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		try {
			ServiceInfo[] infos = app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
			for (ServiceInfo info : infos) {
				Class<?> type = Class.forName(info.name);
				if (IntentService.class.isAssignableFrom(type))
					continue;
				ComponentName name = new ComponentName(app.getPackageName(), info.name);
				Intent explicit = new Intent().setComponent(name);
				IBinder binder = service(name).onBind(explicit);
				shadowApp.setComponentNameAndServiceForBindServiceForIntent(explicit, name, binder);
				for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(name))
					for (Iterator<String> actions = filter.actionsIterator(); actions.hasNext();)
						shadowApp.setComponentNameAndServiceForBindServiceForIntent(
								new Intent(actions.next()).setPackage(app.getPackageName()), name, binder);
			}
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Media lengths by the source's URL: a live stream (/stream/) runs a day, a file the given length. */
	static ShadowMediaPlayer.MediaInfoProvider lengths(int fileLength) {
		return source -> new ShadowMediaPlayer.MediaInfo(
				ReflectionHelpers.<String>getField(source, "dataSource").contains("/stream/") ? 86400000 : fileLength, 0);
	}

	/** The live instance of a service of the app, created as Android creates it on first use. */
	@SuppressWarnings("unchecked")
	static <T extends Service> T service(Class<T> type) {
		return (T) service(new ComponentName(RuntimeEnvironment.getApplication(), type));
	}

	/** Runs started service intents and idles the loopers until nothing is left to do. */
	static void idle() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		boolean busy = true;
		while (busy) {
			main.idle();
			busy = false;
			Intent intent;
			while ((intent = app.getNextStartedService()) != null) {
				busy = true;
				// Robolectric lists bound intents with the started ones; Android starts none of them.
				if (bound.remove(intent))
					continue;
				ComponentName name = intent.getComponent();
				if (name == null) {
					ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
					name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
				}
				service(name).onStartCommand(intent, 0, ++startId);
			}
			for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext();) {
				ServiceController<? extends Service> controller = it.next();
				if (controller.get() instanceof IntentService) {
					ShadowPausedLooper worker = (ShadowPausedLooper) shadowOf(workerLooper(controller.get()));
					worker.idle();
					if (shadowOf(controller.get()).isStoppedBySelf()) {
						worker.unPause();
						controller.destroy();
						it.remove();
					}
				}
			}
			main.idle();
		}
	}

	private static Service service(ComponentName name) {
		ServiceController<? extends Service> controller = services.get(name.getClassName());
		if (controller == null) {
			try {
				controller = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class),
						new Intent().setComponent(name)).create();
			}
			catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			if (controller.get() instanceof IntentService)
				((ShadowPausedLooper) shadowOf(workerLooper(controller.get()))).pause();
			services.put(name.getClassName(), controller);
		}
		return controller.get();
	}

	static Looper workerLooper(Service service) {
		return ReflectionHelpers.getField(service, "mServiceLooper");
	}

	/** Notes each bound intent, so that idle() doesn't run it through onStartCommand. */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class BindRecorder extends ShadowContextImpl {
		@Implementation
		@Override
		protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
			bound.add(intent);
			return super.bindService(intent, connection, flags);
		}
	}

	/** A page of a test's own on a free port of this machine, until the server is stopped. */
	static HttpServer serve(String path, String body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext(path, exchange -> {
			byte[] page = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static synchronized void startHost() {
		if (answers())
			return;
		try {
			File script = new File(System.getProperty("project.basedir", "."), "stubs/host.py");
			host = new ProcessBuilder("python3", script.getPath(), String.valueOf(HOST_PORT))
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			Runtime.getRuntime().addShutdownHook(new Thread(host::destroy));
			for (int i = 0; i < 100 && !answers(); i++)
				Thread.sleep(50);
		}
		catch (Exception e) {
			throw new IllegalStateException("station host did not start", e);
		}
	}

	private static boolean answers() {
		try (Socket socket = new Socket("localhost", HOST_PORT)) {
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
}
