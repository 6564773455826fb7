/*
 * Turns the raw text printed by the root and BusyBox shell checks into display strings kept in
 * public static fields, then asks ResultsDisplay to show them. parseBusyBox slices one BusyBox
 * report by its marker labels, while parseResults is called once per check output and runs every
 * block whose marker the text contains. System-file groups build up in systemFileResults across
 * calls and are reordered by groupSystemFileResults, so a later su "--version" result can only add
 * its version line to a group parsed earlier. reportStages reads the result cards and MainActivity
 * flags to send a single summary analytics event once the checks have filled the cards.
 */
package com.torsalor.rootchecker.parser;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.MainActivity;
import com.torsalor.rootchecker.R;
import com.torsalor.rootchecker.UI.ResultCards;
import com.torsalor.rootchecker.rootchecks.RootAppChecker;
import com.crashlytics.android.Crashlytics;

/**
 * All members are static, so every parsed value lives for the whole process and is shared by each
 * caller; values from an earlier run stay until overwritten.
 */
public final class ResultParser {

	/**
	 * The busyBox strings are written by parseBusyBox, and a field whose marker is missing from a
	 * report keeps the value from the previous call.
	 */
	public static String busyBoxEnvPath="";
	public static String busyBoxBinaryLoc="";
	public static String busyBoxFileInfo="";
	public static String busyBoxVersion="";
	public static String busyBoxApplets="";
	public static String busyBoxResult ="";
	/**
	 * Set to true when neither failure text appears in the BusyBox output; nothing in this class
	 * sets it back to false.
	 */
	public static boolean busyBoxFound=false;
	public static String adbSecureStatus = "";
	public static String selinuxStatus = "";
	public static String pathResults = "";
	public static String rootUid = "";
	public static String rootGid = "";
	public static String rootContext = "";
	public static String rootResults = "";
	/**
	 * Grows by one group per "ls -l" result: a location line, then command, result and analysis
	 * lines, with a blank line after each group; the version branch and groupSystemFileResults
	 * rewrite it in place.
	 */
	public static String systemFileResults = "";
	/**
	 * Appended to with +=, so repeated package checks add more entries rather than replacing the
	 * earlier ones.
	 */
	public static String suManagerResults = "";
	public static boolean rootFound = false;
	
