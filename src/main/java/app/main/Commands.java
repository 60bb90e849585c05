package app.main;

import unnamed.AlertAction;

/**
 * Shared actions built from localized strings when the class loads. HomeScreen matches
 * sectionsCommand by identity, so these same instances must be used everywhere.
 */
public final class Commands {
	public static final AlertAction nextPageCommand = new AlertAction(Lang.getString(0));
	public static final AlertAction menuCommand = new AlertAction(Lang.getString(1));
	public static final AlertAction previousPageCommand = new AlertAction(Lang.getString(2));
	public static final AlertAction faqCommand = new AlertAction(Lang.getString(36));
	public static final AlertAction websiteCommand = new AlertAction(Lang.getString(38));
	public static final AlertAction playCommand = new AlertAction(Lang.getString(74));
	public static final AlertAction stopCommand = new AlertAction(Lang.getString(75));
	public static final AlertAction sectionsCommand = new AlertAction(Lang.getString(84));
	/**
	 * Arrow labels are not localized.
	 */
	public static final AlertAction previousCommand = new AlertAction("<");
	public static final AlertAction nextCommand = new AlertAction(">");
	public static final AlertAction helpCommand = new AlertAction(Lang.getString(89));
}
