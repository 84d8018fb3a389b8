/*
 * Trims a path, collapses every run of slashes or backslashes into one "/", and drops a trailing
 * slash unless the result is just "/"; for example " a\\\\b//c/ " becomes "a/b/c".
 */
package com.zalrivo.mobvdt200.utils.file;

public final class PathUtils {
	public static String normalizePath(String path) {
		String normalized = path.trim().replaceAll("\\\\+", "/").replaceAll("\\\\+|/+", "/");
		if (normalized.length() > 1 && normalized.endsWith("/"))
			normalized = normalized.substring(0, normalized.length() - 1);
		return normalized;
	}
}
