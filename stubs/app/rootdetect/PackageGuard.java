// Stand-in for the package lookup wrapper: passes each call to the PackageManager and lets its
// failures propagate without declaring them.
package app.rootdetect;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageGuard {

	private PackageGuard() {
	}

	/** The PackageManager's PackageInfo; throws NameNotFoundException, undeclared, when not installed. */
	public static PackageInfo getSpoofedPackageInfo(PackageManager pm, String name, int flags) {
		try {
			return pm.getPackageInfo(name, flags);
		} catch (PackageManager.NameNotFoundException e) {
			throw PackageGuard.<RuntimeException>sneakyThrow(e);
		}
	}

	/** The installer's package name (null when unknown); throws, undeclared, when not installed. */
	@SuppressWarnings("deprecation")
	public static String getInstallerPackage(PackageManager pm, String name) {
		try {
			pm.getPackageInfo(name, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalArgumentException("Package is not installed: " + name, e);
		}
		return pm.getInstallerPackageName(name);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> T sneakyThrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
}
