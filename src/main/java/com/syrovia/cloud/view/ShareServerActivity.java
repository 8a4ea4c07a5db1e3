/*
 * Receives files sent or opened into the app through ACTION_SEND or ACTION_VIEW and files each one
 * by its extension into app storage. onCreate takes the Uri from the intent data or EXTRA_STREAM
 * and passes it through getFileUri to handleReceivedURL. Zip archives are unpacked on a background
 * thread into a temporary directory that handleReceiveFile walks recursively; other files go
 * straight to handleReceiveFile and are deleted afterwards. handleReceiveFile sends templates,
 * data files, fonts and images to their own handlers, and data-file results are posted on
 * piExcelReceived. The activity finishes itself in onResume.
 */
package com.syrovia.cloud.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.BoolValue;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.FileUtils;
import com.syrovia.common.UniqueId;
import com.syrovia.common.Logger2;
import com.syrovia.common.StringUtils;
import com.syrovia.common.TitleBarHelper;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.ExcelData;
import com.syrovia.view.ResourceStrings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import config.AppConfig;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import res.R;

public class ShareServerActivity extends Activity {


	private static final String XLS = "xls";
	private static final String XLSX = "xlsx";
	private static final String CSV = "csv";

	private static final String WDFX = "wdfx";
	private static final String JPEG = "jpeg";
	private static final String JPG = "jpg";
	private static final String PNG = "png";
	private static final String PDF = "pdf";

	private static final String TTF = "ttf";
	private static final String TTC = "ttc";
	private static final String OTF = "otf";
	private static final String ZIP = "zip";

	private static final String DPUP = "dpup";
	private static final String NETDATA = "netdata";

	/**
	 * getValidFileName trims trailing dot segments until one of these matches loosely; the "_dtmp"
	 * image variants are included so those names keep their suffix.
	 */
	private static final String[] supportTypes = new String[]{
			WDFX, XLS, XLSX, CSV, PDF, TTF, TTC, OTF, PNG, JPEG, JPG,
			"png_dtmp", "jpeg_dtmp", "jpg_dtmp", NETDATA, DPUP, ZIP};

	// 接收到数据文件的消息
	public static final int WhatExcelReceived = 0;
	/**
	 * Message codes posted on piExcelReceived by onReceiveDataFile, each carrying the received
	 * file path.
	 */
	public static final int WhatExcelReceivedInValidFile = 1;//无效文件
	public static final int WhatExcelReceivedNoDataFile = 2;//无数据文件

	public static final Logger2 Log = Logger2.forName("ShareServerActivity");

