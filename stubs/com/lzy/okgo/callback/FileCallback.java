// Stand-in for OkGo (not served by the registries here): a download into destDir/destName.
package com.lzy.okgo.callback;

import java.io.File;

/**
 * OkGo's own callbacks receive more than the bare File or exception.
 */
public abstract class FileCallback {
	public final String destDir, destName;

	public FileCallback(String destDir, String destName) {
		this.destDir = destDir;
		this.destName = destName;
	}

	public void downloadProgress(long current, long total) {
	}

	public abstract void onSuccess(File file);

	public abstract void onError(Exception e);
}