	// The purpose of this is to parse the results to be processed and 
    // displayed to the user
	public static void parseBusyBox(Activity activity, String results) {
		
		// Display results for a busybox test
		if(results != null){
			
			// Isolate the system environment PATH from the results
			if (results.contains("System Environment PATH:")) {
				// The slice ends where the binary-location label starts, so that label must come
				// after the PATH marker in the same output.
				busyBoxEnvPath = (results.substring(results.indexOf("System Environment PATH:"),
						results.indexOf(activity.getString(R.string.bbBinaryLoc))));
				// When newView is false the results are shown on one page, so an extra line break
				// keeps the sections apart.
				if (!MainActivity.newView){
					busyBoxEnvPath += System.getProperty("line.separator");
				}
			}
				
			// Display whether busyBox is found or not
			if (results.contains("exec: busybox: permission denied") || results.contains("busybox: not found")) {
				// Analytics events for the outcome are sent only when the sendResultEvents
				// preference is on.
				if (AppPrefs.sendResultEvents)AnalyticsTracker.tracker.send((new HitBuilders.EventBuilder())
						.setCategory("BusyBoxResult").setAction("Fail").build());
			} else {
				if (AppPrefs.sendResultEvents)AnalyticsTracker.tracker.send((new HitBuilders.EventBuilder())
						.setCategory("BusyBoxResult").setAction("Success").build());
				busyBoxFound = true;
			}
			
			// BusyBox binary location information
			if (results.contains(activity.getString(R.string.bbBinaryLoc))) {
				// Runs from the binary-location label up to the file-info label, so the file-info
				// label must follow it.
				busyBoxBinaryLoc = (results.substring(results.indexOf(activity.getString(R.string.bbBinaryLoc)),
						results.indexOf(activity.getString(R.string.bbBinaryFileInfo))));
				if (!MainActivity.newView){
					busyBoxBinaryLoc += System.getProperty("line.separator");
				}	
			}
			
			// BusyBox binary file information if it exists
			try {
				if (results.contains(activity.getString(R.string.bbBinaryFileInfo))) {
					busyBoxFileInfo = (results.substring(results.indexOf(activity.getString(R.string.bbBinaryFileInfo)),
							results.indexOf("Exec:")));
				}
				if (!MainActivity.newView){
					busyBoxFileInfo += System.getProperty("line.separator");
				}
			} catch (StringIndexOutOfBoundsException e2) {
				Crashlytics.logException(e2);
				busyBoxFileInfo = "Not returned";
				AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("BusyBoxError1")
						.setAction(results).build());
				// Pushes the queued error hit out at once instead of waiting for the next
				// scheduled dispatch.
				GoogleAnalytics.getInstance(activity).dispatchLocalHits();
			}
			// BusyBox version of the binary
			if (results.contains("Exec: BusyBox v")) {
				// The offset 15 is the length of "Exec: BusyBox v", so the version runs from just
				// after the "v" to the next space; for example "Exec: BusyBox v1.22.1 bionic"
				// gives "1.22.1". A space must follow the version number.
				busyBoxVersion = (results.substring(results.indexOf("Exec: BusyBox v")+15,
						results.indexOf(" ",results.indexOf("Exec: BusyBox v")+15)));
			}else {
				busyBoxVersion = activity.getString(R.string.bbNotShareInfo);
			}
			// BusyBox applets
			if (results.contains("functions:")) {
				// Adding 10 skips "functions" plus the colon after it, so the applet list is
				// everything from there to the end of the output.
				busyBoxApplets = (results.substring(results.indexOf("functions")+10,
						results.length()));
			} else {
				busyBoxApplets = activity.getString(R.string.bbNotShareApplets);
			}
			// Remove /n from the busyBoxApplets to help in displaying text properly on the screen
			busyBoxApplets = (busyBoxApplets.replaceAll(System.getProperty("line.separator"), " "));
			
			// Build the BusyBox Result
			busyBoxResult = (busyBoxEnvPath 
					+ System.getProperty("line.separator") + busyBoxBinaryLoc
					+ System.getProperty("line.separator") + busyBoxFileInfo 
					+ System.getProperty("line.separator")
					+ activity.getString(R.string.bbInstalledVer)
					+ System.getProperty("line.separator") + busyBoxVersion
					+ System.getProperty("line.separator") 
					+ System.getProperty("line.separator")
					+ activity.getString(R.string.bbSupportsApp) 
					+ System.getProperty("line.separator") + busyBoxApplets + System
					.getProperty("line.separator"));
		}
		// Runs even when results is null, so the display uses whatever the fields held from
		// earlier calls.
		if (MainActivity.newView){
			ResultsDisplay.showBusyBoxStatus(activity);
		} else {
			ResultsDisplay.showBusyBoxResult(activity, results);
		}
	}
	
	/**
	 * The marker blocks below are checked one after another, not as alternatives, so a single
	 * output string can feed more than one of them. The text is first reduced to single line
	 * breaks so that a blank line can later mark the boundary between groups.
	 */
	public static void parseResults(Activity activity, String results) {
		
        // This is the area where the result of the commands are evaluated and formatted.  
        // SystemFile data is the remaining information that will be displayed.
		
		if(results != null) {
			
			// reduce spacing in results so that the application can use line.separator to distinguish between groups
			results = results.replace("\n\n", "\n");
			
			// Common SU Binary and System File Locations
			if (results.contains("ls -l")) {
				// The four parts of one system-file group; any part still empty after parsing is
				// written out empty.
				String suFileLoc = "";
				String suCmdUsed = "";
				String suResult = "";
				String suAnalysis = "";
				
				// Assign the results of the query to a separate string for group level results
				if (results != null) {
					// Declared outside the try so that the catch can still send the flattened
					// output to analytics.
					String singleLineResults = results;
					try {
						// Split the results for detailed level
						singleLineResults = results.replace("\n", " ");
						// The pattern is a space followed by any number of spaces, so each run of
						// spaces splits once. For example, "ls -l /system/xbin/su: -rwsr-sr-x root
						// root ..." gives "ls", "-l", "/system/xbin/su:", "-rwsr-sr-x", "root",
						// "root", and so on.
						String[] fields = singleLineResults.split("  *");
						if (AppPrefs.debugLogging) Log.d("RCP::ParseResults", "fields.length = " + fields.length);
						
						// Location of the SU file
						if (fields[0] != null && fields[1] != null && fields[2] != null) {
							// Leave out the text after the colon in fields2
							String[] fieldsArray2 = fields[2].split(": *");
							// All of the fields contain part of the command that was executed so compile them and exclude the results
							suCmdUsed = fields[0] + " " + fields[1] + " "
									+ (fieldsArray2[0] != null ? fieldsArray2[0] : fields[2]);
							// The command is rebuilt from the first three fields with the colon
							// part of the path dropped. One of two location labels is chosen by
							// path; any other path leaves suFileLoc empty.
							if (!"".equals(suCmdUsed)) {
								if (suCmdUsed.contains("ls -l /system/bin/su")
										|| suCmdUsed.contains("ls -l /system/xbin/su")) {
									suFileLoc = activity.getString(R.string.sysFileSLoc);
								}
								if (suCmdUsed.contains("ls -l /sbin/su")
										|| suCmdUsed.contains("ls -l /system/xbin/sudo")) {
									suFileLoc = activity.getString(R.string.sysFileALoc);	
								}
							}
						}
						// Result of the SU file access test
						if (fields.length >= 4 && fields[3] != null) {
							// Every field from index 3 on is joined with a leading space, so
							// suResult starts with a space and holds the full listing or error
							// text.
							for(int i=3; i<fields.length; i++){
								suResult = suResult + " " + fields[i];
							}
						} else {
							// Insufficient information returned from the device
							suResult = "Device did not respond properly";
							// Fewer than four fields means the command printed nothing after the
							// path, so a placeholder is shown and the output and device model are
							// reported.
							AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("SysFileParsingField3Null")
									.setAction(singleLineResults + ", fields.length: " + fields.length)
									.setLabel((Build.MODEL != null) ? Build.MODEL : "Unknown")
									.build());
						}

						// The permission string, for example "-rwsr-sr-x". charAt(3) is the
						// owner-execute slot, where 's' means the setuid bit is set.
						String zerofield = fields.length >= 4 ? fields[3] : "";
						boolean badField = false;
						// Index of the owner field
						int uidData = 4;
						if (fields.length >= 5 && fields[4] != null){
							if(AppPrefs.debugLogging) Log.d("RCP::ParseResults", "fields4 = " + fields[4]);
							// A "1" in the fifth field is a link-count column, which moves the
							// owner one place right. For example "-rwsr-sr-x 1 root root" gives
							// fields[4]="1" and fields[5]="root", so uidData becomes 5.
							if (fields[4].equals("1")) {
								badField = true;
								uidData = 5;
								if(AppPrefs.debugLogging) Log.d("RCP::ParseResults", "badField: " + badField);
							}
						}else{
							AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("SysFileParsingField4Null")
									.setAction(singleLineResults + ", fields.length: " + fields.length)
									.setLabel((Build.MODEL != null) ? Build.MODEL : "Unknown")
									.build());
						}
						
						// Analysis portion of the su binary
						if (fields.length >= 6) {
							// The cases are tried in order and the first match wins. "sh:" means
							// ls did not run. A slash or a leading "l" in field 3 means an error
							// message or a link rather than a file mode. After that come root
							// owner with setuid, root owner on SDK 18+, root owner only, setuid
							// only, SDK 18+ without a root owner, and neither.
							if (fields[2] != null && fields[3] != null && fields[4] != null && fields[5] != null) {
							
								if (fields[3].equals("sh:")) {
									suAnalysis = ("Unable to analyze as the ls binary is not properly operating");
								} else if (fields[3].contains("/")
										|| fields[3].startsWith("l")) {
									// This is most likely due to a symblic link
									if (fields[3].contains("/")
											|| fields[4].contains("/")) {
										// For "ls: /sbin/su: No such file or directory", field 3
										// is "ls:" and field 5 is "No", so the second field is
										// checked as well. If neither field 3 nor field 4 has a
										// slash, suAnalysis stays empty.
										if ((fields[4].equals("No"))
												|| (fields[5].equals("No"))) {
											// Does not appear to be a file
											// common file analysis
											// issue
											fields[2] = fields[2].replace(":", "");
											// The colon is removed so that the path reads cleanly
											// in the "does not exist" message.
											suAnalysis = (activity
													.getString(R.string.rcrAnalysisDNE,
															fields[2]));
										} else if (fields[4].equals("Permission")
												|| fields[5].equals("Permission")) {
											suAnalysis = (activity
													.getString(R.string.rcrFileRestricted));
										}else {
											// An error shape that none of the cases match is
											// reported with the device model and left with no
											// analysis text.
											AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
											.setCategory("SysFileParsingNoAnalysis")
											.setAction(singleLineResults + ", fields.length: " + fields.length)
											.setLabel((Build.MODEL != null) ? Build.MODEL : "No Build.MODEL")
											.build());
											// Default if there is no match for some reason to setup the define the suAnalysis section
											suAnalysis = "";
										}
									}
								} else if ((fields[uidData].equals("root") || fields[uidData].equals("0"))
										&& (zerofield.charAt(3) == 's')) {
									// The su file meets both requirements
									suAnalysis = (activity.getString(R.string.rcrSetuidYRootY));
								} else if ((fields[uidData].equals("root") || fields[uidData].equals("0"))
										&& isJellyBeanMr2Plus()) {
									// Setuid not required on these devices
									// running Android 4.3+
									suAnalysis = (activity.getString(R.string.rcrSetuidNRootYCY));
								} else if ((fields[uidData].equals("root") || fields[uidData].equals("0"))) {
									// File does not have the setuid bit set but root has full access
									suAnalysis = (activity.getString(R.string.rcrSetuidNRootY));
								} else if (zerofield.charAt(3) == 's') {
									// File has the setuid bit but root is
									// not set as the owner
									suAnalysis = (activity.getString(R.string.rcrSetuidYRootN));
								} else if (isJellyBeanMr2Plus()) {
									// File should have root as the owner
									suAnalysis = (activity.getString(R.string.rcrRootN));
								} else {
									// Neither requirement is met
									suAnalysis = (activity.getString(R.string.rcrSetuidNRootN));
								}
							}
						} else {
							// Insufficient information returned from the device
							suAnalysis = "Device did not respond properly";
							// Fewer than six fields is too short for an owner and a mode, so a
							// placeholder replaces the analysis.
							AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("SysFileParsingLengthLessSix")
									.setAction(singleLineResults + ", fields.length: " + fields.length)
									.setLabel((Build.MODEL != null) ? Build.MODEL : "No Build.MODEL")
									.build());
						}
						// Applied after the analysis above and overrides it. If the "->" arrow
						// sits at index 12 (link-count layout) or index 9 (otherwise), the
						// analysis becomes the symbolic-link text naming the link and its target.
						if (badField && fields.length >= 14){
							if(AppPrefs.debugLogging) Log.d("RCP::ParseResults","fields[12] : " +fields[12]);
							if (fields[11] != null && fields[12] != null && fields[13] != null){
								if (fields[12].equals("->")) {
									suAnalysis = activity.getString(R.string.rcrSymbolicLink, fields[11], fields[13]);
								}
							}
						} else if (fields.length >= 11){
							if (fields[8] != null && fields[9] != null && fields[10] != null){
								if (fields[9].equals("->")) {
									suAnalysis = activity.getString(R.string.rcrSymbolicLink, fields[8], fields[10]);
								}
							}
						}
						
						
						
					} catch (Exception e){ 
						// Most likely arrayoutofbounds exception
						Crashlytics.logException(e);
						// Any exception, most likely an index out of range on short output, is
						// logged and reported. The group is still appended below with whatever
						// parts were set before the throw.
						AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("RootCheckAnalysisException")
								.setAction(singleLineResults)
								.setLabel((Build.MODEL != null) ? Build.MODEL : "No Build.MODEL")
								.build());
					}
				} else {
					// Insufficient information returned from the device
					suFileLoc = "Common Location";
					suCmdUsed = "Attempted to verify common su binary location";
					suResult = "Device did not respond properly";
					suAnalysis = "Device did not respond properly";
				}
				
				// Adds results to the appropriate root status detection method
				systemFileResults += suFileLoc + System.getProperty("line.separator");
				// Each group ends with a blank line, which is the boundary groupSystemFileResults
				// splits on.
				systemFileResults += activity.getString(R.string.rcrCommand) + " " + suCmdUsed + System.getProperty("line.separator");
				systemFileResults += activity.getString(R.string.rcrResult) + " " + suResult + System.getProperty("line.separator");
				systemFileResults += activity.getString(R.string.rcrAnalysis) + " " + suAnalysis + System.getProperty("line.separator") + System.getProperty("line.separator");
				// Called after every append, but it only reorders once exactly four groups are
				// present.
				groupSystemFileResults(activity);
				if (AppPrefs.debugLogging) Log.d("RCP::ParseResults","systemFileResults: " + systemFileResults);
			} 
						
			// Superuser application package manager check
			if (results.contains("checkSuperUserPackageStatus")) {
				
				// Packages searched for installation
				if (RootAppChecker.packageFound[RootAppChecker.indexZero] || RootAppChecker.packageFound[RootAppChecker.indexOne] 
						|| RootAppChecker.packageFound[RootAppChecker.indexTwo]|| RootAppChecker.packageFound[RootAppChecker.indexThree]
								|| RootAppChecker.packageFound[RootAppChecker.indexFour]) {
					
					// Entries are appended in the order of the checks below (indexes zero, two,
					// one, three, four), not in index order. Each found package also sends its
					// package name as an analytics event.
					if (RootAppChecker.packageFound[RootAppChecker.indexZero]) {
						// Line separator is only added when there is already an entry
						if (suManagerResults.length() > 0) suManagerResults += System.getProperty("line.separator");
						suManagerResults += "Installed: Superuser by ChainsDD - version " + RootAppChecker.packageVersions[RootAppChecker.indexZero];
						AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("SUManagerApp")
								.setAction(RootAppChecker.superUserPackages[RootAppChecker.indexZero]).build());
					}
					
					if (RootAppChecker.packageFound[RootAppChecker.indexTwo]) {
						// Line separator is only added when there is already an entry
						if (suManagerResults.length() > 0) suManagerResults += System.getProperty("line.separator");
						suManagerResults += "Installed: SuperSU Pro by Chainfire - version " + RootAppChecker.packageVersions[RootAppChecker.indexTwo];
						AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("SUManagerApp")
								.setAction(RootAppChecker.superUserPackages[RootAppChecker.indexTwo]).build());
					}
					
					if (RootAppChecker.packageFound[RootAppChecker.indexOne]) {
						// Line separator is only added when there is already an entry
						if (suManagerResults.length() > 0) suManagerResults += System.getProperty("line.separator");
						suManagerResults += "Installed: SuperSU by Chainfire - version " + RootAppChecker.packageVersions[RootAppChecker.indexOne];
						AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("SUManagerApp")
								.setAction(RootAppChecker.superUserPackages[RootAppChecker.indexOne]).build());
					}
					
					if (RootAppChecker.packageFound[RootAppChecker.indexThree]) {
						// Line separator is only added when there is already an entry
						if (suManagerResults.length() > 0) suManagerResults += System.getProperty("line.separator");
						suManagerResults += "Installed: Superuser by Koush - version " + RootAppChecker.packageVersions[RootAppChecker.indexThree];
						AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("SUManagerApp")
								.setAction(RootAppChecker.superUserPackages[RootAppChecker.indexThree]).build());
					}
					
					if (RootAppChecker.packageFound[RootAppChecker.indexFour]) {
						// Line separator is only added when there is already an entry
						if (suManagerResults.length() > 0) suManagerResults += System.getProperty("line.separator");
						suManagerResults += "Installed: Kinguser by KingRoot - version " + RootAppChecker.packageVersions[RootAppChecker.indexFour];
						AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("SUManagerApp")
								.setAction(RootAppChecker.superUserPackages[RootAppChecker.indexFour]).build());
					}
					// suAppInstalled records that at least one SU manager package was found.
					// reportStages treats it as stage 1.
					MainActivity.suAppInstalled = true;
				} else if (RootAppChecker.lookupFailed) {
					// Runtime error most likely because Android reported the app was installed but could not access it
					AnalyticsTracker.tracker.send((new HitBuilders.EventBuilder())
							.setCategory("SUManagerApp").setAction("runtimeException").build());
					// Shown when the package lookup hit a runtime error, so the installation state
					// is unknown rather than negative.
					suManagerResults += "Android was unable to confirm Superuser application installation status";
					MainActivity.suAppInstalled = false;
				} else {
					// None of the packages were found
					AnalyticsTracker.tracker.send((new HitBuilders.EventBuilder())
						.setCategory("SUManagerApp").setAction("NotInstalled").build());
					suManagerResults += "NOT installed: SuperSU by Chainfire, Superuser by ChainsDD, or Superuser by Koush";
					MainActivity.suAppInstalled = false;
				}
			}
			
			// Check for ADB security
			if (results.contains("checkADBSecure:")) {
				// ro.secure=0 is checked first. If neither value is present, the text after
				// "checkADBSecure:" (15 characters) is shown as it stands.
				if (results.contains("ro.secure=0")) {
					adbSecureStatus = "Root User"
							+ System.getProperty("line.separator")
							+ "Setting stored in /default.prop and configured as: ro.secure=0";
				} else if (results.contains("ro.secure=1")) {
					adbSecureStatus = "Non-Root Shell User"
							+ System.getProperty("line.separator")
							+ "Setting stored in /default.prop and configured as: ro.secure=1";
				} else {
					adbSecureStatus = "Checked /default.prop for ro.secure setting: "
							+ results.substring(
									results.indexOf("checkADBSecure:") + 15,
									results.length());
				}
			}

			// Check for the status of SELInux
			if (results.contains("checkSELinuxEnforcing:")) {
				// "true" and "false" are searched for anywhere in the output, not only after the
				// marker, and "true" is tested first.
				if (results.contains("true")) {
					selinuxStatus = "Enforcing"
							+ System.getProperty("line.separator")
							+ "Status stored in /sys/fs/selinux/enforce";
				} else if (results.contains("false")) {
					selinuxStatus = "NOT enforcing"
							+ System.getProperty("line.separator")
							+ "Status stored in /sys/fs/selinux/enforce";
				} else if (results.contains("Does not exist")) {
					selinuxStatus = "SELinux is not installed"
							+ System.getProperty("line.separator")
							+ "Unable to determine as the status file /sys/fs/selinux/enforce does not exist";
				} else {
					selinuxStatus = "Unable to determine due to lack of permission, no world/other read access to /sys/fs/selinux/enforce";
				}
			}

			// Display System Environment PATH
			if (results.contains("System Environment PATH:")) {
				// The whole output is kept as it is, with no slicing.
				pathResults = results;
				if (!MainActivity.newView){
						pathResults += System.getProperty("line.separator")
								+ System.getProperty("line.separator");
				}
			}
			// Display root status -- was the executed command true or false?
			if(results.contains("canSUtrue")) {
				// For "uid=0(root) gid=0(root) groups=0(root) context=...", rootUid runs from
				// "uid" to the first ")" ("uid=0(root)"), and rootGid runs from "gid" to the last
				// ")" ("gid=0(root) groups=0(root)"). rootContext is everything from "context" to
				// the end.
				if (results.contains("id:")) {
					// Ids are expected in the form of uid=0(root) gid=0(root)
					if (AppPrefs.debugLogging) Log.d("RCP::ParseResults", "Phrase 'id:' found: " + results);
					try {
						if (results.contains("uid") && results.contains(")")) {
							rootUid = (results
									.substring(results.indexOf("uid"), results
											.indexOf(")") + 1));
							if (AppPrefs.debugLogging) Log.d("RCP::ParseResults", "rootUID: " + rootUid);
						} else if (results.contains("uid=0")) {
							// Used when there are no parentheses: it takes exactly the five
							// characters "uid=0".
							rootUid = (results.substring(results.indexOf("uid=0"),
									results.indexOf("uid=0") + 5));
							if (AppPrefs.debugLogging) Log.d("RCP::ParseResults", "rootUID: " + rootUid);
						} else {
							rootUid = ("Root not properly returning its user id");
						}
						
						if (results.contains("gid") && results.lastIndexOf(")") != -1) {
							rootGid = (results
									.substring(results.indexOf("gid"), results
											.lastIndexOf(")") + 1));
							if (AppPrefs.debugLogging) Log.d("RCP::ParseResults", "rootGID: " + rootGid);
						} else if (results.contains("gid=0")) {
							// Same five-character fallback as the user id, taking just "gid=0".
							rootGid = (results.substring(results.indexOf("gid=0"),
									results.indexOf("gid=0") + 5));
							if (AppPrefs.debugLogging) Log.d("RCP::ParseResults", "rootGID: " + rootGid);
						} else {
							rootGid = ("Root not properly returning its group id");
						}
						
						// Set only when found, so output without a context keeps the value from an
						// earlier call.
						if (results.contains("context")) {
							rootContext = (results.substring(results
									.indexOf("context")));
						}				
						
					} catch (Exception e) {
						// fail safe
						rootResults = results;
						Crashlytics.logException(e);
					}
					
					// The context section is added only when rootContext is not empty.
					rootResults = ("Root user id: " + rootUid
							+ System.getProperty("line.separator") + System
								.getProperty("line.separator"))
							+ "Root group id: "
							+ rootGid
							+ ("".equals(rootContext) ? "" : (System
									.getProperty("line.separator") 
									+ System.getProperty("line.separator") 
									+ "Root SELinux context: " + rootContext));

					// Display full results
					if ("Root not properly returning its user id".equals(rootUid)
							&& "Root not properly returning its group id".equals(rootGid)) {
						// When neither id could be read, the raw output is added so that the user
						// still sees what the command printed.
						rootResults += System.getProperty("line.separator") + System.getProperty("line.separator");
						rootResults += "Details: " + results;
					}

					// Add line separator at the end if the results are shown on one page
					if (!MainActivity.newView) {
						rootResults += System.getProperty("line.separator");
					}
					if (AppPrefs.debugLogging) Log.d("RCP::ParseResults", "rootidResults: " + rootResults);
				}
				// Set whenever canSUtrue appears, even without "id:". In that case rootResults
				// still holds its previous text.
				rootFound = true;
				// The flag and text are passed to AppPrefs.addRootResult after the text is final.
				AppPrefs.addRootResult(rootFound, rootResults);
				if (AppPrefs.sendResultEvents)AnalyticsTracker.tracker.send((new HitBuilders.EventBuilder())
					.setCategory("RootResult").setAction("Success").setLabel(rootResults).build());
				MainActivity.rootAccessGranted = true;
			}

			// This is a separate check, not an else, so output that also contains "Error: " ends
			// in the failed state. If there is no line break, indexOf gives -1, the +1 makes it 0,
			// and the whole text is used.
			if(results.contains("canSUfalse") || results.contains("Error: ")) {
				// Use everything after the first line as the root results
				rootResults = (results.substring(results
						.indexOf(System.getProperty("line.separator")) + 1));
				if (!MainActivity.newView){
					rootResults += System.getProperty("line.separator");
				}
				rootFound = false;
				AppPrefs.addRootResult(rootFound, rootResults);
				if (AppPrefs.sendResultEvents)AnalyticsTracker.tracker.send((new HitBuilders.EventBuilder())
					.setCategory("RootResult").setAction("Fail").setLabel(rootResults).build());
				MainActivity.rootAccessGranted = false;
			}
			
			
			// Root binary version
			if (results.contains("--version")) {
				// fieldsVer[0] is the binary path, for example "/system/xbin/su" from
				// "/system/xbin/su --version: ...". The matching "ls -l" group must already be in
				// systemFileResults.
				String[] fieldsVer = results.split("  *");
				if (fieldsVer[0] != null){
					try {
						// Finds that path's group, then the line break before its analysis label.
						// The version line is inserted there, so it appears just above the
						// analysis line.
						int verGroup1start = systemFileResults.indexOf("ls -l " + fieldsVer[0]);
						int verGroup1end = systemFileResults.indexOf(
							System.getProperty("line.separator") + activity.getString(R.string.rcrAnalysis), verGroup1start);
						// The version text is everything after "--version: " and the line break
						// that follows it.
						String versionSearch = "--version: " + System.getProperty("line.separator");
						int startVersionResults = results.indexOf(versionSearch);
						String binaryVersion = results.substring(startVersionResults + versionSearch.length());
						// Denial messages replace the version with "Not provided" rather than
						// showing the error.
						if (binaryVersion.contains("not allowed") || binaryVersion.contains("Permission denied")) {
							binaryVersion = "Not provided";
						}
						systemFileResults = systemFileResults.substring(0, verGroup1end)
							+ System.getProperty("line.separator") 
							+ activity.getString(R.string.rcrVersion) 
							+ " " + binaryVersion + systemFileResults.substring(verGroup1end, systemFileResults.length());
					} catch (Exception e){
						// A missing group or marker ends up here, leaving systemFileResults
						// unchanged, and both strings are reported.
						Crashlytics.logException(e);
						AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
						.setCategory("SUBinaryVersionException")
						.setAction("systemFileResults: " + systemFileResults + ". Parsing: " + results)
						.setLabel((Build.MODEL != null) ? Build.MODEL : "")
						.build());
					}
					
				}
			} else {
				// Only non-version output refreshes the display; the version text reaches the
				// screen on the next refresh of the system-files group.
				if (MainActivity.newView){
					ResultsDisplay.showRootStatus(activity);
				} else {
					ResultsDisplay.showSuperUserStatus(activity, results);	
				}
			}
			
			if (AppPrefs.debugLogging) Log.d("RCP::ParseResults", "MainActivity Parse Results method done");
			// Sends any queued analytics hits from this parse straight away.
			GoogleAnalytics.getInstance(activity).dispatchLocalHits();
		}
	}
	
	/**
	 * Returns the path from an "ls -l <path>: ..." output when field 3 looks like a regular file
	 * mode. It returns an empty string for short output, errors and links. For example "ls -l
	 * /system/xbin/su: -rwsr-sr-x root root" gives "/system/xbin/su". results must not be null.
	 */
	public static String parseSuLocation (String results) {
		
		String potentialFile = "";
		// The same six-field minimum that parseResults needs before it analyses a listing.
		int numFields=6;
		String[] fields = results.replace("\n", " ").split("  *");
		if (fields.length >= numFields && fields[2] != null
				&& fields[3] != null
				&& (!fields[3].contains("/") 
						&& !fields[3].startsWith("l"))) {
			// Splits the third field so that the actual SU File is returned without the url for easier parsing
			String[] fieldsArray2 = fields[2].split(": *");
			if (fieldsArray2[0] != null) {
				potentialFile = fieldsArray2[0];
			} else {
				AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
				.setCategory("SysFileParsingSuLocationSplitError")
				.setAction(results + ", fields.length: " + fields.length + ", fields[2]: " + fields[2])
				.setLabel((Build.MODEL != null) ? Build.MODEL : "No Build.MODEL")
				.build());
				
			}
		}
		return potentialFile;
	}
	
	// Reorders the system file groups so that the strongest root indicators come first
	private static void groupSystemFileResults (Activity activity) {
		
		// The start index for every loop; the check for four groups is written relative to it.
		int max = 0;
		try {
			// Split the results for group level
			String[] suResultsArray = systemFileResults.split(
				System.getProperty("line.separator") + System.getProperty("line.separator"));
			
			// Reordering happens only in the card view and only when exactly four groups exist.
			// split drops the empty string after the last blank line, so four appended groups give
			// a length of 4.
			if (suResultsArray.length == max + 4 && MainActivity.newView) {
			
				String finalResults = "";
				boolean[] bestResults = new boolean[suResultsArray.length];
				boolean[] suidSet = new boolean[suResultsArray.length];
				boolean[] iffyResults = new boolean[suResultsArray.length];
				boolean[] symLinks = new boolean[suResultsArray.length];
				// Determine status
				for (int i = max; i < suResultsArray.length; i++){
					// Root binary based on Permissions analysis
					if (suResultsArray[i].contains(activity.getString(R.string.rcrSetuidYRootY)) 
							|| suResultsArray[i].contains(activity.getString(R.string.rcrSetuidNRootYCY))) {
						// The two strongest texts: root owner with setuid, and root owner on SDK
						// 18+.
						bestResults[i] = true;
					}
					if (suResultsArray[i].contains(activity.getString(R.string.rcrSetuidYRootN)) 
							|| suResultsArray[i].contains(activity.getString(R.string.rcrSetuidNRootY)) 
							|| suResultsArray[i].contains(activity.getString(R.string.rcrSetuidNRootN))
							|| suResultsArray[i].contains(activity.getString(R.string.rcrRootN))) {
						// Could be root
						suidSet[i] = true;
					}
					// Matches the symbolic-link analysis by its literal wording rather than by a
					// resource string.
					if (suResultsArray[i].contains("symbolic link")) {
						symLinks[i] = true;
					}
					// Neither Root or non-root binary based on Permissions analysis
					if (!(bestResults[i] || suidSet[i] || symLinks[i])) {
						// Groups that matched no analysis category, such as errors or missing
						// files, are placed last.
						iffyResults[i] = true;
					}
				}
				
				// Add the results so that the best result will be at the top
				
				// Optimal file based on permissions analysis
				for (int i = max; i < suResultsArray.length; i++){
					// The first group placed has no leading blank line; each later group is joined
					// with one.
					if (bestResults[i] && "".equals(finalResults)) {
						finalResults = suResultsArray[i];
					} else if (bestResults[i]){
						finalResults += System.getProperty("line.separator") + System.getProperty("line.separator") + suResultsArray[i];
					}
				}
				
				// Partial matches of the permissions analysis
				for (int i = max; i < suResultsArray.length; i++){
					if (suidSet[i] && "".equals(finalResults)) {
						finalResults = suResultsArray[i];
					} else if (suidSet[i]){
						finalResults += System.getProperty("line.separator") + System.getProperty("line.separator") + suResultsArray[i];
					}
				}
				for (int i = max; i < suResultsArray.length; i++){
					if (symLinks[i] && "".equals(finalResults)) {
						finalResults = suResultsArray[i];
					} else if (symLinks[i]){
						finalResults += System.getProperty("line.separator") + System.getProperty("line.separator") + suResultsArray[i];
					}
				}
				
				// Results that matched none of the permissions analysis cases
				for (int i = max; i < suResultsArray.length; i++){
					if (iffyResults[i] && "".equals(finalResults)) {
						finalResults = suResultsArray[i];
					} else if (iffyResults[i]){
						finalResults += System.getProperty("line.separator") + System.getProperty("line.separator") + suResultsArray[i];
					}
				}
				// Written back only in this branch. In every other case the groups keep their
				// append order.
				systemFileResults = finalResults;
			}
		} catch (Exception e) {
			// Any failure while reordering is only logged, and the text keeps its previous order.
			Crashlytics.logException(e);
		}
	}

	/**
	 * Nothing is sent until the id card shows "Error" or "uid", the su app card shows "NOT" or
	 * "Installed" (or the lookup failed), and root checking has finished. The "unable to confirm"
	 * text contains neither word, so lookupFailed covers that case.
	 */
	public static void reportStages(Activity activity) {
		try {
			// Record the stage information once
			// Stages need to be completed before reporting
			if (MainActivity.rootTask != null && (ResultCards.idStatusDetails.getText().toString().contains("Error")
					|| ResultCards.idStatusDetails.getText().toString().contains("uid"))
					&& (ResultCards.suAppStatusDetails.getText().toString().contains("NOT") || ResultCards.suAppStatusDetails
							.getText().toString().contains("Installed") || RootAppChecker.lookupFailed) 
					&& MainActivity.rootChecked) {
				// suBinaryInstalled is recomputed on every qualifying call, before the once-only
				// check. It is true only when the system-files card shows one of the two strongest
				// analysis texts.
				MainActivity.suBinaryInstalled = ResultCards.systemFilesStatusDetails.getText().toString()
						.contains(activity.getString(R.string.rcrSetuidNRootYCY))
						|| ResultCards.systemFilesStatusDetails.getText().toString()
								.contains(activity.getString(R.string.rcrSetuidYRootY)) ? true
						: false;
				// Stages have not been reported yet
				if (!MainActivity.detailsLoaded) {
					// Digits 1, 2 and 3 map to suAppInstalled, suBinaryInstalled and rootAccessGranted. When
					// a stage is missing, its card text goes in the third field, falling back to
					// Build.MODEL when that card is empty.
					if (MainActivity.suAppInstalled && MainActivity.suBinaryInstalled 
							&& MainActivity.rootAccessGranted) {
						// With all three stages passed, the label carries only the device model.
						AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
								.setCategory("StagesCompleted").setAction("1,2,3")
								.setLabel((Build.MODEL != null) ? Build.MODEL : "")
								.build());
					} else if (MainActivity.suAppInstalled && MainActivity.suBinaryInstalled) {
						// The label shows why the missing stage failed, using its card text; for
						// example, with stages 1 and 2 passed it shows "Stage 3: " followed by the
						// id card text.
						AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
								.setCategory("StagesCompleted")
								.setAction("1,2")
								.setLabel((ResultCards.idStatusDetails != null && !TextUtils
								.isEmpty(ResultCards.idStatusDetails.getText()
								.toString()))
								? "Stage 3: "	+ ResultCards.idStatusDetails.getText()
								.toString()
								: (Build.MODEL != null) ? Build.MODEL : "")
								.build());
					} else if (MainActivity.suAppInstalled && MainActivity.rootAccessGranted) {
						AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
								.setCategory("StagesCompleted")
								.setAction("1,3")
								.setLabel((ResultCards.systemFilesStatusDetails != null && !TextUtils
								.isEmpty(ResultCards.systemFilesStatusDetails
								.getText().toString())) ? "Stage 2: "
								+ ResultCards.systemFilesStatusDetails.getText()
								.toString()
										: (Build.MODEL != null) ? Build.MODEL : "")
								.build());
					} else if (MainActivity.suBinaryInstalled && MainActivity.rootAccessGranted) {
						AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
									.setCategory("StagesCompleted")
									.setAction("2,3")
									.setLabel((ResultCards.suAppStatusDetails != null && !TextUtils
									.isEmpty(ResultCards.suAppStatusDetails.getText()
									.toString())) ? "Stage 1: "
									+ ResultCards.suAppStatusDetails.getText().toString()
											: (Build.MODEL != null) ? Build.MODEL : "")
									.build());
					} else if (MainActivity.suAppInstalled) {
						// With two stages missing, both card texts are joined with "; ". If only
						// one card has text, that one alone is used, and with neither the model is
						// used.
						String stages = null;
						if (ResultCards.systemFilesStatusDetails != null
								&& !TextUtils.isEmpty(ResultCards.systemFilesStatusDetails.getText().toString())
								&& ResultCards.idStatusDetails != null
								&& !TextUtils.isEmpty(ResultCards.idStatusDetails.getText().toString())) {
							stages = "Stage 2: " + ResultCards.systemFilesStatusDetails.getText().toString()
									+ "; Stage 3: " + ResultCards.idStatusDetails.getText().toString();
						} else if (ResultCards.systemFilesStatusDetails != null
								&& !TextUtils.isEmpty(ResultCards.systemFilesStatusDetails.getText().toString())) {
							stages = "Stage 2: " + ResultCards.systemFilesStatusDetails.getText().toString();
						} else if (ResultCards.idStatusDetails != null
								&& !TextUtils.isEmpty(ResultCards.idStatusDetails.getText().toString())) {
							stages = "Stage 3: " + ResultCards.idStatusDetails.getText().toString();
						}
						AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
								.setCategory("StagesCompleted")
								.setAction("1")
								.setLabel((stages != null) ? stages
								: (Build.MODEL != null) ? Build.MODEL : "")
								.build());
					} else if (MainActivity.suBinaryInstalled) {
							String stages = null;
							if (ResultCards.suAppStatusDetails != null
									&& !TextUtils.isEmpty(ResultCards.suAppStatusDetails.getText().toString())
									&& ResultCards.idStatusDetails != null
									&& !TextUtils.isEmpty(ResultCards.idStatusDetails.getText().toString())) {
								stages = "Stage 1: " + ResultCards.suAppStatusDetails.getText().toString()
										+ "; Stage 3: " + ResultCards.idStatusDetails.getText().toString();
							} else if (ResultCards.suAppStatusDetails != null
									&& !TextUtils.isEmpty(ResultCards.suAppStatusDetails.getText().toString())) {
								stages = "Stage 1: " + ResultCards.suAppStatusDetails.getText().toString();
							} else if (ResultCards.idStatusDetails != null
									&& !TextUtils.isEmpty(ResultCards.idStatusDetails.getText().toString())) {
								stages = "Stage 3: " + ResultCards.idStatusDetails.getText().toString();
							}
							AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
									.setCategory("StagesCompleted")
									.setAction("2")
									.setLabel((stages != null) ? stages
									: (Build.MODEL != null) ? Build.MODEL : "")
									.build());
					} else if (MainActivity.rootAccessGranted) {
						String stages = null;
						if (ResultCards.suAppStatusDetails != null
								&& !TextUtils.isEmpty(ResultCards.suAppStatusDetails.getText().toString())
								&& ResultCards.systemFilesStatusDetails != null
								&& !TextUtils.isEmpty(ResultCards.systemFilesStatusDetails.getText().toString())) {
							stages = "Stage 1: " + ResultCards.suAppStatusDetails.getText().toString()
									+ "; Stage 2: " + ResultCards.systemFilesStatusDetails.getText().toString();
						} else if (ResultCards.suAppStatusDetails != null
								&& !TextUtils.isEmpty(ResultCards.suAppStatusDetails.getText().toString())) {
							stages = "Stage 1: " + ResultCards.suAppStatusDetails.getText().toString();
						} else if (ResultCards.systemFilesStatusDetails != null
								&& !TextUtils.isEmpty(ResultCards.systemFilesStatusDetails.getText().toString())) {
							stages = "Stage 2: " + ResultCards.systemFilesStatusDetails.getText().toString();
						}
						AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
								.setCategory("StagesCompleted")
								.setAction("3")
								.setLabel((stages != null) ? stages
								: (Build.MODEL != null) ? Build.MODEL : "")
								.build());
					} else {
						// No stage passed, so only the device model is reported.
						AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
								.setCategory("StagesCompleted").setAction("0")
								.setLabel((Build.MODEL != null) ? Build.MODEL : "")
								.build());
					}
					// Set after sending, so later calls still recompute suBinaryInstalled but send
					// nothing.
					MainActivity.detailsLoaded = true;
					GoogleAnalytics.getInstance(activity).dispatchLocalHits();
				} 
			} 
		} catch (Exception e) {
			// An exception thrown before detailsLoaded is set leaves it false, so a later call can
			// try again.
			Crashlytics.logException(e);
		}
	}
	
	/**
	 * SDK 18 is Android 4.3; from that level on the analysis accepts a root-owned su binary
	 * without the setuid bit as the strongest result.
	 */
	private static boolean isJellyBeanMr2Plus() {
		return (Build.VERSION.SDK_INT >= 18);
	}
}
