/*
 * Holds string constants with bundle-relative paths of the PNG icons, used as image keys.
 */
package com.norrolix.tool.resource.image;

/**
 * Keys of the programs' images: paths of the icon files in the bundle (blank placeholders here).
 */
public class Images {

	public static final String AUDIT_LOG = "icons/audit_log.png";

	public static final String AUDIT_RULE = "icons/audit_rule.png";

	public static final String DATABASE = "icons/database.png";

	public static final String DISK = "icons/disk.png";

	/**
	 * FIRST_PAGE, PREVIOUS_PAGE, NEXT_PAGE and LAST_PAGE each have a matching _DISABLED key, so
	 * code that shows either state needs both keys of its pair.
	 */
	public static final String FIRST_PAGE = "icons/first_page.png";

	public static final String FIRST_PAGE_DISABLED = "icons/first_page_disabled.png";

	public static final String FOLDER_EXT = "icons/folder_ext.png";

	public static final String HOME = "icons/home.png";

	public static final String LAST_PAGE = "icons/last_page.png";

	public static final String LAST_PAGE_DISABLED = "icons/last_page_disabled.png";

	public static final String NEW = "icons/new.png";

	public static final String NEXT_PAGE = "icons/next_page.png";

	public static final String NEXT_PAGE_DISABLED = "icons/next_page_disabled.png";

	public static final String PREVIOUS_PAGE = "icons/previous_page.png";

	public static final String PREVIOUS_PAGE_DISABLED = "icons/previous_page_disabled.png";

	public static final String REFRESH = "icons/refresh.png";
}
