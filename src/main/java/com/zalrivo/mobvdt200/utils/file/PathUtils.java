package com.zalrivo.mobvdt200.utils.file;

public final class PathUtils {
	public static String normalizePath(String path) {
		// Turns backslash runs into "/", then collapses repeated slashes: " a\\b//c/ " becomes
		// "a/b/c/". A null path throws NullPointerException.
		String pathT = path.trim().replaceAll("\\\\+", "/").replaceAll("\\\\+|/+", "/");
		// The length check keeps a lone "/" as the root.
		if (pathT.length() > 1 && pathT.endsWith("/"))
			pathT = pathT.substring(0, pathT.length() - 1);
		return pathT;
	}
}