	public final static HandlerRegistry piExcelReceived = new HandlerRegistry();

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Intent intent = getIntent();
			String action = intent.getAction();
			// With no action a toast is shown; the activity still closes in onResume.
			if (action == null) {
				ActivityHelper.showToast(ResourceStrings.getString(R.string.api_error_unknownError));
				return;
			}
			// Any other action is ignored.
			if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_VIEW)) {
				Uri uri = intent.getData();
				if (uri == null) {
					// ACTION_SEND normally carries the file in EXTRA_STREAM rather than in the
					// intent data.
					uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				}

				getFileUri(uri);
				TitleBarHelper.applyTo(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void getFileUri(Uri uri) {
		if (uri == null) {
			ActivityHelper.showToast(ResourceStrings.getString(R.string.DzDataController_file_format_error));
			return;
		}

		// A Uri that is only "<its scheme>://<this package name>" names no file, so it is dropped
		// without a toast.
		String s = uri.getScheme() + "://" + DzApplication.getPackageInfo().packageName;
		if (StringUtils.equalsLoose(s, uri.toString())) {
			return;
		}

		handleReceivedURL(uri);
	}

	private static void handleReceivedURL(Uri uri) {
		// The trimmed name is used only to read the extension; the file is still handled at its
		// original path.
		String path = FileUtils.getPathFromUri(DzApplication.getContext(), uri);
		String filePath = getValidFileName(path);
		String suffix = FileUtils.getExtension(filePath);
		// getExtension's result is compared with a leading dot, for example ".zip".
		if (!StringUtils.equalsLoose(suffix, '.' + ZIP)) {

			handleReceiveFile(path);
			FileUtils.delete(path);
		} else {

			final String getPath = path;
			// Fixed scratch directory under rootPath; it is deleted after its contents are
			// handled.
			final String targetPath = AppConfig.rootPath + DIR_TEMPORARY;

			if (!FileUtils.makeDirs(targetPath)) {
				return;
			}
			// Unzipping runs off the main thread. If unzip fails, neither the archive nor the
			// directory is deleted.
			new Thread(() -> {

				if (FileUtils.unzip(getPath, targetPath)) {
					handleReceiveFile(targetPath);
					FileUtils.delete(targetPath);
					FileUtils.delete(getPath);
				}
			}).start();
		}
	}

	private static final String DIR_TEMPORARY = "Temporary";

	private static void handleReceiveFile(String path) {
		// Directories, such as an unpacked archive, are walked recursively, so nested files are
		// dispatched one by one.
		if (FileUtils.isDirectory(path)) {
			// 如果是文件夹,则遍历
			for (File file : FileUtils.file(path).listFiles()) {
				handleReceiveFile(file.getPath());
			}
		} else {

			String filePath = getValidFileName(path);
			if (StringUtils.isEmpty(filePath)) {

				ActivityHelper.showToast(ResourceStrings.getString(R.string.DzDataController_file_format_error));
				return;
			}
			String suffix = FileUtils.getExtension(filePath);
			// Order matters: ".wdfx" is checked first, then DzExcel's own support test, then
			// fonts, then images; anything else gets the format-error toast.
			if (StringUtils.equalsLoose(suffix, '.' + WDFX)) {
				onReceiveTemplateFile(path);
			} else if (DzExcel.isSupportedFile(path)) {
				onReceiveDataFile(path, false);
			} else if (StringUtils.equalsLoose(suffix, '.' + TTF)
					|| StringUtils.equalsLoose(suffix, '.' + OTF)
					|| StringUtils.equalsLoose(suffix, '.' + TTC)) {
				onReceiveFontFile(path);
			} else if (StringUtils.equalsLoose(suffix, '.' + PNG)
					|| StringUtils.equalsLoose(suffix, '.' + PNG + "_dtmp")
					|| StringUtils.equalsLoose(suffix, '.' + JPEG)
					|| StringUtils.equalsLoose(suffix, '.' + JPEG + "_dtmp")
					|| StringUtils.equalsLoose(suffix, '.' + JPG)
					|| StringUtils.equalsLoose(suffix, '.' + JPG + "_dtmp")) {


				onReceiveImageFile(path);
			} else {

				ActivityHelper.showToast(ResourceStrings.getString(R.string.DzDataController_file_format_error));
			}
		}
	}

	/**
	 * Splits the path on dots and removes segments from the end until one matches supportTypes,
	 * then joins the rest with dots. Example: "/a/b.xlsx.tmp" splits into "/a/b", "xlsx", "tmp";
	 * "tmp" is removed, "xlsx" matches, and the result is "/a/b.xlsx". If no segment matches,
	 * every segment is removed and the empty string is returned. A null or dotless path gives
	 * null.
	 */
	private static String getValidFileName(String path) {

		if (StringUtils.isEmpty(path)) {
			return null;
		}
		if (!StringUtils.containsText(path, ".")) {
			return null;
		}

		List<String> temp = DzArrayList.from(StringUtils.splitByChars(path, "."));

		// The loop reads the copy and removes from temp by index; because it runs from the end,
		// each index still points at the same element.
		List<String> temp_copy = new ArrayList<>(temp);

		for (int i = temp_copy.size() - 1; i >= 0; i--) {
			String str = temp_copy.get(i);
			boolean isFound = false;
			for (String supportType : supportTypes) {
				if (StringUtils.equalsLoose(supportType, str)) {
					isFound = true;
					break;
				}
			}
			if (isFound) {
				break;
			} else {
				temp.remove(i);
			}
		}

		StringBuilder result_path = new StringBuilder("");
		for (int i = 0; i < temp.size(); i++) {
			if (i == temp.size() - 1) {
				result_path.append(temp.get(i));
			} else {
				result_path.append(temp.get(i)).append(".");
			}
		}

		return result_path.toString();
	}

	/**
	 * Registers the label as opened and notifies the local label list; a missing file is skipped.
	 */
	private static void onValidFile(String filePath) {
		if (!FileUtils.exists(filePath)) {
			return;
		}
		OpenedLabels.onLabelOpened(filePath);
		LabelsManager.sLocalLabels.onLabelChanged(filePath);
	}

	/**
	 * The resource flag parse_data_file_when_received picks the mode. When parsing, one of three
	 * codes is posted: content, no data, or invalid. Otherwise the file is copied into dataDir,
	 * and success is posted only if the copy succeeds, still carrying the original path.
	 */
	public static void onReceiveDataFile(String filePath, boolean dlgMarkValid) {
		boolean hasValid = false;
		if (BoolValue.parseBooleanDefaultFalse(ResourceStrings.getString(R.string.parse_data_file_when_received))) {
			ExcelData holder = LabelControl.openExcelFile(filePath, dlgMarkValid);
			if (holder != null && holder.excel != null) {
				hasValid = true;
				if (holder.excel.hasContent()) {
					ActivityHelper.showToast(R.string.msg_data_file_excel_success);
					piExcelReceived.post(WhatExcelReceived, filePath);
				} else {
					ActivityHelper.showToast(R.string.msg_data_file_no_data);
					piExcelReceived.post(WhatExcelReceivedNoDataFile, filePath);
				}
			}

			if (!hasValid) {
				ActivityHelper.showToast(R.string.msg_data_file_invalid);
				piExcelReceived.post(WhatExcelReceivedInValidFile, filePath);
			}

		} else {

			String newFilePath = AppConfig.dataDir + FileUtils.getFileName(filePath);
			if (FileUtils.copyFile(filePath, newFilePath)) {
				ActivityHelper.showToast(R.string.msg_data_file_excel_success);
				piExcelReceived.post(WhatExcelReceived, filePath);
			}
		}
	}

	/**
	 * The extension comes from the trimmed name and the base name from the original path. Any font
	 * already at the target is deleted first so the move replaces it.
	 */
	private static void onReceiveFontFile(String filePath) {

		String newFilePath = getValidFileName(filePath);
		String fileExtension = FileUtils.getExtension(newFilePath);
		String fileName = FileUtils.getBaseName(filePath);

		String finalPath = AppConfig.fontDir + fileName + fileExtension;
		FileUtils.delete(finalPath);

		if (FileUtils.moveFile(filePath, finalPath)) {

			// The success toast comes when the refresh reports back; a failure is silent.
			// piFontChanged is posted right away, without waiting for the refresh.
			FontManager.refreshFontInfos(new FontManager.OnRefreshFontCallback() {
				@Override
				public void onSuccess(int count) {
					ActivityHelper.cancelToast();
					ActivityHelper.showToast(ResourceStrings.getString(R.string.DzDataController_font_file_received));
				}

				@Override
				public void onFailed() {
				}
			});
			FontManager.piFontChanged.post(1);
		}
	}

	/**
	 * Moves the image into localLabelPath so its name carries "_dtmp": "photo.png" becomes
	 * "photo.png_dtmp", and a name already containing "_dtmp" is kept. The move result is not
	 * checked.
	 */
	private static void onReceiveImageFile(String filePath) {

		if (FileUtils.exists(filePath)) {

			String finalFilePath = "";
			if (StringUtils.containsText(filePath, "_dtmp")) {
				finalFilePath = AppConfig.localLabelPath + FileUtils.getFileName(filePath);
			} else {
				finalFilePath = AppConfig.localLabelPath + FileUtils.getFileName(filePath) + "_dtmp";
			}
			FileUtils.moveFile(filePath, finalFilePath);


		}
	}

	/**
	 * The template ID is read from the file, then from the templateID element's text, and is
	 * otherwise generated. It is written back into the file, which is then moved to localLabelPath
	 * as "<id>.wdfx", replacing any file already there. Loading it confirms the move before it is
	 * registered, and each failing stage shows its own toast.
	 */
	private static void onReceiveTemplateFile(String filePath) {
		if (FileUtils.exists(filePath)) {

			String templateId = UniqueId.readTemplateId(filePath);
			if (StringUtils.isEmpty(templateId)) {

				String propertyValue = getPropertyValue(filePath, "templateID");
				templateId = UniqueId.readTemplateId(propertyValue);
			}
			if (StringUtils.isEmpty(templateId)) {
				templateId = UniqueId.generate();
			}

			if (setPropertyValue(filePath, "templateID", templateId)) {

				String finalFilePath = AppConfig.localLabelPath + templateId + '.' + WDFX;
				if (FileUtils.exists(finalFilePath)) {
					FileUtils.delete(finalFilePath);
				}

				if (FileUtils.moveFile(filePath, finalFilePath)) {

					LabelControl label = LabelControl.loadFromFile(finalFilePath, new LabelParams(false));
					if (label == null) {
						ActivityHelper.showToast("文件解析失败");
					} else {
						onValidFile(finalFilePath);
					}
				} else {
					ActivityHelper.showToast("接收文件失败");
				}
			} else {
				ActivityHelper.showToast("文件格式化失败");
			}
		} else {
			ActivityHelper.showToast("文件不存在");
		}
	}

	/**
	 * Returns the text of the first element with this name, or "" when the file is missing, the
	 * element is absent, or parsing fails.
	 */
	private static String getPropertyValue(String filePath, String elementName) {
		if (!FileUtils.exists(filePath))
			return "";
		try (FileInputStream fileStream = new FileInputStream(filePath)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 不加载外部实体
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document document = builder.parse(fileStream);
			Node item = document.getElementsByTagName(elementName).item(0);
			if (item != null) {
				return item.getTextContent();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@SuppressWarnings("SameParameterValue")
	private static boolean setPropertyValue(String filePath, String elementName, String propertyValue) {
		if (!FileUtils.exists(filePath))
			return false;
		try (FileInputStream fileStream = new FileInputStream(filePath)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 不加载外部实体
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document document = builder.parse(fileStream);
			Node item = document.getElementsByTagName(elementName).item(0);
			item.setTextContent(propertyValue);

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			DOMSource source = new DOMSource(document);

			// The whole document is already parsed into memory before the same path is opened for
			// writing, which truncates it.
			try (FileOutputStream out = new FileOutputStream(filePath)) {
				transformer.transform(source, new StreamResult(out));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Finishes as soon as the activity reaches the foreground; the work has already run in
		// onCreate or been handed to the unzip thread.
		finish();
	}
}
