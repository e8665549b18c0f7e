/*
 * Holds two mutable static int values named for location permission texts.
 */
package permission;

public final class PermissionStrings {
	public static int location_permission_name_for_title = 2131886211;
	public static int location_permission_settings_message = 2131886212;

	private PermissionStrings() {
	}
}
