package com.adventnet.servicedesk.utils;

public class ServiceDeskUtil {

	public static ServiceDeskUtil getInstance() {
		return new ServiceDeskUtil();
	}

	public Long getSystemUser() throws Exception {
		throw new UnsupportedOperationException();
	}

	public boolean isAssetBuild() {
		throw new UnsupportedOperationException();
	}

	public boolean isServiceDeskBuild() {
		throw new UnsupportedOperationException();
	}
}
