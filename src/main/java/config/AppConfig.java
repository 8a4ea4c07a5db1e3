package config;

import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.view.ResourceStrings;

import java.io.File;

import app.resource2.StringIds;

/**
 * The app's folders, each ending in "/".
 */
public class AppConfig {

    /** The app's external files folder, "&lt;external files&gt;/&lt;DzCommon_app_path&gt;/". */
    public static String rootPath = rootDir();

    /** Data files (Excel, CSV, PDF, .netData), flat; NetDataReader creates the same folder. */
    public static String dataDir = rootPath + "Data/";

    /** Label files (*.wdfx) and the images kept beside them (LabelControl.createDefaultFileName). */
    public static String labelDir = rootPath + "Labels/";

    /** The local labels (LabelsManager.sLocalLabels): the label folder. */
    public static String localLabelPath = labelDir;

    /** Labels of the cloud account, in a folder per factory or user (LabelsManager.sCloudLabels). */
    public static String cloudLabelPath = rootPath + "CloudLabels/";

    /** Templates of the public (online) users, in a folder per user (LabelsManager.sOnlineLabels). */
    public static String onlineLabelPath = rootPath + "OnlineLabels/";

    /** Font files downloaded or imported (name.ttf, .ttc, .otf). */
    public static String fontDir = rootPath + "Fonts/";

    /** Templates downloaded for a scanned code, in a folder per code (ScanManger). */
    public static String scanTemplatePath = rootPath + "ScanTemplates/";

    /** Scratch files (the image being inserted, Temp.png). */
    public static String tempDir = FileUtils.ensureDirectory(rootPath + "Temp/");

    /** Logo images downloaded from the cloud. */
    public static String logoDir = rootPath + "Logos/";

    /** The app's private folder: settings (GlobalSetting.bin) and the managers' lists. */
    public static String privatePath = FileUtils.withTrailingSlash(DzApplication.getDataPath(true));

    private static String rootDir() {
        File dir = DzApplication.getInstance().getExternalFilesDir(ResourceStrings.getString(StringIds.DzCommon_app_path));
        return FileUtils.withTrailingSlash(dir.getAbsolutePath());
    }
}
