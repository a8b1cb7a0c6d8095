package com.mivorio.dev161394.app211919;

import android.app.Service;
import android.os.Binder;

/**
 * Binder every service hands its clients: it gives them the service itself.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
