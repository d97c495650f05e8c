/*
 * Acts as a FilenameFilter only to collect data. For each .ini file it reads NAME from the Info
 * section, defaulting to fallbackName. It adds the file path to matchedFiles when that name equals
 * the device model ignoring case, and appends the name and path to the optional lists. It always
 * returns false, so the listing itself yields nothing and callers read the lists instead.
 */
package unnamed;

import android.os.Build;

import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.ui.ThemeUtils;
import com.sohu.util.INIFile;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class ThemeIniFilter implements FilenameFilter
{
  final String
  	directory, fallbackName;
  final List
  	matchedFiles, allNames, allPaths;
  final SettingManager settingManager;
  public ThemeIniFilter(SettingManager settingManager, String directory, String fallbackName, List matchedFiles,List allNames,List allPaths)
  {
    this.settingManager = settingManager;
    this.directory = directory;
    this.fallbackName = fallbackName;
    this.matchedFiles = matchedFiles;
    this.allNames = allNames;
    this.allPaths = allPaths;
  }
  
  @Override
  public boolean accept(File dir,
                        String name)
  {

    if (name.endsWith(".ini"))
    {
      // directory is concatenated with the name directly, so it must end with a path separator.
      String
      fullname = directory + name;
      String
      tname = ThemeUtils.getText(new INIFile(fullname),
                           "Info",
                           "NAME",
                           fallbackName);


      if(Build.MODEL.equalsIgnoreCase(tname))
      {
        matchedFiles.add(fullname);
      }
      // allNames and allPaths may be null, but matchedFiles is always written.
      if(null != allNames) 
    	  allNames.add(tname);
      if(null != allPaths) 
    	  allPaths.add(fullname);
      
    }
    return false;
  }
  
}
